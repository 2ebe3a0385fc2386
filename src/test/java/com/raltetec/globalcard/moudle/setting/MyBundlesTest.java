/*
 * Robolectric tests for MyMealActivity, whose three tab fragments (in use, unused, used) each page
 * bundle rows into a ListView from the gateway that AppRule holds. The helpers reach the fragments
 * through the activity's private "fragments" list, unwrap the footer wrapper around each list's
 * adapter, and force layouts that put the list at its last row, which is what makes a tab ask for
 * its next page. Gateway data and private fields are changed before open or before a tab is first
 * tapped, so the first reply already reflects them. Most tests need loginWithLocation, then open,
 * then tab, in that order.
 */
package com.raltetec.globalcard.moudle.setting;

import static com.raltetec.globalcard.moudle.setting.CardManagementTest.text;
import static com.raltetec.globalcard.moudle.setting.CardManagementTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.entity.UserDateBundle;
import com.raltetec.globalcard.base2.ModuleRegistry;
import com.raltetec.globalcard.moudle.getonline.activity.DataBundInfoActivity;
import com.raltetec.globalcard.moudle.main.model.TabLoader;
import com.raltetec.globalcard.moudle.setting.activity.AreaActivity;
import com.raltetec.globalcard.moudle.setting.activity.CustomerServerActivity;
import com.raltetec.globalcard.moudle.setting.activity.MyMealActivity;
import com.raltetec.globalcard.moudle.setting.activity.meal.adapter.UnsubscribedBundleAdapter;
import com.raltetec.globalcard.moudle.setting.activity.meal.adapter.UsedBundleAdapter;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** My bundles: the in-use, unused and used tabs, paging, re-buy and the coverage (area) page. */
@RunWith(RobolectricTestRunner.class)
public class MyBundlesTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Set by open; every helper that reads fragments needs open to have run first.
     */
    private MyMealActivity screen;

    /** Logged in with card ...0011 current, its location known as the online tab learns it. */
    private void loginWithLocation() throws Exception {
        // Loading the tab service is what makes the session learn the current card's location; the
        // wait ends once it is known.
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        ((TabLoader) ModuleRegistry.getInstance(RuntimeEnvironment.getApplication()).getService(TabLoader.class)).load();
        AppRule.waitFor(() -> UserSessionManager.getInstance().getHimsiLocation() != null);
    }

    private void open() {
        // setup drives the activity through create, start and resume, so its fragments exist.
        screen = Robolectric.buildActivity(MyMealActivity.class).setup().get();
    }

    /** Taps tab i and returns its list once its first reply has filled it. */
    private ListView tab(int i, int rows) throws Exception {
        ((RadioGroup) screen.findViewById(R.id.fg_mall_rg_navigate_bar)).getChildAt(i).performClick();
        // The tab's fragment index matches the radio button index.
        ListView list = (ListView) fragment(i).getView().findViewById(R.id.lv_meal);
        // The count comes from the unwrapped adapter, so a loading footer never counts as a row;
        // the list being visible shows loading has finished.
        AppRule.waitFor(() -> bundles(list).getCount() == rows && list.getVisibility() == View.VISIBLE);
        return list;
    }

    @SuppressWarnings("unchecked")
    private Fragment fragment(int i) throws Exception {
        // The activity keeps its tab fragments in a private list, read here by reflection.
        Field fragments = MyMealActivity.class.getDeclaredField("fragments");
        fragments.setAccessible(true);
        return ((List<Fragment>) fragments.get(screen)).get(i);
    }

    /** The tab's own adapter (the list wraps it once a loading footer has been added). */
    private static ListAdapter bundles(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Adding a footer makes ListView wrap its adapter in a HeaderViewListAdapter, so the tab's
        // own adapter is the wrapped one.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static View row(ListView list, int i) {
        // Builds the row fresh from the adapter with no recycled view, so it works whether or not
        // the list has been laid out.
        return bundles(list).getView(i, null, list);
    }

    @Test
    public void theThreeTabsShowBundlesInUseUnusedAndUsed() throws Exception {
        loginWithLocation();
        open();

        // The in-use tab shows a single bundle, and its expiry field starts with the expiry label.
        View inUse = row(tab(0, 1), 0);
        assertEquals("Japan 3-day pass", text(inUse, R.id.adapter_active_name));
        assertTrue(text(inUse, R.id.adapter_active_expireTime).startsWith(screen.getString(R.string.myreal_expiretime)));

        ListView unused = tab(1, 2);                                    // the used-up promotion is left out
        assertEquals("Japan 3-day pass", text(row(unused, 0), R.id.adpter_unsue_name));
        // "x1" is the number of this bundle left unused.
        assertEquals("x1", text(row(unused, 0), R.id.adpter_unsue_tc_count));
        assertEquals("Hong Kong 5-day pass", text(row(unused, 1), R.id.adpter_unsue_name));

        View used = row(tab(2, 1), 0);                                  // neither the unused nor the active one
        assertEquals("Hong Kong 1-day pass", text(used, R.id.adpter_used_name));
        assertEquals("x1", text(used, R.id.adpter_used_count));

        // The service button on an in-use row opens CustomerServerActivity.
        inUse.findViewById(R.id.adapter_active_serviceBtn).performClick();
        assertEquals(CustomerServerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Ends the pager's smooth scroll, as its animation frames would. */
    private void endScroll() {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.nav_viewpager);
        // The pager scrolls with an animation; advancing the clock lets its scroller run out
        // before computeScroll applies the final position.
        CardManagementTest.idleFor(1000);
        pager.computeScroll();                                          // reaches the page
        pager.computeScroll();                                          // and settles there
        CardManagementTest.idleFor(100);
    }

    @Test
    public void aPageLeftOutOfRangeIsDetachedAndTheShownPageIsVisibleToTheUser() throws Exception {
        loginWithLocation();
        open();

        // Showing tab 2 leaves tab 1 next to it and tab 0 two pages away.
        tab(2, 1);
        endScroll();
        assertTrue(fragment(2).getUserVisibleHint() && fragment(2).isMenuVisible());
        assertFalse(fragment(1).getUserVisibleHint());
        assertTrue(fragment(0).isDetached());                          // two pages away from the shown one
        // A detached fragment has no view.
        assertEquals(null, fragment(0).getView());

        tab(0, 1);                                                      // and it comes back when shown again
        endScroll();
        assertTrue(fragment(0).getUserVisibleHint());
        assertFalse(fragment(2).getUserVisibleHint());
    }

    @Test
    public void reBuyOpensTheBundleWithItsPromotionCount() throws Exception {
        loginWithLocation();
        open();

        row(tab(2, 1), 0).findViewById(R.id.adpter_used_buyBtn).performClick();
        // The bundle screen is started only after a reply, hence the wait.
        AppRule.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent promotion = shadowOf(screen).getNextStartedActivity();
        assertEquals(DataBundInfoActivity.class.getName(), promotion.getComponent().getClassName());
        // Re-buying a used promotion opens the bundle info screen with its id and a DATA_COUNT of
        // 2.
        assertEquals("DB-HK-1D-PROMO", promotion.getStringExtra("dataBundleId"));
        assertEquals(2, promotion.getIntExtra("DATA_COUNT", -1));

        // The location button on an in-use row opens the same screen for its bundle.
        row(tab(0, 1), 0).findViewById(R.id.adapter_active_locationBtn).performClick();
        AppRule.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent plain = shadowOf(screen).getNextStartedActivity();
        assertEquals("DB-JP-3D-4G", plain.getStringExtra("dataBundleId"));
        // A non-promotion bundle gets a DATA_COUNT of 0.
        assertEquals(0, plain.getIntExtra("DATA_COUNT", -1));
    }

    @Test
    public void aMainlandBundleIsNotOfferedAgainToA86User() throws Exception {
        loginWithLocation();
        // Adds an unused Mainland China bundle to the gateway before the screen opens, so the
        // unused tab has 3 rows.
        MyOrdersTest.order(app.gateway, "DB-CN-3D-4G", 0, true);
        open();

        ListView unused = tab(1, 3);
        assertEquals("Mainland China 3-day pass", text(row(unused, 2), R.id.adpter_unsue_name));
        // For this +86 user, buying the Mainland China bundle only shows the not-available toast
        // and starts no activity.
        row(unused, 2).findViewById(R.id.adpter_unsue_buyBtn).performClick();

        AppRule.waitFor(() -> screen.getString(R.string.package_is_not_available).equals(toast()));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aSeveralCountryBundleLinksToItsCoveragePage() throws Exception {
        loginWithLocation();
        // Adds an unused Asia bundle, which appears as row 2 of the unused tab.
        MyOrdersTest.order(app.gateway, "DB-AS-5D-4G", 0, true);
        open();

        View asia = row(tab(1, 3), 2);
        // The intro of a bundle that covers several countries ends with a Coverage link.
        assertEquals("Unlimited high-speed data for 5 days in Asia. Coverage", text(asia, R.id.adpter_unsue_intro));
        asia.findViewById(R.id.adpter_unsue_intro).performClick();

        // Builds the coverage screen from the intent the intro tap started.
        AreaActivity area = Robolectric.buildActivity(AreaActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) area.findViewById(R.id.recyclerview_area);
        // Five items: the "Asia" title row first, then areas, with Hong Kong at row 1 and Thailand
        // at row 4.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Asia", text(CardManagementTest.row(list, 0), R.id.operator_item_title));
        assertEquals("Hong Kong", text(CardManagementTest.row(list, 1), R.id.area_item_content));
        assertEquals("Thailand", text(CardManagementTest.row(list, 4), R.id.area_item_content));
    }

    /** Lays the list out one row high, scrolled to its last row, as a user reaching the end sees it. */
    private static void scrollToEnd(ListView list) {
        // The current row height is 0 before any layout.
        int rowHeight = list.getChildCount() > 0 ? list.getChildAt(0).getHeight() : 0;
        // The first pass, with no height known, lays out 4000 high to learn a row's height; the
        // second lays the list out one row high with the last position selected, so that row is
        // the only one shown, which is the end of the list a user would reach.
        for (int pass = 0; pass < 2; pass++) {
            list.setSelection(list.getAdapter().getCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rowHeight > 0 ? rowHeight : 4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, rowHeight > 0 ? rowHeight : 4000);
            rowHeight = list.getChildAt(0).getHeight();
        }
    }

    @Test
    public void theUnusedTabLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        loginWithLocation();
        open();
        // Reads the unused tab's private page size by reflection; this must happen before the tab
        // is first tapped so its first request already uses one bundle per page.
        Field pageSize = fragment(1).getClass().getDeclaredField("pageSize");
        pageSize.setAccessible(true);
        pageSize.setInt(fragment(1), 1);                                 // pages of one bundle

        ListView unused = tab(1, 1);
        assertEquals("Japan 3-day pass", text(row(unused, 0), R.id.adpter_unsue_name));
        scrollToEnd(unused);
        // Reaching the end fetched page 2, the Hong Kong pass.
        AppRule.waitFor(() -> bundles(unused).getCount() == 2);
        assertEquals("Hong Kong 5-day pass", text(row(unused, 1), R.id.adpter_unsue_name));
        scrollToEnd(unused);                                            // page 3 holds only the used-up promotion
        // The footer goes away once the page-3 reply is handled, with no row added.
        AppRule.waitFor(() -> unused.getFooterViewsCount() == 0);
        scrollToEnd(unused);                                            // and after it there is nothing more
        AppRule.waitFor(() -> unused.getFooterViewsCount() == 0);
        // Still 2 rows: the extra scroll fetched nothing new.
        assertEquals(2, bundles(unused).getCount());
    }

    private static void userScrolls(ListView list) {
        // Calls the list's scroll listener as if a drag had started; after a failed load-more the
        // tab needs this before reaching the end asks again.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    private void pageSize(int tab, int size) throws Exception {
        Field pageSize = fragment(tab).getClass().getDeclaredField("pageSize");
        pageSize.setAccessible(true);
        // Sets the page size for the given tab; like the inline version, it must run before that
        // tab is first tapped.
        pageSize.setInt(fragment(tab), size);
    }

    /** Scrolls to the end until the list asks for no further page. */
    private static void loadAllPages(ListView list) throws Exception {
        // Each round reaches the end and waits for the footer to go; five rounds cover more pages
        // than these tests have.
        for (int i = 0; i < 5; i++) {
            scrollToEnd(list);
            AppRule.waitFor(() -> list.getFooterViewsCount() == 0);
        }
    }

    @Test
    public void aPageWithBundlesLeftOutDoesNotEndPaging() throws Exception {
        loginWithLocation();
        MyOrdersTest.order(app.gateway, "DB-CN-3D-4G", 0, true);        // unused, after the used-up promotion
        // Reaches into the gateway's private card map and sets the second subscription of CARD1 to
        // a total of 2, so one Hong Kong 5-day pass stays unused.
        Map<?, ?> cards = ReflectionHelpers.getField(app.gateway, "cards");
        Object hongKong = ((List<?>) ReflectionHelpers.getField(cards.get(CardManagementTest.CARD1), "subs")).get(1);
        ReflectionHelpers.setField(hongKong, "total", 2);               // one of two Hong Kong passes used
        open();
        // One bundle per page on the unused tab and two per page on the used tab.
        pageSize(1, 1);
        pageSize(2, 2);

        ListView unused = tab(1, 1);
        loadAllPages(unused);                                           // page 3, the promotion, is left out
        // Japan, Hong Kong 5-day and Mainland China: the page holding only the left-out promotion
        // did not end paging.
        assertEquals(3, bundles(unused).getCount());
        assertEquals("Mainland China 3-day pass", text(row(unused, 2), R.id.adpter_unsue_name));

        ListView used = tab(2, 1);                                      // Japan is in use
        assertEquals("Hong Kong 5-day pass", text(row(used, 0), R.id.adpter_used_name));
        loadAllPages(used);                                             // and Mainland China unused
        // Hong Kong 5-day and Hong Kong 1-day, with Japan and Mainland China left out.
        assertEquals(2, bundles(used).getCount());
        assertEquals("Hong Kong 1-day pass", text(row(used, 1), R.id.adpter_used_name));
    }

    @Test
    public void aRefreshOfTheUsedTabStillLeavesOutTheBundleInUse() throws Exception {
        loginWithLocation();
        open();
        ListView used = tab(2, 1);

        SwipeRefreshLayout.OnRefreshListener refresh =
                ReflectionHelpers.getField(fragment(2).getView().findViewById(R.id.refresh_layout), "mListener");
        // Two refreshes, each allowed to finish, so a repeated reload is checked too.
        for (int i = 0; i < 2; i++) {
            refresh.onRefresh();
            CardManagementTest.idleFor(500);
            AppRule.settle();
        }

        // Still one row after refreshing: the in-use bundle is left out again.
        assertEquals(1, bundles(used).getCount());
        assertEquals("Hong Kong 1-day pass", text(row(used, 0), R.id.adpter_used_name));
    }

    @Test
    public void loadingMoreWithoutANetworkOrWithAFailedReplyCanBeTriedAgain() throws Exception {
        loginWithLocation();
        open();
        pageSize(0, 1);
        pageSize(1, 1);
        ListView inUse = tab(0, 1);
        ListView unused = tab(1, 1);
        // Keeps the current network info so it can be restored, then clears it so there is no
        // active network.
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);

        scrollToEnd(unused);
        // Without a network, reaching the end only shows the no-network toast and adds no footer.
        assertEquals(screen.getString(R.string.error_can_not_access_network), toast());
        assertEquals(0, unused.getFooterViewsCount());
        scrollToEnd(inUse);
        assertEquals(0, inUse.getFooterViewsCount());
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd(unused);                            // the layout that follows asks for nothing
        assertEquals(toasts, ShadowToast.shownToastCount());

        // With the network back, a user scroll followed by reaching the end loads page 2.
        network.setActiveNetworkInfo(online);
        userScrolls(unused);
        scrollToEnd(unused);
        AppRule.waitFor(() -> bundles(unused).getCount() == 2);

        // An unaccepted phone token makes the next page request fail.
        UserSessionManager.getInstance().getUserInfo().phoneToken = "expired";
        userScrolls(inUse);
        scrollToEnd(inUse);
        // The footer shows while the request is pending and is removed once it fails.
        assertEquals(1, inUse.getFooterViewsCount());
        AppRule.waitFor(() -> screen.getString(R.string.get_data_fail).equals(toast()));
        assertEquals(0, inUse.getFooterViewsCount());
    }

    @Test
    public void aRecycledRowShowsAndBuysItsOwnBundle() throws Exception {
        // Uses a plain activity as context and a bare ListView as parent, so the adapters are
        // tested outside MyMealActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        // One bundle has a name in the device's country and an expiry; the other has a country
        // code with no name for this device and an empty expiry.
        UserDateBundle named = bundle("DB-JP-3D-4G", LocaleUtils.getLocaleCountry(activity), "20300101120000");
        UserDateBundle unnamed = bundle("DB-HK-5D-4G", "ZZ", "");
        List<UserDateBundle> bought = new ArrayList<>();

        UsedBundleAdapter usedRows = new UsedBundleAdapter(activity, bought::add);
        usedRows.setBundles(Arrays.asList(named, unnamed));
        // Row 0's view is passed back as the recycled view for row 1.
        View recycled = usedRows.getView(1, usedRows.getView(0, null, parent), parent);
        recycled.findViewById(R.id.adpter_used_buyBtn).performClick();
        // The buy button on the recycled view reports the second bundle, not the one the view
        // first showed.
        assertEquals(Collections.singletonList(unnamed), bought);

        UnsubscribedBundleAdapter unusedRows = new UnsubscribedBundleAdapter(activity, bought::add);
        unusedRows.setBundles(Arrays.asList(named, unnamed));
        recycled = unusedRows.getView(1, unusedRows.getView(0, null, parent), parent);
        // The empty expiry shows as empty text, not row 0's stale expiry.
        assertEquals("", text(recycled, R.id.adpter_unsue_expireTime));
    }

    private static UserDateBundle bundle(String id, String country, String expireTime) {
        // The total of 2 and remaining 1 are fixed; the same DialectInfo, whose value is the id,
        // serves as both the name and the description.
        UserDateBundle bundle = new UserDateBundle();
        bundle.dataBundleId = id;
        bundle.totalAmount = 2;
        bundle.remainAmount = 1;
        DialectInfo name = new DialectInfo(new LangInfo(country));
        name.value = id;
        bundle.name = Collections.singletonList(name);
        bundle.bundleDesc = Collections.singletonList(name);
        bundle.expireTime = expireTime;
        return bundle;
    }
}
