/*
 * Opens each page reached from the settings tab under Robolectric and checks what it shows and
 * which intent each tap starts. Navigation is read back from the shadow activity's queue of
 * started intents, either as a class name through started or as the full Intent. Pages that load
 * data, such as the operator list and the product video, are awaited with AppRule against its
 * gateway stub. The about tests seed the version key in UserSessionManager before the activity is
 * created. The currency test shows a choice made on one CurrencySelectionActivity carrying over
 * into a freshly built one.
 */
package com.raltetec.globalcard.moudle.setting;

import static com.raltetec.globalcard.moudle.setting.CardManagementTest.text;
import static com.raltetec.globalcard.moudle.setting.CardManagementTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.State;
import com.raltetec.globalcard.apigw.response.QueryCarrierResp;
import com.raltetec.globalcard.bus.MessageBus;
import com.raltetec.globalcard.moudle.main.DescriptionActivity;
import com.raltetec.globalcard.moudle.setting.activity.AboutActivity;
import com.raltetec.globalcard.moudle.setting.activity.CurrencySelectionActivity;
import com.raltetec.globalcard.moudle.setting.activity.CustomerServerActivity;
import com.raltetec.globalcard.moudle.setting.activity.InconstructionActivity;
import com.raltetec.globalcard.moudle.setting.activity.OperatorsActivity;
import com.raltetec.globalcard.moudle.setting.activity.PrivacyActivity;
import com.raltetec.globalcard.moudle.setting.activity.ProductIntroduceActivity;
import com.raltetec.globalcard.moudle.setting.activity.SettingActivity;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import cn.jzvd.JZVideoPlayerStandard;

