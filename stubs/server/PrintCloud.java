// Stands in for the print cloud, the server behind every http://<host>:8080/ URL in the app: users,
// printer binding, the printer model with its colour configurations, STL upload and lists, print
// records and start records, stored files under getinfo/ and the app release. Slicing and the 3D
// viewer are stand-ins (a recorded gcode file, a page naming the model and its size).
// JDK only, in memory, on 127.0.0.1:8080. Run: java stubs/server/PrintCloud.java
// Release offered by main/system/upgrade/: -Dcloud.release or env CLOUD_RELEASE
// "<index>,<binVersion>,<force>" (none -> index 0); tests: setRelease(...) / clearRelease().

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PrintCloud {
    static final int PORT = 8080;
    // errorCode values (0 = done)
    static final int E_INPUT = 1, E_NAME_TAKEN = 2, E_LOGIN = 3, E_NO_USER = 4, E_NOT_BOUND = 5,
            E_NO_PRINTER = 6, E_BAD_STL = 7, E_NO_MODEL = 8, E_NO_RECORD = 9;
    // the one printer model the cloud knows: build volume in mm
    static final String PRINTER_MODEL = "HiiBot Cube";
    static final float MAX_X = 120, MAX_Y = 120, MAX_Z = 120;

    static class User { int id; String name, password; }
    static class Printer { int id; String name; float zvalue; }
    static class Binding { int id, userId; Printer printer; String nickName = ""; }
    static class Stl { int id, userId; String name; float x, y, z; }
    static class PrintRecord { int id, userId, modelId, modelType, printerId; float scaleRate, layerHeight; String printFile; }
    static class StartRecord { int modelId; String printerName; }
    static class ColorConfig {
        int version, color, temperature; String info, material;
        ColorConfig(int version, int color, String info, int temperature) {
            this.version = version; this.color = color; this.info = info; this.material = "PLA"; this.temperature = temperature;
        }
        String tag() { return "v" + version + "_" + String.format("%06x", color); }
        String iconPath() { return "upload/color/" + tag() + ".png"; }
        String paramsPath() { return "upload/params/" + tag() + ".cfg"; }
    }
    static class Release { int index; String binVersion, file; boolean force; }

    static final List<ColorConfig> COLORS = Arrays.asList(
            new ColorConfig(1, 0xFF8800, "Orange PLA", 205), new ColorConfig(1, 0xF2F2F2, "White PLA", 200),
            new ColorConfig(1, 0x1E6FD9, "Blue PLA", 210), new ColorConfig(2, 0xD62828, "Red PLA", 215),
            new ColorConfig(2, 0x2A9D3F, "Green PLA", 215), new ColorConfig(2, 0x202020, "Black PLA", 220));

    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Map<String, Printer> printers = new LinkedHashMap<>();
    static final List<Binding> bindings = new ArrayList<>();
    static final Map<Integer, Stl> stls = new LinkedHashMap<>();
    static final Map<Integer, PrintRecord> records = new LinkedHashMap<>();
    static final List<StartRecord> starts = new ArrayList<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static int userSeq, printerSeq, bindingSeq, stlSeq, recordSeq;
    static volatile Release release;
    static volatile int outage;
    private static HttpServer server;

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("PrintCloud on http://127.0.0.1:" + PORT + "/ release index " + (release == null ? 0 : release.index));
        Thread.currentThread().join();
    }

    /** Starts the cloud once per JVM on 127.0.0.1:8080. */
    public static synchronized void start() {
        if (server != null) return;
        setRelease(System.getProperty("cloud.release", System.getenv("CLOUD_RELEASE")));
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try {
            for (ColorConfig c : COLORS) {
                files.put(c.iconPath(), colorIcon(c.color));
                byte[] params = js(paramsJson(c)).getBytes(StandardCharsets.US_ASCII);
                for (int i = 0; i < params.length; i++) params[i] ^= 0x58;   // the protocol encoding
                files.put(c.paramsPath(), params);
            }
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", PrintCloud::handle);
            s.setExecutor(Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
            Thread starter = new Thread(s::start);   // its dispatcher thread inherits daemon: the cloud never keeps a JVM alive
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The release main/system/upgrade/ offers from now on (index 0: none). */
    public static void setRelease(int index, String binVersion, boolean force) {
        Release r = new Release();
        r.index = index;
        r.binVersion = binVersion;
        r.force = force;
        r.file = "upload/apk/hiibotcube_" + binVersion + ".apk";
        release = index == 0 ? null : r;
    }

    public static void clearRelease() { release = null; }

    /** Tests: every request gets this status and an HTML page, as a Wi-Fi's sign-in page (200) or a failing server (503); 0: served again. */
    public static void outage(int status) { outage = status; }

    /** "<index>,<binVersion>,<force>" from -Dcloud.release or CLOUD_RELEASE; none -> no release. */
    static void setRelease(String s) {
        if (s == null || s.trim().isEmpty()) return;
        String[] p = (s + ",,").split(",");
        setRelease(Integer.parseInt(p[0].trim()), p[1].trim(), Boolean.parseBoolean(p[2].trim()));
    }

    // ------------------------------------------------------------------ HTTP plumbing
    static class Req {
        String method, path;
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> fileParts = new HashMap<>();

        String s(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }
        boolean has(String k) { return params.containsKey(k); }
        int i(String k) { String v = s(k); return v.isEmpty() ? 0 : Integer.parseInt(v); }
        float f(String k) { String v = s(k); return v.isEmpty() ? 0 : Float.parseFloat(v); }
    }

    static class Resp {
        int code; String type; byte[] body;
        Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    static void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod();
            String target = ex.getRequestURI().toString();   // as sent: "//user/..." is no authority here
            int qm = target.indexOf('?');
            q.path = clean(qm < 0 ? target : target.substring(0, qm));
            parseForm(qm < 0 ? null : target.substring(qm + 1), q.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("multipart/form-data")) parseMultipart(body, type, q);
            else parseForm(new String(body, StandardCharsets.ISO_8859_1), q.params);
            if (outage != 0) r = new Resp(outage, "text/html;charset=utf-8", "<html><body>Not available</body></html>".getBytes(StandardCharsets.UTF_8));
            else synchronized (PrintCloud.class) { r = route(q); }
        } catch (NumberFormatException e) {
            r = text(400, "bad number: " + e.getMessage());
        } catch (Exception e) {
            r = text(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(r.body); }
    }

    /** Collapses doubled slashes and drops the leading and trailing ones: "//user/stl/loader/" -> "user/stl/loader". */
    static String clean(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    static void parseMultipart(byte[] body, String type, Req q) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replaceAll("[\";].*$|^\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher m = PART_NAME.matcher(head);
            if (!m.find()) continue;
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) q.fileParts.put(m.group(1), bytes);
            else q.params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    static Resp json(Object o) { return new Resp(200, "application/json;charset=utf-8", js(o).getBytes(StandardCharsets.UTF_8)); }
    static Resp text(int code, String s) { return new Resp(code, "text/plain;charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    static Resp err(int code) { return json(map("errorCode", code)); }
    static Resp notFound(Req q) { return text(404, "not found: /" + q.path); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** JSON text of a String, Number, Boolean, Map or Collection; pure ASCII. */
    static String js(Object v) {
        if (v == null) return "null";
        if (v instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
        if (v instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) j.add(js(e.getKey().toString()) + ":" + js(e.getValue()));
            return j.toString();
        }
        if (v instanceof Collection) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object o : (Collection<?>) v) j.add(js(o));
            return j.toString();
        }
        return v.toString();
    }

    // ------------------------------------------------------------------ the endpoints
    static Resp route(Req q) {
        String p = q.path;
        switch (p) {
            case "user/checkusername":
                return err(userByName(q.s("userName")) != null ? E_NAME_TAKEN : 0);
            case "user/register": {
                if (q.s("userName").isEmpty() || q.s("password").isEmpty()) return err(E_INPUT);
                if (userByName(q.s("userName")) != null) return err(E_NAME_TAKEN);
                User u = new User();
                u.id = ++userSeq; u.name = q.s("userName"); u.password = q.s("password");
                users.put(u.id, u);
                return json(map("errorCode", 0, "index", u.id, "userName", u.name));
            }
            case "user/login": {
                User u = userByName(q.s("userName"));
                if (u == null || !u.password.equals(q.s("password"))) return err(E_LOGIN);
                List<Object> list = new ArrayList<>();
                for (Binding b : bindingsOf(u.id)) list.add(userPrinter(b));
                return json(map("errorCode", 0, "index", u.id, "userName", u.name, "password", u.password, "printers", list));
            }
            case "user/logout":
                return err(users.containsKey(q.i("userId")) ? 0 : E_NO_USER);
            case "user/resetpwd": {
                User u = userByName(q.s("userName"));
                if (u == null) return err(E_NO_USER);
                if (q.s("password").isEmpty()) return err(E_INPUT);
                u.password = q.s("password");
                return json(map("errorCode", 0, "index", u.id, "userName", u.name));
            }
            case "user/linkprinter/bind": {
                String name = q.s("printerName");
                if (!users.containsKey(q.i("userId")) || name.isEmpty())
                    return json(map("index", 0, "name", name, "nickName", "", "printer_id", 0, "zvalue", 0));
                Binding b = binding(q.i("userId"), name);
                if (b == null) {
                    Printer pr = printers.get(name);
                    if (pr == null) {   // first bind: the printer becomes known to the cloud
                        pr = new Printer();
                        pr.id = ++printerSeq; pr.name = name;
                        printers.put(name, pr);
                    }
                    b = new Binding();
                    b.id = ++bindingSeq; b.userId = q.i("userId"); b.printer = pr;
                    bindings.add(b);
                }
                return json(userPrinter(b));
            }
            case "user/linkprinter/unbind": {
                Binding b = binding(q.i("userId"), q.s("printerName"));
                if (b == null) return err(E_NOT_BOUND);
                bindings.remove(b);
                return err(0);
            }
            case "user/linkprinter/update": {
                Printer pr = printers.get(q.s("name"));
                if (pr == null) return err(E_NO_PRINTER);
                if (q.has("nickName")) {
                    Binding b = binding(q.i("userId"), pr.name);
                    if (b == null) return err(E_NOT_BOUND);
                    b.nickName = q.s("nickName");
                } else if (q.has("zvalue")) {
                    pr.zvalue = q.f("zvalue");
                } else {
                    return err(E_INPUT);
                }
                return err(0);
            }
            case "user/linkprinter/list": {
                List<Object> list = new ArrayList<>();
                for (Binding b : bindingsOf(q.i("user_id"))) list.add(userPrinter(b));
                return json(list);
            }
            case "main/printer/controller/realdata/user": {
                List<Object> list = new ArrayList<>();
                for (Binding b : bindingsOf(q.i("user_id"))) list.add(printerState(b.printer));
                return json(list);
            }
            case "user/linkprinter/start": {
                if (!users.containsKey(q.i("userId"))) return err(E_NO_USER);
                if (!printers.containsKey(q.s("printerName"))) return err(E_NO_PRINTER);
                if (binding(q.i("userId"), q.s("printerName")) == null) return err(E_NOT_BOUND);
                StartRecord s = new StartRecord();
                s.printerName = q.s("printerName"); s.modelId = q.i("modelId");
                starts.add(s);
                return err(0);
            }
            case "user/stl/add": {
                if (!users.containsKey(q.i("userId"))) return err(E_NO_USER);
                byte[] stl = q.fileParts.get("stlFile");
                float[] size = stl == null ? null : stlSize(stl);
                if (size == null) return err(E_BAD_STL);
                Stl s = new Stl();
                s.id = ++stlSeq; s.userId = q.i("userId"); s.x = size[0]; s.y = size[1]; s.z = size[2];
                s.name = q.s("name").isEmpty() ? "model" + s.id : q.s("name");
                stls.put(s.id, s);
                files.put("upload/stl/" + s.id + ".stl", stl);
                return json(stlInfo(s));
            }
            case "user/stl/list": {
                List<Object> items = new ArrayList<>();
                for (Stl s : stls.values()) if (s.userId == q.i("user_id")) items.add(0, stlInfo(s));   // newest first
                return json(page(items, q.i("start"), q.i("stop")));
            }
            case "user/stl/delete": {
                Stl s = stls.remove(q.i("model_id"));
                if (s == null) return err(E_NO_MODEL);
                files.remove("upload/stl/" + s.id + ".stl");
                for (PrintRecord r : records.values()) if (r.modelId == s.id) files.remove(r.printFile);
                records.values().removeIf(r -> r.modelId == s.id);
                return err(0);
            }
            case "user/slicefile/delete": {
                PrintRecord r = records.remove(q.i("record_id"));
                if (r == null) return err(E_NO_RECORD);
                files.remove(r.printFile);
                return err(0);
            }
            case "user/slicefile/list": {
                List<Object> items = new ArrayList<>();
                for (PrintRecord r : records.values())
                    if (r.userId == q.i("user_id") && r.modelId == q.i("model_id") && r.modelType == q.i("model_type"))
                        items.add(0, printModel(r));
                return json(page(items, q.i("start"), q.i("stop")));
            }
            case "main/model/slicefile/sync": {
                Stl s = stls.get(q.i("model_id"));
                Printer pr = printerById(q.i("printer_id"));
                if (!users.containsKey(q.i("user_id"))) return err(E_NO_USER);
                if (s == null || s.userId != q.i("user_id")) return err(E_NO_MODEL);
                if (pr == null) return err(E_NO_PRINTER);
                if (!(q.f("scale_rate") > 0) || !(q.f("layer_height") > 0)) return err(E_INPUT);
                PrintRecord r = new PrintRecord();
                r.id = ++recordSeq; r.userId = s.userId; r.modelId = s.id; r.modelType = q.i("model_type");
                r.printerId = pr.id; r.scaleRate = q.f("scale_rate"); r.layerHeight = q.f("layer_height");
                r.printFile = "upload/gcode/" + r.id + ".gcode";
                files.put(r.printFile, slice(r, s).getBytes(StandardCharsets.UTF_8));
                records.put(r.id, r);
                return json(printModel(r));
            }
            case "user/stl/loader": {
                Stl s = stls.get(q.i("index"));
                if (s == null) return notFound(q);
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(s.name)
                        + "</title></head><body><h3>" + html(s.name) + "</h3><p>" + s.x + " mm &times; " + s.y
                        + " mm &times; " + s.z + " mm</p></body></html>";
                return new Resp(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
            case "main/system/upgrade": {
                Release r = release;
                if (r == null)
                    return json(map("index", 0, "binVersion", "", "force", false, "upgradeURL", ""));
                return json(map("index", r.index, "binVersion", r.binVersion, "force", r.force, "upgradeURL", r.file));
            }
            case "getinfo": {
                byte[] f = files.get(clean(q.s("info")));
                return f == null ? notFound(q) : new Resp(200, contentType(q.s("info")), f);
            }
            default:
        }
        if (p.startsWith("main/printer/") && p.substring(13).matches("\\d+")) {
            Printer pr = printerById(Integer.parseInt(p.substring(13)));
            return pr == null ? notFound(q) : json(printerJson(pr));
        }
        Release r = release;
        if (r != null && p.equals(r.file)) return new Resp(200, "application/vnd.android.package-archive", apk(r));
        byte[] f = files.get(p);
        return f == null ? notFound(q) : new Resp(200, contentType(p), f);
    }

    // ------------------------------------------------------------------ records as JSON
    static User userByName(String name) {
        for (User u : users.values()) if (u.name.equals(name)) return u;
        return null;
    }

    static Printer printerById(int id) {
        for (Printer pr : printers.values()) if (pr.id == id) return pr;
        return null;
    }

    static List<Binding> bindingsOf(int userId) {
        List<Binding> l = new ArrayList<>();
        for (Binding b : bindings) if (b.userId == userId) l.add(b);
        return l;
    }

    static Binding binding(int userId, String printerName) {
        for (Binding b : bindingsOf(userId)) if (b.printer.name.equals(printerName)) return b;
        return null;
    }

    static Map<String, Object> userPrinter(Binding b) {
        return map("index", b.id, "name", b.printer.name, "nickName", b.nickName, "printer_id", b.printer.id, "zvalue", b.printer.zvalue);
    }

    /** What the cloud knows of a printer: it never hears from the printer itself, so only the last start recorded. */
    static Map<String, Object> printerState(Printer pr) {
        StartRecord last = null;
        for (StartRecord s : starts) if (s.printerName.equals(pr.name)) last = s;
        PrintRecord r = last == null ? null : records.get(last.modelId);
        Stl s = r == null ? null : stls.get(r.modelId);
        return map("name", pr.name, "online", false, "printStatus", 0, "printProgress", 0,
                "modelData", map("name", s == null ? "" : s.name));
    }

    static Map<String, Object> printerJson(Printer pr) {
        List<Object> configs = new ArrayList<>();
        for (ColorConfig c : COLORS)
            configs.add(map("version", c.version, "color", c.color, "colorIconPath", c.iconPath(),
                    "colorInfo", c.info, "material", c.material, "paramsFilePath", c.paramsPath()));
        return map("name", pr.name, "index", pr.id, "remark", PRINTER_MODEL, "maxX", MAX_X, "maxY", MAX_Y, "maxZ", MAX_Z,
                "printerConfig", configs);
    }

    static Map<String, Object> stlInfo(Stl s) {
        return map("errorCode", 0, "index", s.id, "name", s.name, "userId", s.userId, "sizeX", s.x, "sizeY", s.y, "sizeZ", s.z);
    }

    static Map<String, Object> printModel(PrintRecord r) {
        return map("errorCode", 0, "index", r.id, "modelType", r.modelType, "printFile", r.printFile,
                "scaleRate", r.scaleRate, "layerHeight", r.layerHeight);
    }

    /** count = all items; items start..stop, 1-based and inclusive; start 0 asks for the count only. */
    static Map<String, Object> page(List<Object> all, int start, int stop) {
        List<Object> items = start <= 0 || start > all.size() || stop < start
                ? new ArrayList<>() : all.subList(start - 1, Math.min(stop, all.size()));
        return map("errorCode", 0, "count", all.size(), "start", start, "stop", stop, "items", items);
    }

    /** The parameter file of a colour configuration: a print command whose start code heats for that colour. */
    static Map<String, Object> paramsJson(ColorConfig c) {
        List<String> part1 = Arrays.asList("G21", "G90", "M82", "G28", c.version == 1 ? "G92 Z0.5" : "G92 Z0.3",
                "G1 Z5.0 F600", "M104 S" + c.temperature);
        List<String> part2 = Arrays.asList("M109 S" + c.temperature, "G92 E0", "G1 E" + (c.version == 1 ? 12 : 8) + " F200",
                "G92 E0", "M106 S" + (c.version == 1 ? 255 : 200));
        String stop = "M104 S0\nM107\nG91\nG1 E-2 F300\nG1 Z10 F600\nG90\nG28 X0 Y0\nM84";
        return map("commandType", 1, "commandParams", map("modelUrl", "", "encodeMode", 0,
                "iStartPart1RealLineCount", part1.size(), "arrayStartPart1CMD", part1,
                "iStartPart2RealLineCount", part2.size(), "arrayStartPart2CMD", part2,
                "arrayStopCMD", stop, "iStopCMDRealLength", stop.length(),
                "iTargetTemperatureOfExtruder", c.temperature,
                "iXPausePos", 0, "iYPausePos", c.version == 1 ? 0 : (int) MAX_Y));
    }

    /** Stand-in slicer: a gcode text naming the model, scale and layer height, one outline layer and the top. */
    static String slice(PrintRecord r, Stl s) {
        float w = s.x * r.scaleRate, d = s.y * r.scaleRate, h = s.z * r.scaleRate;
        float x0 = (MAX_X - w) / 2, y0 = (MAX_Y - d) / 2;
        StringBuilder g = new StringBuilder();
        g.append("; print record ").append(r.id).append(", sliced by the print cloud stand-in\n")
                .append("; model: ").append(s.name).append(" (#").append(s.id).append(")\n")
                .append("; model size: ").append(s.x).append(" x ").append(s.y).append(" x ").append(s.z).append(" mm\n")
                .append("; scale rate: ").append(r.scaleRate).append("\n; layer height: ").append(r.layerHeight).append(" mm\n")
                .append(String.format(Locale.ROOT, "; print size: %.2f x %.2f x %.2f mm, %d layers%n", w, d, h,
                        (int) Math.ceil(h / r.layerHeight)))
                .append(String.format(Locale.ROOT, "G1 Z%.2f F600%nG1 X%.2f Y%.2f F3000%n", r.layerHeight, x0, y0))
                .append(String.format(Locale.ROOT, "G1 X%.2f Y%.2f F1800%nG1 X%.2f Y%.2f%nG1 X%.2f Y%.2f%nG1 X%.2f Y%.2f%n",
                        x0 + w, y0, x0 + w, y0 + d, x0, y0 + d, x0, y0))
                .append(String.format(Locale.ROOT, "G1 Z%.2f F600%n; end of print%n", h));
        return g.toString();
    }

    /** Size {x, y, z} of an STL (ASCII or binary) from its vertices' bounding box, or null if it has none. */
    static float[] stlSize(byte[] b) {
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        int n = 0;
        ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        if (b.length >= 84 && 84 + 50L * (bb.getInt(80) & 0xffffffffL) == b.length) {
            for (int t = 0; t < bb.getInt(80); t++)
                for (int v = 0; v < 3; v++, n++)
                    for (int a = 0; a < 3; a++) {
                        float f = bb.getFloat(84 + t * 50 + 12 + v * 12 + a * 4);
                        min[a] = Math.min(min[a], f); max[a] = Math.max(max[a], f);
                    }
        } else {
            Matcher m = Pattern.compile("vertex\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)").matcher(new String(b, StandardCharsets.ISO_8859_1));
            try {
                for (; m.find(); n++)
                    for (int a = 0; a < 3; a++) {
                        float f = Float.parseFloat(m.group(a + 1));
                        min[a] = Math.min(min[a], f); max[a] = Math.max(max[a], f);
                    }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (n == 0) return null;
        float[] size = new float[3];
        for (int a = 0; a < 3; a++) size[a] = Math.round((max[a] - min[a]) * 100) / 100f;
        return size;
    }

    static byte[] colorIcon(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(rgb));
        g.fillOval(2, 2, 44, 44);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The release's file: a zip (as an apk is) holding a note of the release. */
    static byte[] apk(Release r) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            ZipEntry note = new ZipEntry("release.txt");
            note.setTime(0);                           // the same bytes on every download
            z.putNextEntry(note);
            z.write(("HiiBotCube " + r.binVersion + " release " + r.index + "\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".gcode")) return "text/plain;charset=utf-8";
        return "application/octet-stream";
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
