/*
 * Starts headless Chromium on the cube editor page, reads the DevTools port from its stderr and
 * opens the WebSocket of the page target. After that it sends numbered protocol commands and waits
 * for each reply. The WebSocket listener completes the future stored under a reply's id in
 * replies, so send can block on its own answer. eval wraps Runtime.evaluate, tap turns a world
 * point into a canvas click through the page's proj, and export reads the STL through a JavaScript
 * object put in place of the Android bridge. The finally block kills every Chromium process and
 * deletes the temporary profile.
 */
package com.talnovan.hiibotcube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * J7: the cube editor page (src/main/assets/cube/cube.html) in headless Chromium, driven over the
 * DevTools protocol through the page's own functions and real mouse taps on its canvas.
 */
public class CubePageTest {

    private final HttpClient http = HttpClient.newHttpClient();
    /**
     * Pending commands by id. An entry is removed when its reply arrives.
     */
    private final Map<Integer, CompletableFuture<String>> replies = new ConcurrentHashMap<>();
    private WebSocket ws;
    /**
     * Incremented for each command. Only the test thread sends.
     */
    private int lastId;

    @Test(timeout = 60000)
    public void tapsAddAndDeleteCubesAndExportStl() throws Exception {
        Path profile = Files.createTempDirectory("cube-chromium");
        String page = Paths.get("src/main/assets/cube/cube.html").toAbsolutePath().toUri().toString();
        // Port 0 lets Chromium pick a free port, which it then prints on stderr. The browser must
        // be installed at /usr/bin/chromium.
        Process chromium = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu",
                "--disable-background-networking", "--disable-component-update", "--no-first-run", "--disable-sync",
                "--remote-debugging-port=0", "--user-data-dir=" + profile, "--window-size=400,600", page).start();
        try {
            connect(devToolsPort(chromium));
            // Polls until the page script has defined its export function. The loop has no bound
            // of its own and relies on the 60 s test timeout.
            while (!eval("typeof cyzExportSTL").equals("function")) {
                Thread.sleep(100);
            }
            // The trailing '' makes the evaluation return a string. The object receives exportSTL
            // in place of the app's bridge.
            eval("window.cubeOperation = {exportSTL: function (t) { window.__stl = t; }}; ''");

            // seen from the +x+y+z side with z up, [1,0,0] stands left of [1,1,0], and a top face runs
            // counter-clockwise on the y-down canvas (a negative signed area): not the mirror image
            assertEquals("true", eval("String(proj([1.5,0.5,0.5])[0] < proj([1.5,1.5,0.5])[0])"));
            // The shoelace sum over the four projected corners of face 4. Its sign gives the
            // winding direction on the canvas.
            assertEquals("true", eval("String(FACES[4].pts.map(proj).reduce(function (s, p, i, a) {"
                    + " return s + p[0] * a[(i + 1) % 4][1] - a[(i + 1) % 4][0] * p[1]; }, 0) < 0)"));

            eval("cyzDeleteCubeMode('addCube')");
            // Each pair is the centre of one face of the origin cube and the cell where the new
            // cube should appear. For example, tapping [1, 0.5, 0.5] adds [1,0,0].
            String[][] faces = {{"[1, 0.5, 0.5]", "[1,0,0]"}, {"[0.5, 1, 0.5]", "[0,1,0]"}, {"[0.5, 0.5, 1]", "[0,0,1]"}};
            for (String[] face : faces) {                // a tap on the +x, +y and top face of the first cube
                // A reset before each tap means every check starts from the single cube [[0,0,0]].
                eval("cyzResetCube()");
                tap(face[0]);
                assertEquals("[[0,0,0]," + face[1] + "]", eval("JSON.stringify(cubes)"));
            }
            String stl = export();
            // The last tap left two cubes. Each has six faces of two triangles, so 2 × 12 = 24
            // facets.
            assertEquals(24, count(stl, "facet normal"));
            assertTrue(stl.contains("vertex 0 0 20"));  // the new cube stands on the first one

            eval("cyzDeleteCubeMode('deleteCube')");
            tap("[0.5, 0.5, 2]");                       // the top face of the new cube
            // One cube remains, so 12 facets.
            assertEquals(12, count(export(), "facet normal"));
            tap("[0.5, 0.5, 1]");
            // With no cubes left, the export holds the NULLCUBE marker instead of facets.
            assertTrue(export().contains("NULLCUBE"));

            eval("cyzResetCube()");
            // A reset brings back exactly one cube.
            assertEquals(12, count(export(), "facet normal"));
        } finally {
            if (ws != null) {
                ws.abort();
            }
            // Chromium runs helper processes, so its descendants are ended as well as the main
            // process.
            chromium.descendants().forEach(ProcessHandle::destroy);
            chromium.destroy();
            chromium.waitFor(10, TimeUnit.SECONDS);
            // Reverse order deletes the files before the directories that contain them.
            Files.walk(profile).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** Reads "DevTools listening on ws://127.0.0.1:PORT/..." from stderr and keeps draining it. */
    private int devToolsPort(Process chromium) throws Exception {
        // Completed with the port once the line appears.
        CompletableFuture<Integer> port = new CompletableFuture<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader err = new BufferedReader(new InputStreamReader(chromium.getErrorStream()))) {
                for (String line; (line = err.readLine()) != null; ) {
                    if (line.startsWith("DevTools listening on ")) {
                        port.complete(URI.create(line.substring(22).trim()).getPort());
                    }
                }
            } catch (Exception ignored) {
            }
            // Has no effect if the port was already found. Otherwise the stream ended without an
            // address, and get fails.
            port.completeExceptionally(new IllegalStateException("chromium gave no DevTools address"));
        });
        // Daemon, so it does not keep the JVM alive. It keeps reading stderr so that a full pipe
        // does not stall Chromium.
        reader.setDaemon(true);
        reader.start();
        return port.get(30, TimeUnit.SECONDS);
    }

    /** Opens the WebSocket of the one page target (the cube page). */
    private void connect(int port) throws Exception {
        // Expects the spacing of Chromium's /json/list output and takes the first page target
        // found.
        Pattern target = Pattern.compile("\"webSocketDebuggerUrl\": \"(ws://[^\"]+/devtools/page/[^\"]+)\"");
        Matcher m;
        do {
            // The page target may not be listed yet, so the list is fetched again every 100 ms.
            Thread.sleep(100);
            String list = http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/json/list")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            m = target.matcher(list);
        } while (!m.find());
        ws = http.newWebSocketBuilder().buildAsync(URI.create(m.group(1)), new WebSocket.Listener() {
            // A message can arrive in several fragments. They are collected until last is true.
            final StringBuilder text = new StringBuilder();

            @Override
            public CompletionStage<?> onText(WebSocket socket, CharSequence data, boolean last) {
                text.append(data);
                if (last) {
                    // Only command replies start with {"id":N. Events carry a method instead and
                    // are skipped.
                    Matcher id = Pattern.compile("^\\{\"id\":(\\d+),").matcher(text);
                    if (id.find()) {
                        replies.remove(Integer.parseInt(id.group(1))).complete(text.toString());
                    }
                    text.setLength(0);
                }
                // Asks for the next message. Without this request the WebSocket delivers nothing
                // more.
                socket.request(1);
                return null;
            }
        }).get(10, TimeUnit.SECONDS);
    }

    private String send(String method, String params) throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        int id = ++lastId;
        // Registered before sending, so even a very fast reply finds its future.
        replies.put(id, reply);
        ws.sendText("{\"id\":" + id + ",\"method\":\"" + method + "\",\"params\":" + params + "}", true).get();
        return reply.get(10, TimeUnit.SECONDS);
    }

    /** Evaluates a script in the page and gives back its string value ("" when it is not a string). */
    private String eval(String script) throws Exception {
        // Only double quotes are escaped, so a script must not contain backslashes or line breaks.
        String reply = send("Runtime.evaluate", "{\"expression\":\"" + script.replace("\"", "\\\"") + "\"}");
        // Takes the first quoted value. A number, boolean or undefined result has none and gives
        // "".
        Matcher m = Pattern.compile("\"value\":\"([^\"]*)\"").matcher(reply);
        // Turns escaped newlines back into real ones so the STL text keeps its lines.
        return m.find() ? m.group(1).replace("\\n", "\n") : "";
    }

    /** A mouse tap at the canvas point that the page's own projection gives for a world point. */
    private void tap(String worldPoint) throws Exception {
        // proj gives the canvas x and y for the world point. The press and release below, at that
        // same point, make a click.
        String[] xy = eval("proj(" + worldPoint + ").join(',')").split(",");
        for (String type : new String[]{"mousePressed", "mouseReleased"}) {
            send("Input.dispatchMouseEvent", "{\"type\":\"" + type + "\",\"x\":" + xy[0] + ",\"y\":" + xy[1]
                    + ",\"button\":\"left\",\"clickCount\":1}");
        }
    }

    private String export() throws Exception {
        // __stl is cleared first so that an earlier export is never read back.
        return eval("window.__stl = null; cyzExportSTL(); window.__stl");
    }

    private static int count(String text, String word) {
        // The limit -1 keeps trailing empty pieces, so an occurrence at the very end still counts.
        // For example, "a b a" split on "a" gives three pieces, so the count is 2. The word is
        // used as a regular expression.
        return text.split(word, -1).length - 1;
    }
}