/** The my-tab pages: operators, customer service, about, privacy, product introduction, settings and currency. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {
    /**
     * Provides app.gateway, which the video failure test stops partway through.
     */
    @Rule
    public AppRule app = new AppRule();

    /**
     * Pops the next started intent, so each call uses one up. If nothing was started,
     * getNextStartedActivity returns null and getComponent throws a NullPointerException.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void operatorsAreListedByRegionWithCountriesInOrder() throws Exception {
        OperatorsActivity screen = Robolectric.buildActivity(OperatorsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_operators);
        // The adapter is only set once the carrier reply arrives, so a non-null adapter marks the
        // load as done.
        AppRule.waitFor(() -> list.getAdapter() != null);

        assertEquals(View.GONE, screen.findViewById(R.id.rl_no_data).getVisibility());
        // Region headers and carrier rows share one list. Row 0 is a header and the next header is
        // at row 3, so the first region holds the two carriers in rows 1 and 2.
        assertEquals("Hong Kong, Macao, Taiwan", text(CardManagementTest.row(list, 0), R.id.operator_item_title));
        assertEquals(screen.getString(R.string.operators_name_label) + "CSL", text(CardManagementTest.row(list, 1), R.id.operator_item_name));
        assertEquals("Asia", text(CardManagementTest.row(list, 3), R.id.operator_item_title));
        View first = CardManagementTest.row(list, 4);                  // Japan sorts before Mainland China
        assertEquals("Japan", text(first, R.id.operator_item_country));
        assertEquals(screen.getString(R.string.operators_name_label) + "NTT docomo", text(first, R.id.operator_item_name));
        assertEquals(screen.getString(R.string.operators_apn) + "spmode.ne.jp", text(first, R.id.operator_item_apn));
        // 6 region headers plus 17 carrier rows give 23.
        assertEquals(23, list.getAdapter().getItemCount());           // 6 regions, 17 carriers
    }

    @Test
    public void operatorRegionsTakeTheirOrderWithoutLossFromAShortReply() throws Exception {
        OperatorsActivity screen = Robolectric.buildActivity(OperatorsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_operators);
        AppRule.waitFor(() -> list.getAdapter() != null);
        // The reply is built by hand with region names only and no carriers, and handed to the
        // open screen through MessageBus, where it replaces what the screen loaded.
        QueryCarrierResp reply = new QueryCarrierResp();
        reply.stateList = new ArrayList<>();
        // The expected result is plain alphabetical order, with the unknown region kept and placed
        // first rather than dropped.
        for (String name : new String[] {"Europe", "Arctic", "Asia", "Oceania"}) {   // four regions, one unknown
            State region = new State();
            region.states = name;
            reply.stateList.add(region);
        }

        MessageBus.getInstance().broadcastWhat(318767120, reply);
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();

        String[] order = {"Arctic", "Asia", "Europe", "Oceania"};
        // Only four rows, because a region with no carriers adds just its header.
        assertEquals(order.length, list.getAdapter().getItemCount());
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], text(CardManagementTest.row(list, i), R.id.operator_item_title));
        }
    }

    @Test
    public void customerServiceOpensItsPagesTheDialerAndMail() {
        CustomerServerActivity screen = Robolectric.buildActivity(CustomerServerActivity.class).setup().get();

        screen.findViewById(R.id.rl_customer_problem).performClick();
        Intent faq = shadowOf(screen).getNextStartedActivity();
        assertEquals(DescriptionActivity.class.getName(), faq.getComponent().getClassName());
        // getIntExtra falls back to 0, so an intent that lacks FROM fails this check instead of
        // passing by default.
        assertEquals(3, faq.getIntExtra("FROM", 0));                    // the common problems
        screen.findViewById(R.id.rl_customer_on_ling).performClick();
        assertEquals(InconstructionActivity.class.getName(), started(screen));

        screen.findViewById(R.id.phone_tv).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:85200000000", dial.getDataString());

        screen.findViewById(R.id.email_tv).performClick();
        // The mail is sent through a chooser, and the SENDTO intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheUpgradeLink() {
        String url = "https://www.simgateway.example/download/app-1.1.apk";
        UserSessionManager.getInstance().putString("IS_HAD_NEWVERSION", url);   // as the version check stores it
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // Only the ending is checked, since the text may carry a label before the version.
        assertTrue(text(screen.getWindow().getDecorView(), R.id.iv_version).endsWith("1.0"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upgrade).getVisibility());
        screen.findViewById(R.id.upgrade).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(url, open.getDataString());
    }

    @Test
    public void anUpgradeWithoutALinkShowsTheUpdateFailedMessage() {
        // The stored value is the literal string "null", not a null reference. The page must read
        // it as having no link, show update_failed and start nothing.
        UserSessionManager.getInstance().putString("IS_HAD_NEWVERSION", "null");  // a reply without downloadURL
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();

        screen.findViewById(R.id.upgrade).performClick();

        assertEquals(screen.getString(R.string.update_failed), toast());
        // getNextStartedActivity gives null when no activity was started.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void privacyOpensItsThreePages() {
        PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Each pair holds a row id and the title the opened DescriptionActivity must show. All
        // three rows open the same activity and differ only by what their intent carries.
        int[][] rows = {
                {R.id.rl_privacy_terms, R.string.title_user_agreement},
                {R.id.rl_privacy_fair, R.string.setting_global_privacy_fair},
                {R.id.rl_privacy_policy, R.string.setting_global_privacy_policy}};
        for (int[] row : rows) {
            screen.findViewById(row[0]).performClick();
            Intent page = shadowOf(screen).getNextStartedActivity();
            assertEquals(DescriptionActivity.class.getName(), page.getComponent().getClassName());
            // Building the description page from the recorded intent checks that the intent
            // carries enough to choose the right title.
            DescriptionActivity description = Robolectric.buildActivity(DescriptionActivity.class, page).setup().get();
            assertEquals(screen.getString(row[1]), text(description.getWindow().getDecorView(), R.id.tv_title));
        }
    }

    @Test
    public void productIntroductionShowsTheVideoPlayer() throws Exception {
        ProductIntroduceActivity screen = Robolectric.buildActivity(ProductIntroduceActivity.class).setup().get();
        JZVideoPlayerStandard player = (JZVideoPlayerStandard) screen.findViewById(R.id.videoplayer);

        // The player becomes visible only after the video info has been fetched.
        AppRule.waitFor(() -> player.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_product_video).getVisibility());
        assertEquals(screen.getString(R.string.replay), player.replayTextView.getText().toString());
        assertEquals(screen.getString(R.string.setting_my_product_introduce_title), player.titleTextView.getText().toString());
    }

    @Test
    public void productIntroductionHidesThePlayerWhenTheVideoCannotBeFetched() throws Exception {
        ProductIntroduceActivity shown = Robolectric.buildActivity(ProductIntroduceActivity.class).setup().get();
        View player = shown.findViewById(R.id.videoplayer);
        AppRule.waitFor(() -> player.getVisibility() == View.VISIBLE);

        // The second page is built after the gateway stops, and its failed fetch must also hide
        // the player and the label on the first page, which was already shown.
        app.gateway.stop();                                             // no answer any more
        Robolectric.buildActivity(ProductIntroduceActivity.class).setup();

        AppRule.waitFor(() -> player.getVisibility() == View.GONE);     // the failure reaches every open page
        assertEquals(View.GONE, shown.findViewById(R.id.tv_product_video).getVisibility());
    }

    @Test
    public void theCurrencyChosenInSettingsIsSaved() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_currency_selection).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(CurrencySelectionActivity.class.getName(), open.getComponent().getClassName());

        CurrencySelectionActivity choice = Robolectric.buildActivity(CurrencySelectionActivity.class, open).setup().get();
        // Dollars are checked before any tap, as the default for this locale.
        assertTrue(((CheckBox) choice.findViewById(R.id.cb_choose_dollars)).isChecked());   // the locale's default
        choice.findViewById(R.id.rl_hkdollar).performClick();
        assertFalse(((CheckBox) choice.findViewById(R.id.cb_choose_dollars)).isChecked());
        // The tap saves at once, and LocaleUtils reads the saved code back as HKD.
        assertEquals("HKD", LocaleUtils.getCurrencyCode(choice));

        // A new activity built without an intent shows the saved choice rather than the default.
        CurrencySelectionActivity again = Robolectric.buildActivity(CurrencySelectionActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_choose_hkdollar)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_choose_dollars)).isChecked());
    }
}
