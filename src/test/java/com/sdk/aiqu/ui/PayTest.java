/*
 * Robolectric tests of the top-up screen PtbActivity and of OrderRecordFragment, run against
 * AiquServer with a freshly registered account for each test. One test walks the four listed pay
 * types. For each it waits for a toast or for NativePayActivity, then reads back the charges the
 * server kept. Another taps charge with no active network. The last seeds eleven charges and
 * scrolls the record list to its end to pull the next page.
 */
package com.sdk.aiqu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evnonor.standin.AiquServer;
import com.sdk.aiqu.SdkState;
import com.sdk.aiqu.util.DialogUtil;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last eight digits of nanoTime give each run its own name, e.g. 123456789012 gives
     * "p56789012".
     */
    private final String user = "p" + System.nanoTime() % 100000000L;

    @Before
    public void logIn() {
        AiquServer.start();
        SdkState.reset();
        SdkState.register(user);
    }

    @After
    public void settle() throws Exception {
        SdkState.settle();
    }

    /**
     * Results from worker threads are posted to the main looper, which Robolectric runs only when
     * idled; 2000 rounds of idling plus a 10 ms sleep allow about 20 seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private int id(String name) {
        return MResource.getIdByName(app, "id", name);
    }

    /**
     * The row view comes from the adapter and the position doubles as the id, so the list's item
     * click listener fires as on a tap.
     */
    private static void choose(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void topUpChargesEachPayTypeAndLeavesItUnpaid() throws Exception {
        PtbActivity ptb = Robolectric.buildActivity(PtbActivity.class).setup().get();
        // The adapter is set only once the pay types arrive from the server.
        waitFor(() -> ptb.lv_pay.getAdapter() != null);
        assertEquals(4, ptb.lv_pay.getCount());
        // This tile's amount is the 30.0 the charges below record for the pay types with no typed
        // amount.
        ptb.findViewById(id("ll_30")).performClick();
        // the stand-in's pay types: WeChat, Alipay, QQ wallet, WeChat scan; the last with a typed amount in coins
        String[] outcomes = {"未安装微信，请选择其他支付方式", "支付未完成", "支付未完成", null};
        for (int i = 0; i < 4; i++) {
            // Cleared so the previous round's toast cannot satisfy this round's wait.
            ShadowToast.reset();
            if (i == 3) {
                // the player taps the amount field before typing; the pay type picked after it still counts
                ptb.et_money.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                ptb.et_money.setText("500");
            }
            choose(ptb.lv_pay, i);
            ptb.findViewById(id("ptb_btn_charge")).performClick();
            String outcome = outcomes[i];
            if (outcome != null) {
                waitFor(() -> outcome.equals(ShadowToast.getTextOfLatestToast()));
            } else {
                waitFor(() -> shadowOf(ptb).peekNextStartedActivity() != null);
                assertEquals(NativePayActivity.class.getName(), shadowOf(ptb).getNextStartedActivity().getComponent().getClassName());
            }
        }
        List<Map<String, String>> charges = AiquServer.charges(user);
        assertEquals(4, charges.size());
        for (Map<String, String> charge : charges) {
            assertEquals("false", charge.get("paid"));
            // Pay type 6 stores the typed 500 as 50.0; the other three keep the tile's 30.0.
            assertEquals(charge.get("ptb_buy_type").equals("6") ? "50.0" : "30.0", charge.get("buy_number"));
        }
    }

    @Test
    public void chargeWithoutPayTypesStartsNothing() throws Exception {
        // No active network info means no connection, so no pay types are loaded before the tap.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PtbActivity ptb = Robolectric.buildActivity(PtbActivity.class).setup().get();
        SdkState.settle();
        ptb.findViewById(id("ptb_btn_charge")).performClick();
        assertFalse(DialogUtil.isShowing());
    }

    @Test
    public void orderRecordsLoadTheNextPageAtTheEndOfTheList() throws Exception {
        for (int i = 0; i < 11; i++) {
            // Code 1 is an accepted insert; eleven charges are one more than the first page of
            // ten.
            assertEquals(1, GetDataImpl.getInstance(app).insertCharge("buy_number=10&ptb_buy_type=10&username=" + user + "&orderid=o" + user + i).code);
        }
        OrderRecordFragment records = new OrderRecordFragment();
        // commitNow attaches the fragment at once, so its list and adapter exist before the wait.
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, records).commitNow();
        waitFor(() -> records.orderItemAdapter.getCount() == 10);
        ListView list = records.contentView.findViewById(id("listView"));
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // First row 4 plus 6 visible rows reaches the 10th of 10, so the list is at its end when
        // the scroll goes idle.
        scroll.onScroll(list, 4, 6, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> records.orderItemAdapter.getCount() == 11);
    }
}
