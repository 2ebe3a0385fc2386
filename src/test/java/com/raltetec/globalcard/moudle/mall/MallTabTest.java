/*
 * Exercises the mall tab of the main screen: selecting it, choosing a page on its radio bar,
 * waiting for that page's grid of categories, and checking which country starts DataBundActivity
 * with which mcc. openTab drives this path and stores the activity in main, which page and tap
 * then read, so openTab must run before them. Another test feeds category replies straight into
 * MallCategoryFragment.handleMessage to check how two halves and a failure merge. The last test
 * removes the network before a pull to refresh.
 */
package com.raltetec.globalcard.moudle.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;
import com.raltetec.globalcard.apigw.response.QueryCategoryInfoResp;
import com.raltetec.globalcard.moudle.main.MainTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The mall tab: the hot tab and each region tab list their countries; a tap opens the country's bundle list. */
@RunWith(RobolectricTestRunner.class)
public class MallTabTest {
    @Rule public AppRule app = new AppRule();

    /**
     * Expected hot-grid names in display order, compared as a whole list so order and count both
     * matter.
     */
    private static final List<String> HOT = Arrays.asList(
            "Hong Kong", "Japan", "South Korea", "Thailand", "USA", "Mainland China");

    /**
     * Set by openTab and read by page and tap; it stays null until a test calls openTab.
     */
    private MainTabActivity main;

    /** The mall tab's page for tab index, once its grid shows the gateway's categories. */
    private GridView openTab(int index) throws Exception {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.munu_rb_mall).performClick();
        // The mall page's radio bar exists only after the mall button has been clicked, so the
        // test waits for it before clicking a child; index is the child's position on that bar.
        AppRule.waitFor(() -> main.findViewById(R.id.fg_mall_rg_navigate_bar) != null);
        ((RadioGroup) main.findViewById(R.id.fg_mall_rg_navigate_bar)).getChildAt(index).performClick();
        final Fragment page = page(index);
        // Right after the click the page may have no view yet, so the test waits for both the view
        // and a non-empty grid.
        AppRule.waitFor(() -> page.getView() != null && grid(page).getCount() > 0);
        return grid(page);
    }

    private Fragment page(int index) {
        // Finds the fragment whose class simple name is MallFragment, then its child whose
        // RGUMENTS_TAG argument equals index; the first match wins, and a child without arguments
        // would throw on getInt.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("MallFragment")) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child.getArguments().getInt("RGUMENTS_TAG") == index) {
                        return child;
                    }
                }
            }
        }
        // No matching page fails the test with the missing index in the message.
        throw new AssertionError("no mall page " + index);
    }

    private static GridView grid(Fragment page) {
        // Every mall page uses the same grid id, so one lookup serves the hot page and the region
        // pages.
        return (GridView) page.getView().findViewById(R.id.mall_hot_search_gridview);
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((SboCategoryInfo) adapter.getItem(i)).getName());
        }
        return names;
    }

    private Intent tap(GridView grid, int position) {
        grid.performItemClick(null, position, position);
        // Null when the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void hotAndRegionTabsOpenACountrysBundleList() throws Exception {
        GridView hot = openTab(0);
        // the hot category's leaf entries (single bundles) stay out of the grid
        assertEquals(HOT, names(hot.getAdapter()));
        // Position 1 in HOT is Japan, so its tap must carry mcc 440.
        Intent list = tap(hot, 1);
        assertEquals(DataBundActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("440", list.getStringExtra("mcc"));

        // the region tabs ask for their own tab's name ("Asia", "Americas"): that region's countries
        ((RadioGroup) main.findViewById(R.id.fg_mall_rg_navigate_bar)).getChildAt(1).performClick();
        final Fragment asia = page(1);
        // Only the grid count is awaited here, because page already found the fragment and grid
        // reads its view.
        AppRule.waitFor(() -> grid(asia).getCount() > 0);
        assertEquals(Arrays.asList("Hong Kong", "Mainland China", "Japan", "South Korea", "Thailand"),
                names(grid(asia).getAdapter()));
        ((RadioGroup) main.findViewById(R.id.fg_mall_rg_navigate_bar)).getChildAt(3).performClick();
        final Fragment americas = page(3);
        AppRule.waitFor(() -> grid(americas).getCount() > 0);
        assertEquals(Arrays.asList("USA"), names(grid(americas).getAdapter()));
        // The single Americas row sends mcc 310.
        assertEquals("310", tap(grid(americas), 0).getStringExtra("mcc"));
    }

    /** A category reply of the merging grid: one half (arg1 1000 or 1001) holding one category. */
    private static Message half(int arg1, String objectId) {
        // Only objectId is set, so the merge test compares ids rather than names.
        SboCategoryInfo category = new SboCategoryInfo();
        category.objectId = objectId;
        QueryCategoryInfoResp resp = new QueryCategoryInfoResp();
        resp.categoryInfoList = new ArrayList<>(Arrays.asList(category));
        // The message is passed straight to handleMessage, so no Handler target is needed; arg1
        // tells which half it is and obj carries the response.
        return Message.obtain(null, 1879048193, arg1, 0, resp);
    }

    @Test
    public void mergedGridAfterAFailedRoundListsEachCategoryOnce() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MallCategoryFragment fragment = new MallCategoryFragment();
        // commitNow attaches the fragment at once, so its view and grid exist before the messages
        // arrive.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppRule.settle();
        // a first half, the failure, then a whole new round
        fragment.handleMessage(half(1000, "C-HK"));
        // A message with only a what and no reply object stands for the failure; if the C-HK
        // received before it were kept, the final grid would list C-HK twice.
        fragment.handleMessage(Message.obtain(null, 1879048194));
        fragment.handleMessage(half(1000, "C-HK"));
        fragment.handleMessage(half(1001, "C-JP"));
        // The grid is read straight from the adapter after the last message, with no wait.
        ListAdapter grid = ((GridView) fragment.getView().findViewById(R.id.mall_hot_search_gridview)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((SboCategoryInfo) grid.getItem(i)).objectId);
        }
        assertEquals(Arrays.asList("C-HK", "C-JP"), ids);
    }

    @Test
    public void pullToRefreshOfflineSaysSo() throws Exception {
        openTab(0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity check finds no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((SwipeRefreshLayout.OnRefreshListener) page(0)).onRefresh();
        // The expected text comes from the string resource, so the check holds in any locale.
        assertEquals(main.getString(R.string.error_can_not_access_network), ShadowToast.getTextOfLatestToast());
    }
}
