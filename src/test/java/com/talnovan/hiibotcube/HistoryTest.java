/*
 * Checks HistoryActivity's paged STL list and ModelDetailActivity's print-record list. Models and
 * records are first created through the app's own HTTP controllers; the screens are then driven by
 * taps and by calling their pull listeners directly. A page holds 20 rows. A pull up past the last
 * page gives the no-more toast, and a cloud failure during a pull down gives the failure toast and
 * ends the refresh. Deletes are checked both on screen and by asking the cloud what is left. The
 * helpers rows and row read the list through its header wrapper, so they count data rows only.
 */
package com.talnovan.hiibotcube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garsarel.common.module.printer.channel.http.HttpBindPrinterController;
import com.garsarel.common.utils.FastJsonTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnovan.hiibotcube.AppHost.Answer;
import com.talnovan.hiibotcube.Http.HttpGetPrintHistoryController;
import com.talnovan.hiibotcube.Http.HttpHistoryController;
import com.talnovan.hiibotcube.Http.HttpHistoryDeleteController;
import com.talnovan.hiibotcube.Http.HttpUploadPrintInfoController;
import com.talnovan.hiibotcube.Http.HttpUploadStlController;
import com.talnovan.hiibotcube.activity.HistoryActivity;
import com.talnovan.hiibotcube.activity.MainActivity;
import com.talnovan.hiibotcube.activity.ModelDetailActivity;
import com.talnovan.hiibotcube.activity.PrintPrinterListActivity;
import com.talnovan.hiibotcube.json.HistoryResponseJson;
import com.talnovan.hiibotcube.json.PrintHistoryResponseJson;
import com.talnovan.hiibotcube.json.StlInfoBean;
import com.talnovan.hiibotcube.json.StlInfoJson;
import com.talnovan.hiibotcube.json.StlModelBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J9 STL history (HistoryActivity) and J10 model detail with its print records (ModelDetailActivity). */
public class HistoryTest extends AppTestCase {

    @Test
    public void historyPagesDeletesAndOpensModel() throws Exception {
        int user = AppHost.newLoggedInUser("history@example.com", "secret12");
        // Twenty-five models make one full page of 20 and a second page of 5.
        upload(user, 25);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rv_history).performClick();
        HistoryActivity history = AppHost.follow(main, 5000);
        PullToRefreshListView lv = history.findViewById(R.id.lv_history);
        assertTrue(AppHost.waitFor(() -> rows(lv) == 20, 10000));
        // A pull up fetches the next page and appends it: 20 + 5 = 25.
        pull(lv, true);
        assertTrue(AppHost.waitFor(() -> rows(lv) == 25, 10000));
        assertPullUpEnds(history, lv);

        StlInfoBean gone = (StlInfoBean) row(lv, 0);
        StlInfoBean next = (StlInfoBean) row(lv, 1);
        // Tapping row 0 opens its dialog, and that dialog's delete button sends the delete.
        tap(lv, 0).findViewById(R.id.btn_delete).performClick();
        tap(lv, 1);                                   // another row tapped before the cloud answered
        // The list drops to 24 only once the cloud has confirmed the delete.
        assertTrue(AppHost.waitFor(() -> rows(lv) == 24, 10000));
        assertEquals(history.getString(R.string.toast_delete_done), ShadowToast.getTextOfLatestToast());
        // The former second row moves to the top as the same object, and the tap made while the
        // delete was running did not leave it marked as operating.
        assertSame(next, row(lv, 0));
        assertFalse(next.isOperating());
        // The cloud's own list, read with a page large enough to hold every model, agrees: 24
        // models, none with the deleted index.
        HistoryResponseJson left = FastJsonTools.createJsonBean(stlList(user), HistoryResponseJson.class);
        assertEquals(24, left.count);
        for (StlInfoJson json : left.items) {
            assertNotEquals(gone.getIndex(), json.index);
        }

