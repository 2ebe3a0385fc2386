/*
 * Exercises the country picker: how login opens it for a result, how it loads hot and all
 * countries from the gateway after a delay, how the search box and side bar act on the list, and
 * what the result intent carries, a dialling code or a country name depending on the isShowCCCode
 * extra. The helpers reach the StickyListHeadersListView and its CountryCodeAdapter, whose rows
 * put the hot countries ahead of the sorted full list.
 */
package com.raltetec.globalcard.moudle.account;

import static com.raltetec.globalcard.moudle.account.LoginActivityTest.idle;
import static com.raltetec.globalcard.moudle.account.LoginActivityTest.text;
import static com.raltetec.globalcard.moudle.account.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.common.views.SideBar;
import com.raltetec.globalcard.moudle.setting.adapter.CountryCodeAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeActivityTest {

    @Rule
    public AppRule app = new AppRule();

    private static StickyListHeadersListView list(CountryCodeActivity picker) {
        return (StickyListHeadersListView) picker.findViewById(R.id.lv_data);
    }

    private static CountryCodeAdapter adapter(CountryCodeActivity picker) {
        return (CountryCodeAdapter) list(picker).getAdapter();
    }

    /** Waits out the 300 ms delay, the gateway's list and the sort that follows it. */
    private static void loaded(CountryCodeActivity picker) throws Exception {
        idle(300);
        // The list counts as ready only when the first country has pinyin set and is Australia,
        // which shows the sort has run, not just that the raw list arrived.
        AppRule.waitFor(() -> adapter(picker).getCount() > 0 && adapter(picker).getCountries().get(0).pinyin != null
                && "Australia".equals(adapter(picker).getCountries().get(0).name));
    }

    private static void click(CountryCodeActivity picker, int position) {
        // Clicks go through the wrapped plain ListView so its item click listener fires; the row
        // view is built by its adapter for that position.
        ListView rows = list(picker).getWrappedList();
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    // The job: from login the picker loads hot and all countries sorted, the search narrows them,
    // a side-bar letter jumps to its section, and the picked code comes back to the login screen
    @Test
    public void picksACountryCodeForLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.pick_code_tv).performClick();
        // Login opens the picker for a result, and the recorded request intent is reused to build
        // the picker.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // 1001 is the request code login expects when the result comes back.
        assertEquals(1001, request.requestCode);
        CountryCodeActivity picker = Robolectric.buildActivity(CountryCodeActivity.class, request.intent).setup().get();
        loaded(picker);
        // 16 rows: 5 hot countries followed by 11 in the full list, with Hong Kong first among the
        // hot ones.
        assertEquals(5 + 11, adapter(picker).getCount());
        assertEquals("Hong Kong", adapter(picker).getCountryName(0));

        SideBar side = (SideBar) picker.findViewById(R.id.sidebar_alpha);
        // Each letter slot is height / LETTERS.length tall, so slot 5 spans 5 to 6 of those; 5.5
        // puts the touch at its centre.
        float y = 5.5f * side.getHeight() / SideBar.LETTERS.length; // "F"
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough for the side bar to pick a letter and scroll the list.
        side.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle(100);
        // After 100 ms of looper time the first visible row is the first country under that
        // letter.
        assertEquals("France", adapter(picker).getCountryName(list(picker).getFirstVisiblePosition()));

        type(picker, R.id.search_et, "jap");
        assertEquals(2, adapter(picker).getCount());
        type(picker, R.id.search_et, "a");           // a shorter keyword searches all again
        // Going from "jap" to "a" widens the match to 13 rows instead of filtering the previous
        // two.
        assertEquals(13, adapter(picker).getCount());
        type(picker, R.id.search_et, "");
        // Clearing the box brings back all 16 rows.
        assertEquals(16, adapter(picker).getCount());
        type(picker, R.id.search_et, "japan");
        click(picker, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("+81", picked.getStringExtra("cc"));

        // Feeding the result back into login shows the picked code in its country-code field.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, picked);
        assertEquals("+81", text(login, R.id.pick_code_tv));
    }

    // Opened for a country name (the address screen), a pick returns the name instead of the code
    @Test
    public void returnsTheNameWhenCodesAreNotShown() throws Exception {
        CountryCodeActivity picker = Robolectric.buildActivity(CountryCodeActivity.class,
                new Intent().putExtra("isShowCCCode", false)).setup().get();
        loaded(picker);
        // Position 5 is the first row after the five hot countries, Australia once sorted, as
        // loaded() requires.
        click(picker, 5);
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("Australia", picked.getStringExtra("name"));
        // In this mode only "name" is returned and "cc" is absent.
        assertEquals(null, picked.getStringExtra("cc"));
    }

    // Without the gateway the list stays empty and the retry row shows; tapping it loads the list
    @Test
    public void failedLoadOffersRetry() throws Exception {
        // The real gateway address is kept so the retry can use it.
        String gateway = System.getProperty("apigw.url");
        // A loopback port with no gateway behind it makes the load fail.
        System.setProperty("apigw.url", "http://127.0.0.1:1");
        CountryCodeActivity picker = Robolectric.buildActivity(CountryCodeActivity.class).setup().get();
        idle(300);
        View retry = picker.findViewById(R.id.rl_error);
        AppRule.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(0, adapter(picker).getCount());

        // The address is restored before the tap, so the retry reaches the gateway.
        System.setProperty("apigw.url", gateway);
        retry.performClick();
        // The retry row hides at once, before the list arrives.
        assertEquals(View.GONE, retry.getVisibility());
        loaded(picker);
    }
}
