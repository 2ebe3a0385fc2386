/*
 * Checks the first-run guide: a four-page ViewPager whose last page alone shows the start button
 * and the currency rows, currency rows that write the choice into UserSessionManager, and a start
 * button that opens MainTabActivity and finishes the guide. The second test runs under a Chinese
 * locale qualifier to show which box is ticked when nothing is saved, then builds a new screen to
 * show that a saved choice wins.
 */
package com.raltetec.globalcard.moudle.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.moudle.guide.activity.StartActivity;
import com.raltetec.globalcard.moudle.main.MainTabActivity;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * The three currency boxes act as one group, so exactly one is expected to be checked.
     */
    private static boolean checked(StartActivity start, int id) {
        return ((CheckBox) start.findViewById(id)).isChecked();
    }

    // The job: four guide pages, the start button and currency rows on the last one only, a currency
    // picked there becomes the app's currency, and start opens the main tabs in place of the guide.
    @Test
    public void guidePagesThenCurrencyChoiceThenStartOpensMainTabs() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = (ViewPager) start.findViewById(R.id.introduction_viewpager);
        View go = start.findViewById(R.id.tv_start_go);
        View currencies = start.findViewById(R.id.ll_setting_languase);

        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, go.getVisibility());
        // Index 3 is the last of four pages.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, go.getVisibility());
        assertEquals(View.VISIBLE, currencies.getVisibility());
        // Going back to page 2 hides the button again, so its visibility follows the current page
        // rather than being set once.
        pager.setCurrentItem(2);
        assertEquals(View.GONE, go.getVisibility());
        pager.setCurrentItem(3);

        // Tapping the row makes the choice and clears the other two boxes.
        start.findViewById(R.id.rl_hkdollar).performClick();
        assertTrue(checked(start, R.id.cb_choose_hkdollar));
        assertFalse(checked(start, R.id.cb_choose_rmb) || checked(start, R.id.cb_choose_dollars));
        assertEquals("hkdollar", UserSessionManager.getInstance().getString("USER_SELECTED_CURRENCY"));
        // The saved key hkdollar is what LocaleUtils turns into the numeric currency code 344.
        assertEquals(344, LocaleUtils.getCurrencyNumeric(start));

        go.performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // Start also finishes the guide.
        assertTrue(start.isFinishing());
    }

    // With nothing saved the locale ticks its currency; a saved choice wins over the locale
    @Test
    @Config(qualifiers = "zh-rCN")
    public void currencyDefaultsToTheLocaleUntilOneIsSaved() {
        // Under zh-rCN with nothing saved, the RMB box is ticked.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(checked(start, R.id.cb_choose_rmb));
        assertFalse(checked(start, R.id.cb_choose_dollars));

        UserSessionManager.getInstance().putString("USER_SELECTED_CURRENCY", "dollars");
        // A new screen is built because the saved choice is checked on a fresh setup, not on the
        // running one.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(checked(start, R.id.cb_choose_dollars));
        assertFalse(checked(start, R.id.cb_choose_rmb));
    }
}