        Answer elsewhere = new Answer();              // the next one is deleted on another phone meanwhile
        // The delete goes straight through the controller and is awaited, so the cloud has already
        // dropped the model before the app tries.
        HttpHistoryDeleteController delete = new HttpHistoryDeleteController(elsewhere);
        delete.setData(next.getIndex());
        delete.Post();
        elsewhere.await();
        // The app still shows that model at the top. Its delete now fails, the fail toast shows,
        // and the row stays, keeping 24.
        tap(lv, 0).findViewById(R.id.btn_delete).performClick();
        assertTrue(AppHost.waitFor(() -> history.getString(R.string.toast_delete_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(24, rows(lv));

        assertFailedPullEnds(history, lv);
        // A pull down after the cloud is back reloads from the first page, replacing the 24 rows
        // with 20.
        pull(lv, false);
        assertTrue(AppHost.waitFor(() -> rows(lv) == 20, 10000));

        StlInfoBean chosen = (StlInfoBean) row(lv, 3);
        // The print button on row 3 opens ModelDetailActivity and makes that row's own bean the
        // model to print.
        tap(lv, 3).findViewById(R.id.btn_print).performClick();
        assertTrue(AppHost.follow(history, 5000) instanceof ModelDetailActivity);
        assertSame(chosen, app.getPrintStl());
    }

    @Test
    public void modelDetailListsDeletesAndPrintsAgain() throws Exception {
        int user = AppHost.newLoggedInUser("detail@example.com", "secret12");
        // One uploaded model with two print records gives a record list of exactly two rows.
        StlInfoJson model = upload(user, 1).get(0);
        printRecords(user, model.index, 2);
        ModelDetailActivity detail = openDetail(model);
        assertEquals(model.name, ((TextView) detail.findViewById(R.id.tv_model_name)).getText().toString());
        // The detail screen writes the size with spaces around the × and one decimal per side.
        assertEquals("10.0 × 10.0 × 10.0", ((TextView) detail.findViewById(R.id.tv_model_size)).getText().toString());
        detail.findViewById(R.id.btn_print_history).performClick();
        PullToRefreshListView lv = detail.findViewById(R.id.lv_print_history);
        assertTrue(AppHost.waitFor(() -> rows(lv) == 2, 10000));

        int gone = ((StlModelBean) row(lv, 0)).getModelId();
        StlModelBean kept = (StlModelBean) row(lv, 1);
        tap(lv, 0).findViewById(R.id.btn_delete).performClick();
        tap(lv, 1);                                   // the other record tapped before the cloud answered
        // The record list drops to one row only after the cloud confirms the delete.
        assertTrue(AppHost.waitFor(() -> rows(lv) == 1, 10000));
        assertEquals(detail.getString(R.string.toast_delete_done), ShadowToast.getTextOfLatestToast());
        assertSame(kept, row(lv, 0));
        assertFalse(kept.isOperating());
        assertFailedPullEnds(detail, lv);
        // The cloud is asked directly for this model's records; one is left, and it is not the
        // deleted one.
        HttpGetPrintHistoryController.ModelInfo info = new HttpGetPrintHistoryController.ModelInfo();
        info.user_id = user;
        info.model_id = model.index;
        info.model_type = 4;
        Answer answer = new Answer();
        HttpGetPrintHistoryController list = new HttpGetPrintHistoryController(answer, info);
        list.setData(new int[] {1, 20});
        list.Get();
        PrintHistoryResponseJson left = FastJsonTools.createJsonBean(answer.await(), PrintHistoryResponseJson.class);
        assertEquals(1, left.count);
        assertNotEquals(gone, left.items.get(0).index);

        StlModelBean again = (StlModelBean) row(lv, 0);
        tap(lv, 0).findViewById(R.id.btn_print).performClick();
        // Print on the remaining record goes straight to the printer list with operation_type 2
        // and makes that record the model to print.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PrintPrinterListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("operation_type", 0));
        assertSame(again, app.getPrintModel());
    }

    /** HistoryCountManager: when the count is an exact multiple of 20, the last page ends the paging. */
    @Test
    public void pagingEndsAtAnExactMultipleOfTwenty() throws Exception {
        // Forty models fill exactly two pages. After the second page, a pull up must still end
        // with the no-more toast.
        int user = AppHost.newLoggedInUser("forty@example.com", "secret12");
        List<StlInfoJson> models = upload(user, 40);
        // HistoryActivity is built directly here, without going through MainActivity.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        PullToRefreshListView lv = history.findViewById(R.id.lv_history);
        assertTrue(AppHost.waitFor(() -> rows(lv) == 20, 10000));
        pull(lv, true);
        assertTrue(AppHost.waitFor(() -> rows(lv) == 40, 10000));
        assertPullUpEnds(history, lv);

        // The same rule is checked on print records: forty records of the first model, shown on
        // ModelDetailActivity.
        printRecords(user, models.get(0).index, 40);
        ModelDetailActivity detail = openDetail(models.get(0));
        PullToRefreshListView records = detail.findViewById(R.id.lv_print_history);
        assertTrue(AppHost.waitFor(() -> rows(records) == 20, 10000));
        pull(records, true);
        assertTrue(AppHost.waitFor(() -> rows(records) == 40, 10000));
        assertPullUpEnds(detail, records);
    }

    /** The cloud fails while the user pulls the list down: the failure toast, and the pull ends. */
    private void assertFailedPullEnds(Activity screen, PullToRefreshListView lv) throws Exception {
        // Every request fails with 503 until outage(0) brings the cloud back at the end.
        AppHost.outage(503);
        // In the pull-to-refresh library, setRefreshing puts the list into its refreshing state;
        // the argument only chooses whether to scroll. The later isRefreshing check therefore
        // proves that the failure path ended the refresh.
        lv.setRefreshing(false);
        pull(lv, false);
        assertTrue(AppHost.waitFor(() -> screen.getString(R.string.toast_get_history_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(lv.isRefreshing());
        AppHost.outage(0);
    }

    private void assertPullUpEnds(Activity screen, PullToRefreshListView lv) throws Exception {
        // Toasts are reset first so that an older no-more toast cannot pass the check. The check
        // does not wait, so the toast must appear while the pull is being handled.
        ShadowToast.reset();
        pull(lv, true);
        assertEquals(screen.getString(R.string.toast_no_more_history), ShadowToast.getTextOfLatestToast());
    }

    private ModelDetailActivity openDetail(StlInfoJson model) {
        // ModelDetailActivity shows whatever model is set as the print STL, so a bean filled from
        // the upload answer is set before the activity is built.
        StlInfoBean bean = new StlInfoBean();
        bean.modify(model);
        app.setPrintStl(bean);
        return Robolectric.buildActivity(ModelDetailActivity.class).setup().get();
    }

    /** n STLs of one 10 mm cube uploaded through the app's HttpUploadStlController. */
    private List<StlInfoJson> upload(int user, int n) throws Exception {
        // One temporary file holding a 10 mm cube is posted n times, under the names model0,
        // model1 and so on.
        File stl = File.createTempFile("cube", ".stl");
        Files.write(stl.toPath(), AppHost.box(10, 10, 10).getBytes("UTF-8"));
        List<Answer> answers = new ArrayList<>();
        // All posts are sent before any answer is awaited, so the uploads run together; awaiting
        // in list order keeps the returned models in upload order.
        for (int i = 0; i < n; i++) {
            Answer answer = new Answer();
            HttpUploadStlController upload = new HttpUploadStlController(answer);
            upload.setData(user, "model" + i, stl);
            upload.Post();
            answers.add(answer);
        }
        List<StlInfoJson> models = new ArrayList<>();
        for (Answer answer : answers) {
            models.add(FastJsonTools.createJsonBean(answer.await(), StlInfoJson.class));
        }
        return models;
    }

    /** n print records of the model on a newly bound printer, as PrintSettingActivity uploads them. */
    private void printRecords(int user, int model, int n) throws Exception {
        Answer bound = new Answer();
        HttpBindPrinterController bind = new HttpBindPrinterController(bound);
        // The printer is named after the user, so each test binds its own; the printer_id from the
        // bind answer goes into every record.
        bind.setData("HiiBot_" + user, user);
        bind.Post();
        int printer = JSON.parseObject(bound.await()).getIntValue("printer_id");
        List<Answer> answers = new ArrayList<>();
        // As in upload, all records are posted first and then awaited, so every record exists when
        // the method returns.
        for (int i = 0; i < n; i++) {
            Answer answer = new Answer();
            HttpUploadPrintInfoController upload = new HttpUploadPrintInfoController(answer);
            HttpUploadPrintInfoController.Builder builder = new HttpUploadPrintInfoController.Builder();
            builder.user_id = user;
            builder.model_id = model;
            builder.printer_id = printer;
            builder.model_type = 4;
            builder.scale_rate = 1;
            builder.layer_height = 0.2f;
            upload.setData(builder);
            upload.Post();
            answers.add(answer);
        }
        for (Answer answer : answers) {
            answer.await();
        }
    }

    private static String stlList(int user) throws Exception {
        Answer answer = new Answer();
        HttpHistoryController list = new HttpHistoryController(answer, user);
        list.setData(1, 100);
        list.Get();
        return answer.await();
    }

    private static int rows(PullToRefreshListView lv) {
        // The list view wraps the screen's adapter in a HeaderViewListAdapter because of its
        // header; the wrapped adapter counts data rows only.
        return ((HeaderViewListAdapter) lv.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    private static Object row(PullToRefreshListView lv, int row) {
        return ((HeaderViewListAdapter) lv.getRefreshableView().getAdapter()).getWrappedAdapter().getItem(row);
    }

    /** A tap on a row (shifted by the list's header); returns the dialog it opened. */
    private static android.app.Dialog tap(PullToRefreshListView lv, int row) {
        lv.getRefreshableView().performItemClick(null, row + 1, 0);
        return ShadowDialog.getLatestDialog();
    }

    /** The list's pull down (false) or pull up (true), through the listener the screen set. */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView lv, boolean up) throws Exception {
        // The listener is held in a private field of PullToRefreshBase. Reflection reads it and
        // calls the screen's handler as a finished gesture would, with no touch events.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener =
                (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(lv);
        if (up) {
            listener.onPullUpToRefresh(lv);
        } else {
            listener.onPullDownToRefresh(lv);
        }
    }
}
