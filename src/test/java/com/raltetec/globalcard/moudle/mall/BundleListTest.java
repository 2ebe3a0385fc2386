/*
 * Checks the two bundle lists in Robolectric: the country list, opened by a mobile country code,
 * and the marketing list, opened by a banner's category id. It checks which bundles each list
 * shows, in what order, and what extras a tap sends to the detail screen. Every test builds the
 * activity, waits in loaded until the gateway reply has set the list's empty view, reads rows
 * through the adapter with ids, and taps through tap, which also asserts that the started screen
 * is DataBundInfoActivity.
 */
package com.raltetec.globalcard.moudle.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.moudle.getonline.activity.DataBundInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bundle list of a country and the marketing list of a banner open a bundle's detail. */
@RunWith(RobolectricTestRunner.class)
public class BundleListTest {
    /**
     * As a JUnit rule, a new AppRule wraps each test of this class.
     */
    @Rule public AppRule app = new AppRule();

    /** The list once the gateway has answered; the answer shows either rows or the empty notice. */
    private static ListView loaded(final Activity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.lv_data_bund);
        // The empty view is the readiness signal because a count of zero is a valid answer, as in
        // regionWithoutBundlesShowsEmptyNotice; waiting for a non-zero count would never end for a
        // region without bundles.
        AppRule.waitFor(() -> list.getEmptyView() != null);
        return list;
    }

    private static List<String> ids(ListView list) {
        // Ids are read in adapter order, so the assertions check ordering as well as contents;
        // every item is cast to DataBundle, so another item type fails with ClassCastException.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((DataBundle) list.getAdapter().getItem(i)).id);
        }
        return ids;
    }

    private static Intent tap(Activity activity, ListView list, int position) {
        // The click passes a null view, so the screen's handler must work from the position alone.
        list.performItemClick(null, position, position);
        // The next started activity is taken off the shadow's queue, so each start can be read
        // only once; if nothing was started it is null and getComponent below fails the test with
        // a NullPointerException.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataBundInfoActivity.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    @Test
    public void countryListOpensBundleDetail() throws Exception {
        // The intent is built by DataBundActivity.createIntent with a throwaway plain Activity as
        // context, so the extras are those a real caller sends; setup runs create, start and
        // resume.
        Activity activity = Robolectric.buildActivity(DataBundActivity.class,
                DataBundActivity.createIntent(Robolectric.buildActivity(Activity.class).get(), "440")).setup().get();
        ListView list = loaded(activity);
        assertEquals("Japan", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // bundles on sale that cover Japan, by priority
        assertEquals(Arrays.asList("DB-JP-7D-4G", "DB-JP-3D-4G", "DB-AS-5D-4G"), ids(list));
        // Position 1 is the second row, DB-JP-3D-4G, so a handler that always sent row 0 would
        // fail here.
        Intent detail = tap(activity, list, 1);
        assertEquals("DB-JP-3D-4G", ((DataBundle) detail.getParcelableExtra("DATA_BUNDLE")).id);
        assertEquals("440", detail.getStringExtra("DATA_MCC"));
        // For a non-banner tap both flag extras are present as empty strings; getStringExtra
        // returns null for an absent key, so a missing extra would fail these checks.
        assertEquals("", detail.getStringExtra("CHINAMCCCODE"));
        assertEquals("", detail.getStringExtra("ISFROMBANNER"));
    }

    @Test
    public void marketingListOpensDetailAsBannerPurchase() throws Exception {
        // The banner path sends only an objectId extra, a category id, and no country code.
        Activity activity = Robolectric.buildActivity(MarketActivity.class,
                new Intent().putExtra("objectId", "C-CN")).setup().get();
        ListView list = loaded(activity);
        assertEquals(Arrays.asList("DB-CN-3D-4G"), ids(list));
        Intent detail = tap(activity, list, 0);
        assertEquals("DB-CN-3D-4G", ((DataBundle) detail.getParcelableExtra("DATA_BUNDLE")).id);
        assertEquals("isFromBanner", detail.getStringExtra("ISFROMBANNER"));
        // a bundle for mainland China networks carries the China rule code to the detail
        assertEquals("460", detail.getStringExtra("CHINAMCCCODE"));
    }

    @Test
    public void recycledRowShowsNoTextOfThePreviousBundle() throws Exception {
        // These lists are built from raw extras, mcc and objectId, instead of createIntent.
        ListView[] lists = {
                loaded(Robolectric.buildActivity(DataBundActivity.class, new Intent().putExtra("mcc", "440")).setup().get()),
                loaded(Robolectric.buildActivity(MarketActivity.class, new Intent().putExtra("objectId", "C-JP")).setup().get())};
        // Row i holds the name and description view ids of list i's row layout, which differ
        // between the two adapters.
        int[][] texts = {{R.id.tv_item_name, R.id.tv_item_desc}, {R.id.item_marketing_name, R.id.item_marketing_area}};
        for (int i = 0; i < lists.length; i++) {
            // the second bundle has no name or description in English
            DataBundle second = (DataBundle) lists[i].getAdapter().getItem(1);
            // removeIf changes the adapter's own DataBundle in place, so the next getView sees a
            // bundle with no US-language text.
            second.name.removeIf(text -> "US".equals(text.langInfo.country));
            second.desc.removeIf(text -> "US".equals(text.langInfo.country));
            // Row 0 is drawn first and passed back as convertView for position 1, which forces
            // reuse; the assertions pass only if every text field is written even when no matching
            // translation exists.
            View row = lists[i].getAdapter().getView(1, lists[i].getAdapter().getView(0, null, lists[i]), lists[i]);
            assertEquals("", ((TextView) row.findViewById(texts[i][0])).getText().toString());
            assertEquals("", ((TextView) row.findViewById(texts[i][1])).getText().toString());
        }
    }

    @Test
    public void regionWithoutBundlesShowsEmptyNotice() throws Exception {
        // Code 466 yields no bundles, the case that loaded's empty-view wait exists for.
        Activity activity = Robolectric.buildActivity(DataBundActivity.class,
                DataBundActivity.createIntent(Robolectric.buildActivity(Activity.class).get(), "466")).setup().get();
        ListView list = loaded(activity);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_data).getVisibility());
        // With zero rows and no tap, no detail activity is queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
