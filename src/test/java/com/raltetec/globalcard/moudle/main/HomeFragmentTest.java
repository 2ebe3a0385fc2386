/*
 * Tests the home fragment inside MainTabActivity, started through OnlineTabTest.startMain: the
 * banner, the hot-category list and the country grid are filled from the gateway's category tree,
 * and taps on them start activities or switch tabs. Most tests wait in startHome until all three
 * views have content, then take started intents from the activity's shadow one at a time. Other
 * tests rewrite the gateway's category reply with an OkHttp interceptor, cut the network, or stop
 * the activity to check the banner's scroll handler. The last tests drive the three adapters
 * directly with hand-built SboCategoryInfo items.
 */
package com.raltetec.globalcard.moudle.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;
import com.raltetec.globalcard.moudle.main.adapter.BannerPagerAdapter;
import com.raltetec.globalcard.moudle.main.adapter.FCategoryInfoAdapter;
import com.raltetec.globalcard.moudle.main.adapter.SboCategoryListAdapter;
import com.raltetec.globalcard.moudle.getonline.activity.DataBundInfoActivity;
import com.raltetec.globalcard.moudle.mall.DataBundActivity;
import com.raltetec.globalcard.moudle.mall.MarketActivity;
import com.raltetec.globalcard.moudle.getonline.activity.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The home tab: the banner and the hot categories from the gateway's catalogue, and where each tap leads. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public AppRule app = new AppRule();

    /** Starts the main screen and waits until the banner and the hot categories are laid out. */
    private static MainTabActivity startHome() throws Exception {
        MainTabActivity a = OnlineTabTest.startMain();
        AppRule.waitFor(() -> ((ViewGroup) a.findViewById(R.id.home_ll_banner_points)).getChildCount() > 0
                && ((AdapterView<?>) a.findViewById(R.id.home_gridview)).getCount() > 0
                && ((AdapterView<?>) a.findViewById(R.id.home_listview)).getCount() > 0);
        // Idles the main looper another 100 ms so the rows exist as child views, which names
        // reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return a;
    }

    /**
     * Reads laid-out child rows, not the adapter, so only rows that have been laid out are
     * counted.
     */
    private static List<String> names(MainTabActivity a, int list, int name) {
        AdapterView<?> view = (AdapterView<?>) a.findViewById(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            names.add(((TextView) view.getChildAt(i).findViewById(name)).getText().toString());
        }
        return names;
    }

    private static String next(MainTabActivity a, String extra) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Keeps only the simple class name and appends one extra, e.g. "DataBundActivity 440".
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + intent.getExtras().get(extra);
    }

    private static boolean tab(MainTabActivity a, int radio) {
        return ((RadioButton) a.findViewById(radio)).isChecked();
    }

    /**
     * Builds a description value tied to one country's language.
     */
    static DialectInfo dialect(String country, String value) {
        DialectInfo dialect = new DialectInfo(new LangInfo(country));
        dialect.value = value;
        return dialect;
    }

    private static SboCategoryInfo category(String desc, DialectInfo descInfo) {
        SboCategoryInfo category = new SboCategoryInfo();
        category.desc = desc;
        // A null descInfo leaves the category with no description list at all, not an empty one.
        category.descInfo = descInfo == null ? null : Arrays.asList(descInfo);
        return category;
    }

    @Test
    public void showsBannerAndHotCategories() throws Exception {
        MainTabActivity a = startHome();
        // Seed: the English home page has three banners; the hot category has 6 countries and 2 bundles.
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.home_ll_banner_points)).getChildCount());
        assertEquals(Arrays.asList("Japan 7-day pass", "Asia 5-day pass"),
                names(a, R.id.home_listview, R.id.item_en_name_tv));
        assertEquals(Arrays.asList("Hong Kong", "Japan", "South Korea", "Thailand", "USA", "Mainland China"),
                names(a, R.id.home_gridview, R.id.item_categoryinfo_tv_name));
        assertEquals(View.GONE, a.findViewById(R.id.rl_no_data).getVisibility());
    }

    @Test
    public void tapsOpenTheirScreens() throws Exception {
        MainTabActivity a = startHome();
        // Banners: a short desc names a category, a long one a bundle, none leads to the shop tab.
        ViewPager banner = (ViewPager) a.findViewById(R.id.home_viewpager_banner);
        HashSet<String> opened = new HashSet<>();
        // A banner tap that selects the shop tab is recorded and undone by returning home; any
        // other tap is read from its started intent, using the extra its target takes.
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (tab(a, R.id.munu_rb_mall)) {
                opened.add("shop tab");
                OnlineTabTest.selectTab(a, R.id.munu_rb_home);
            } else {
                Intent intent = shadowOf(a).getNextStartedActivity();
                opened.add(intent.getComponent().getClassName() + " "
                        + intent.getStringExtra(MarketActivity.class.getName().equals(intent.getComponent().getClassName()) ? "objectId" : "dataBundleId"));
            }
        }
        // A set is compared, so the order of the banner pages does not matter.
        assertEquals(new HashSet<>(Arrays.asList("shop tab", MarketActivity.class.getName() + " C-JP",
                DataBundInfoActivity.class.getName() + " DB-HK-5D-4G")), opened);

        AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.home_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent row = shadowOf(a).getNextStartedActivity();
        assertEquals("Japan 7-day pass", row.getStringExtra("name"));
        // the row names a bundle, not a country: its list holds the bundles of that name
        final ListView bundles = (ListView) Robolectric.buildActivity(DataBundActivity.class, row).setup().get()
                .findViewById(R.id.lv_data_bund);
        // The list opened by name holds only the bundle of that name: one row, DB-JP-7D-4G.
        AppRule.waitFor(() -> bundles.getAdapter().getCount() > 0);
        assertEquals(1, bundles.getAdapter().getCount());
        assertEquals("DB-JP-7D-4G", ((DataBundle) bundles.getAdapter().getItem(0)).id);
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.home_gridview);
        // Grid cell 1 is Japan, which opens the list for mcc 440.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("DataBundActivity 440", next(a, "mcc"));
        a.findViewById(R.id.fg_home_left_goods_instructions).performClick();
        // FROM tells the two instruction buttons apart: 1 for goods, 2 for binding a card.
        assertEquals("DescriptionActivity 1", next(a, "FROM"));
        a.findViewById(R.id.fg_home_left_bind_card_instructions).performClick();
        assertEquals("DescriptionActivity 2", next(a, "FROM"));
        a.findViewById(R.id.fragment_home_rl_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // More switches to the shop tab in place and starts nothing.
        a.findViewById(R.id.home_more).performClick();
        assertTrue(tab(a, R.id.munu_rb_mall));
        OnlineTabTest.selectTab(a, R.id.munu_rb_home);
        // A guest's "Bind card" leads to the bind page of tab 1.
        a.findViewById(R.id.home_bind_card).performClick();
        assertTrue(tab(a, R.id.munu_rb_internet));
    }

    @Test
    public void categoriesWithoutChildListOrEnglishHomePageShowNothing() throws Exception {
        // the gateway's category replies: no child lists, and no English home page
        Object sender = ReflectionHelpers.getField(ApiClient.getInstance(), "client");
        // The sender's OkHttpClient is swapped by reflection for a copy with an interceptor, so
        // only handleCategoryInfo replies are changed.
        OkHttpClient http = ReflectionHelpers.getField(sender, "client");
        ReflectionHelpers.setField(sender, "client", http.newBuilder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            if (!chain.request().url().encodedPath().contains("handleCategoryInfo")) {
                return response;
            }
            // The body can be read only once, so the reply is rebuilt with a new body of the same
            // content type.
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            JsonArray categories = new JsonArray();
            for (JsonElement category : reply.getAsJsonArray("categoryInfoList")) {
                // Each category loses its child list, and the category whose name equals the
                // literal below is dropped.
                category.getAsJsonObject().remove("categoryInfoList");
                if (!"新首页英文".equals(category.getAsJsonObject().get("name").getAsString())) {
                    categories.add(category);
                }
            }
            reply.add("categoryInfoList", categories);
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), reply.toString())).build();
        }).build());
        MainTabActivity a = OnlineTabTest.startMain();
        AppRule.settle();
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.home_ll_banner_points)).getChildCount());
        // With no child lists and no such category, no banner dots and no grid cells appear.
        assertEquals(0, ((AdapterView<?>) a.findViewById(R.id.home_gridview)).getCount());
    }

    @Test
    public void offlineRefreshShowsNetworkError() throws Exception {
        MainTabActivity a = startHome();
        ConnectivityManager connectivity = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the refresh report that there is no network; the fragment is
        // taken from the static fragmentCache under "home" and refreshed directly.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((HomeFragment) MainTabActivity.fragmentCache.get("home")).onRefresh();
        assertEquals(a.getString(R.string.error_can_not_access_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerScrollEndsWithTheScreen() throws Exception {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        AppRule.waitFor(() -> ((ViewGroup) main.get().findViewById(R.id.home_ll_banner_points)).getChildCount() > 0);
        Handler scroll = ReflectionHelpers.getField(MainTabActivity.fragmentCache.get("home"), "handler");
        // The fragment's handler keeps message 9 queued for banner scrolling while the screen is
        // up; destroying the screen must remove it.
        assertTrue(scroll.hasMessages(9));
        main.pause().stop().destroy();
        assertFalse(scroll.hasMessages(9));
    }

    @Test
    public void bannerKeepsAListPassedAgain() {
        BannerPagerAdapter adapter = new BannerPagerAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        List<SboCategoryInfo> banners = new ArrayList<>(Arrays.asList(new SboCategoryInfo(), new SboCategoryInfo()));
        adapter.setCategories(banners);
        // Passing the same list a second time must not double or clear it, and the pager reports
        // Integer.MAX_VALUE pages whatever the list's size.
        adapter.setCategories(banners);
        assertEquals(2, banners.size());
        assertEquals(Integer.MAX_VALUE, adapter.getCount());
    }

    @Test
    public void recycledListRowsShowTheirOwnCategory() {
        // Outside the US locale the rows show the description split in three.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A China-locale context makes the adapter choose the CN description.
        Configuration chinese = new Configuration(activity.getResources().getConfiguration());
        chinese.setLocale(Locale.CHINA);
        SboCategoryListAdapter adapter = new SboCategoryListAdapter(activity.createConfigurationContext(chinese));
        // A desc of "1" shows the offer icon; "0" or null hide it.
        adapter.setCategories(Arrays.asList(category("1", dialect("CN", "日本7天")),
                category(null, null), category("0", dialect("CN", "5"))));
        ListView parent = new ListView(activity);
        View row = adapter.getView(0, null, parent);
        View offer = row.findViewById(R.id.item_iv_offer);
        assertEquals(View.VISIBLE, offer.getVisibility());
        // no offer and no description for this locale
        assertSame(row, adapter.getView(1, row, parent));
        // The same row comes back when it is passed as convertView, so the offer icon must be
        // reset and not left from row 0.
        assertEquals(View.GONE, offer.getVisibility());
        // a description of one digit
        adapter.getView(2, row, parent);
        // A one-character description leaves the first part empty and goes into the second.
        assertEquals("", ((TextView) row.findViewById(R.id.item_tv_desc1)).getText().toString());
        assertEquals("5", ((TextView) row.findViewById(R.id.item_tv_desc2)).getText().toString());
    }

    @Test
    public void lateOfferImageSkipsARecycledRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FCategoryInfoAdapter adapter = new FCategoryInfoAdapter(activity);
        SboCategoryInfo offer = category("1", null);
        // filepath names a drawable resource, so the image comes from the app's own resources.
        offer.filepath = "drawable://" + R.drawable.bg_default;
        SboCategoryInfo other = category("1", null);
        other.filepath = "drawable://" + R.drawable.icon_special_offer_h;
        adapter.setCategories(Arrays.asList(offer, category("0", null), other));
        ListView parent = new ListView(activity);
        View row = adapter.getView(0, null, parent);
        // Row 0, an offer, is reused for row 1, which has none, so the same ImageView now shows
        // the plain icon.
        adapter.getView(1, row, parent);
        ImageView icon = (ImageView) row.findViewById(R.id.item_categoryinfo_iv_icon);
        Drawable plain = icon.getDrawable();
        // Another offer row shows when such images have come.
        ImageView kept = (ImageView) adapter.getView(2, null, parent).findViewById(R.id.item_categoryinfo_iv_icon);
        // A fresh view for row 2 signals when offer images have arrived.
        Drawable loading = kept.getDrawable();
        AppRule.waitFor(() -> kept.getDrawable() != loading);
        // The sleep and idle give a late image meant for row 0 time to land; the reused icon must
        // still hold the plain drawable.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(plain, icon.getDrawable());
    }
}
