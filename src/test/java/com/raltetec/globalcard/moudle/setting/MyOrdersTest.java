/*
 * Drives the orders list and the order detail screens under Robolectric, against the gateway stub
 * that AppRule supplies. The order helpers place orders through the app's own ApiClient and block
 * until the create call returns an id. If asked, they then have the gateway complete the order so
 * it counts as paid. The tests build MyOrdersActivity, wait for its RecyclerView adapter to fill,
 * and read rows through CardManagementTest's row and text helpers. A tap on a row records the
 * intent that is then used to build OrdersInfoActivity.
 */
package com.raltetec.globalcard.moudle.setting;

import static com.raltetec.globalcard.moudle.setting.CardManagementTest.text;
import static com.raltetec.globalcard.moudle.setting.CardManagementTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.entity.Order;
import com.raltetec.globalcard.apigw.response.CreateOrderResp;
import com.raltetec.globalcard.common.views.AutoSwipeRefreshLayout;
import com.raltetec.globalcard.moudle.setting.activity.MyOrdersActivity;
import com.raltetec.globalcard.moudle.setting.activity.OrdersInfoActivity;
import com.raltetec.globalcard.moudle.setting.activity.meal.adapter.MyOrderNewAdapter;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import gateway.GatewayStub;

/** My orders: every paid order across pages of 50, and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
    /**
     * JUnit makes a new test instance for every test method, so each test gets its own AppRule,
     * and its gateway receives that test's completeOrder calls.
     */
    @Rule
    public AppRule app = new AppRule();

    /** An order of the logged-in phone user, made with the app's client and, when paid, delivered by the gateway. */
    static String order(GatewayStub gateway, String bundleId, int includeCard, boolean paid) throws Exception {
        // Reads the token and phone from the session at call time, so AppRule.logIn must already
        // have run. The account type is fixed at 104 here, while the guest order below passes 103.
        return order(gateway, bundleId, includeCard, paid, UserSessionManager.getInstance().getPhoneToken(),
                UserSessionManager.getInstance().getFullPhone(), 104);
    }

    /** The same, for the given account (type 103 is the device's guest account by its openId). */
    static String order(GatewayStub gateway, String bundleId, int includeCard, boolean paid,
                        String token, String accountName, int accountType) throws Exception {
        // The map asks for one unit of the bundle. An includeCard of 1 is what later makes the
        // list and the detail show the bundle name followed by the card's name, and makes the
        // address section visible.
        Map<String, Object> input = new HashMap<>();
        input.put("accessToken", token);
        input.put("accountName", accountName);
        input.put("accountType", accountType);
        input.put("dataBundleId", bundleId);
        input.put("quantity", 1);
        input.put("includeCard", includeCard);
        input.put("ext", Collections.singletonMap("currency", "840"));      // US dollars, as this locale pays
        // A one-element array lets the anonymous callback pass the id back out, because a local
        // captured by an inner class must be effectively final.
        final String[] id = new String[1];
        ApiClient.getInstance().createOrder(input, new ApiCallback<CreateOrderResp>() {
            @Override
            public void onSuccess(CreateOrderResp result, String traceId) {
                id[0] = result.orderID;
            }
        });
        // Only onSuccess is overridden, so a failed create never sets the id and this wait does
        // not pass.
        AppRule.waitFor(() -> id[0] != null);
        if (paid) {
            // completeOrder must answer true; otherwise the order would stay unpaid and drop out
            // of the list counts below.
            assertTrue(gateway.completeOrder(id[0]));
        }
        return id[0];
    }

    @Test
    public void ordersListEveryPaidOrderAcrossPagesAndOpenTheirDetail() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        // 51 paid orders are one more than a page of 50, so all of them appear only if a second
        // page is fetched. The card order brings the paid total to 52.
        for (int i = 0; i < 51; i++) {
            order(app.gateway, "DB-HK-5D-4G", 0, true);
        }
        order(app.gateway, "DB-JP-3D-4G", 0, false);                   // unpaid: not listed
        String withCard = order(app.gateway, "DB-HK-5D-4G", 1, true);  // newest

        MyOrdersActivity screen = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.data_list);
        // Waits for at least 52 rows and then idles, so that a late page or the end row has time
        // to land before the exact count of 53 is checked.
        AppRule.waitFor(() -> list.getAdapter().getItemCount() >= 52);
        CardManagementTest.idleFor(500);
        assertEquals(53, list.getAdapter().getItemCount());             // 52 orders and the end row
        // Row 0 holds the order created last, so the list runs newest first.
        View first = CardManagementTest.row(list, 0);
        assertEquals(withCard, text(first, R.id.item_order_order_id));
        assertEquals("Hong Kong 5-day pass+Global data SIM card", text(first, R.id.item_order_comments));
        assertEquals("US$9", text(first, R.id.item_odery_totalamount));
        // Both of these orders are paid, yet row 0, the one with a card, shows the performance
        // state while row 1 shows completed.
        assertEquals(screen.getString(R.string.performance), text(first, R.id.item_odery_state));
        assertEquals(screen.getString(R.string.completed), text(CardManagementTest.row(list, 1), R.id.item_odery_state));

        first.performClick();
        // The recorded intent, which carries the tapped order, builds the detail page just as the
        // tap would have started it.
        OrdersInfoActivity detail = Robolectric.buildActivity(OrdersInfoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        View page = detail.getWindow().getDecorView();
        assertEquals(withCard, text(page, R.id.tv_order_serial));
        assertEquals("Hong Kong 5-day pass+Global data SIM card", text(page, R.id.tv_data_bund_name));
        assertEquals("US$9", text(page, R.id.tv_by_goods_amount));
        assertEquals("APP", text(page, R.id.tv_by_goods_buychannel));
        assertEquals(CardManagementTest.CARD1, text(page, R.id.tv_by_card_no));
        assertTrue(text(page, R.id.tv_new_state).startsWith(detail.getString(R.string.performance)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_address).getVisibility());  // a card is posted
        assertEquals("陈大文", text(page, R.id.tv_order_address_name));
    }

    @Test
    public void aRefreshListsTheOrdersAgainFromTheFirstPage() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        UserSessionManager session = UserSessionManager.getInstance();
        // A paid order on the guest account, placed with the device's uuid token and openId, still
        // lists for the logged-in user. Being the oldest, it ends up in the last order row.
        String guest = order(app.gateway, "DB-JP-3D-4G", 0, true, session.getUuidToken(), session.getOpenId(), 103);
        String first = order(app.gateway, "DB-HK-5D-4G", 0, true);
        MyOrdersActivity screen = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.data_list);
        // Exactly 3 rows: the guest order, the phone order and the end row.
        AppRule.waitFor(() -> list.getAdapter().getItemCount() == 3);  // 2 orders and the end row
        AppRule.settle();

        // This order is created after the list has loaded, so it can only show up through the
        // refresh.
        String second = order(app.gateway, "DB-HK-5D-4G", 0, true);
        ((AutoSwipeRefreshLayout) screen.findViewById(R.id.swipeLayout)).autoRefresh();
        // Settling both before and after the idle lets the refresh reply and the redraw it
        // triggers both be processed before the rows are read.
        AppRule.settle();
        CardManagementTest.idleFor(500);
        AppRule.settle();

        // Three orders plus the end row, with no repeat of the two already shown, because the
        // refresh starts again from the first page rather than appending.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(second, text(CardManagementTest.row(list, 0), R.id.item_order_order_id));
        assertEquals(first, text(CardManagementTest.row(list, 1), R.id.item_order_order_id));
        assertEquals(guest, text(CardManagementTest.row(list, 2), R.id.item_order_order_id));
    }

    @Test
    public void anOrderListGivenLaterIsShownAndASenderWithAnEmptyChannelOpens() throws Exception {
        MyOrdersActivity screen = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        // The order is built by hand and no one logs in. Its gcpSender of "app," has nothing after
        // the comma, and the detail page must still open and show an empty buy channel, where
        // normal orders show APP.
        Order order = new Order();
        order.orderID = "O-1";
        order.status = 5;
        order.extInfo = new HashMap();
        order.extInfo.put("gcpSender", "app,");
        // The adapter starts from an empty list, and setOrders fills it so that the count becomes
        // 1.
        MyOrderNewAdapter adapter = new MyOrderNewAdapter(screen, R.layout.item_order_record, new ArrayList());
        adapter.setOrders(Collections.singletonList(order));
        assertEquals(1, adapter.getItemCount());

        // createIntent builds the detail intent straight from the order, without a tap on the
        // list.
        OrdersInfoActivity detail = Robolectric.buildActivity(OrdersInfoActivity.class,
                OrdersInfoActivity.createIntent(screen, order)).setup().get();
        assertEquals("O-1", text(detail.getWindow().getDecorView(), R.id.tv_order_serial));
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.tv_by_goods_buychannel));
    }

    @Test
    public void withoutASessionTheOrdersCannotBeFetched() throws Exception {
        // No logIn runs in this test, so setting up the screen alone must end in the
        // get_order_fail toast.
        MyOrdersActivity screen = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();

        assertEquals(screen.getString(R.string.get_order_fail), toast());
    }
}
