/*
 * Exercises the search screen: typing a region and pressing Enter asks the gateway, and once it
 * answers the screen starts DataBundActivity with the region's mcc and the bundles found. Every
 * entry is also stored as '|'-ended text under hisstory_search and shown as tags, which can be
 * tapped to run the search again or cleared after a confirm dialog. A fresh SearchActivity is
 * built before each test. bundleList must be called after each successful search to consume its
 * intent, or a later wait would see the old one.
 */
package com.raltetec.globalcard.moudle.getonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.common.views.tagview.TagView;
import com.raltetec.globalcard.moudle.getonline.activity.SearchActivity;
import com.raltetec.globalcard.moudle.mall.DataBundActivity;
import com.raltetec.globalcard.util.LocalPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search by region: the bundles found open in the bundle list; history tags re-run or are cleared. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule public AppRule app = new AppRule();

    /**
     * Rebuilt in open before every test.
     */
    private SearchActivity search;

    @Before
    public void open() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private void type(String text) {
        EditText field = (EditText) search.findViewById(R.id.search_et_suarch);
        field.setText(text);
        // The search runs when Enter is dispatched after the text is set.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The bundle list the search opened, once the gateway has answered. */
    private Intent bundleList() throws Exception {
        // peek waits without consuming; getNextStartedActivity then takes the intent, so each
        // search's intent is read exactly once.
        AppRule.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent list = shadowOf(search).getNextStartedActivity();
        assertEquals(DataBundActivity.class.getName(), list.getComponent().getClassName());
        return list;
    }

    private static List<String> ids(Intent list) {
        List<String> ids = new ArrayList<>();
        // The bundles travel as a parcelable list under "bundles"; the ids keep the order the
        // screen sent.
        for (DataBundle bundle : list.<DataBundle>getParcelableArrayListExtra("bundles")) {
            ids.add(bundle.id);
        }
        return ids;
    }

    private String history() {
        return LocalPrefs.Store.getString(search, "hisstory_search");
    }

    private List<String> tags() throws Exception {
        // An always-true condition is used only to let queued work run, so the tag view is rebuilt
        // before it is read.
        AppRule.waitFor(() -> true);
        TagView tags = (TagView) search.findViewById(R.id.tagview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            texts.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void regionSearchOpensItsBundlesAndHistoryTagsRerunIt() throws Exception {
        type("Japan");
        Intent list = bundleList();
        assertEquals("440", list.getStringExtra("mcc"));
        // Japan's search returns both Japan bundles plus an Asia one, in that order.
        assertEquals(Arrays.asList("DB-JP-7D-4G", "DB-JP-3D-4G", "DB-AS-5D-4G"), ids(list));
        type("Hong Kong");
        assertEquals("454", bundleList().getStringExtra("mcc"));
        // Tags show the newest search first.
        assertEquals(Arrays.asList("Hong Kong", "Japan"), tags());

        ((TagView) search.findViewById(R.id.tagview)).getChildAt(1).performClick();
        // Child 1 is the older tag, Japan, so the tap reruns that search and opens mcc 440.
        assertEquals("440", bundleList().getStringExtra("mcc"));
        // searching an entry again moves it to the front instead of adding it twice
        type("Japan");
        bundleList();
        // Each entry ends with '|' and the newest comes first: after Japan, Hong Kong and then
        // Japan again, the history reads "Japan|Hong Kong|".
        assertEquals("Japan|Hong Kong|", history());
    }

    @Test
    public void englishNameFindsItsRegionAndUnknownRegionIsReported() throws Exception {
        // "United Kingdom" is searched and kept as "UK", the array's name for 234
        type("United Kingdom");
        assertEquals("234", bundleList().getStringExtra("mcc"));
        type("Atlantis");
        // An unknown region only shows a toast and starts nothing, yet it is still recorded, so
        // the tags become Atlantis then UK.
        assertEquals(search.getString(R.string.find_area_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(Arrays.asList("Atlantis", "UK"), tags());
    }

    @Test
    public void inputRules() throws Exception {
        // Input holding the history's own '|' separator is not stored.
        type("Japan|Korea");
        assertEquals("", history());
        // Blank input is not stored either.
        type("   ");
        assertEquals("", history());
        // Text past 20 characters is cut to its first 20 plus "...": the 26 letters become
        // "Abcdefghijklmnopqrst...".
        type("Abcdefghijklmnopqrstuvwxyz");
        assertEquals("Abcdefghijklmnopqrst...|", history());
    }

    @Test
    public void clearHistoryAsksFirst() throws Exception {
        type("Atlantis");
        assertEquals(1, tags().size());
        // Nothing is removed yet; the clear waits for the dialog.
        search.findViewById(R.id.search_rl_delete_record).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(search.getString(R.string.clear_history),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Confirming empties both the tag view and the stored history.
        assertEquals(0, tags().size());
        assertEquals("", history());
    }

    @Test
    public void categoryGridOpensBundleList() throws Exception {
        final GridView grid = (GridView) search.findViewById(R.id.search_gridview);
        // an empty cache asks the gateway, whose countries then fill the grid
        AppRule.waitFor(() -> grid.getAdapter().getCount() == 6);
        // Cell 2 opens the list for mcc 450; the search stays open after it, and only the cancel
        // control finishes it.
        grid.performItemClick(null, 2, 2);
        Intent list = shadowOf(search).getNextStartedActivity();
        assertEquals("450", list.getStringExtra("mcc"));
        assertTrue(!search.isFinishing());
        search.findViewById(R.id.tv_search_cancle).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void chinaBundlesKeepTheirCardPoolOnTheWayToTheList() throws Exception {
        type("China");
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back copies what a real delivery does, so
        // anything that survives only in the in-memory intent is lost.
        bundleList().writeToParcel(parcel, 0);          // as the system hands it to the list
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Without this loader the DataBundle extras could not be unparcelled.
        delivered.setExtrasClassLoader(DataBundle.class.getClassLoader());
        Activity list = Robolectric.buildActivity(DataBundActivity.class, delivered).setup().get();
        ((ListView) list.findViewById(R.id.lv_data_bund)).performItemClick(null, 0, 0);
        // The China mcc still reaches the bundle tap after the parcel round trip.
        assertEquals("460", shadowOf(list).getNextStartedActivity().getStringExtra("CHINAMCCCODE"));
    }
}
