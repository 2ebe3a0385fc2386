/*
 * Tests tab 1 of MainTabActivity: validating and submitting the bind page, scanning a card number,
 * and the page the tab settles on for each card state. Which page that is depends on the gateway's
 * answer: the bundle list, an active bundle, a no-location page or an error page. The tab's
 * current page is always read fresh from the static fragmentCache under "online", because binding,
 * unbinding and reloads replace it. The static helpers start the screen, switch tabs with a looper
 * idle, type card numbers key by key, fill and submit the bind form, and poll for pages, toasts
 * and dialogs through AppRule.waitFor. The other tests in this package reuse them.
 */
package com.raltetec.globalcard.moudle.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.common.views.RoundProgressBar;
import com.raltetec.globalcard.common.views.WaveProgressView;
import com.raltetec.globalcard.common.views.dialog.ConfirmDialog2;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.common.views.dialog.MessageDialog;
import com.raltetec.globalcard.moudle.main.adapter.DataBundleAdapter;
import com.raltetec.globalcard.moudle.getonline.activity.DataBundInfoActivity;
import com.raltetec.globalcard.moudle.setting.activity.CardManagementActivity;
import com.raltetec.globalcard.util.CacheUtil;
import com.raltetec.globalcard.util.UserSessionManager;
import com.raltetec.globalcard.zbar.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Tab 1 ("Get online"): binding a card on the bind page, and the card states the tab then shows.
 * The static helpers here (guest start, login, binding) are shared with the other tests of this
 * package.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTabTest {

    /**
     * Each test gets its own rule and gateway. Some tests change the gateway URL or its seeded
     * state during the test.
     */
    @Rule
    public AppRule app = new AppRule();

    /**
     * setup() runs create, start and resume. Only the activity is returned, so callers cannot
     * drive later lifecycle steps through the controller.
     */
    static MainTabActivity startMain() {
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /** Taps a tab of the bottom bar; the fragment switch is committed on the main looper. */
    static void selectTab(MainTabActivity a, int radio) {
        a.findViewById(radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment tab 1 holds now. */
    static Fragment online() {
        // Reads the cache on every call, since the tab's page object is replaced as the card state
        // changes.
        return MainTabActivity.fragmentCache.get("online");
    }

    static void waitForOnline(Class<? extends Fragment> type) throws Exception {
        // Both the type and the visibility must match, so a page of the right type that is not yet
        // shown does not end the wait.
        AppRule.waitFor(() -> type.isInstance(online()) && online().isVisible());
    }

    static void waitForToast(int text) throws Exception {
        // The resource is resolved once. Each poll then compares it with the latest toast's text.
        String expected = RuntimeEnvironment.getApplication().getString(text);
        AppRule.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(MainTabActivity a, int id) {
        // Every id passed here must belong to a TextView, or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the digits after the locked prefix 8985234000, as the keyboard does. */
    static void typeCardNumber(MainTabActivity a, String iccid) {
        // The cursor is moved to the end first, so the digits go after the prefix instead of
        // wherever the selection happened to be.
        EditText field = (EditText) a.findViewById(R.id.net_et_card_text);
        field.setSelection(field.length());
        // Drops the first ten digits, which the field already holds, and inserts the rest one
        // character at a time. For example, "89852340000000000029" adds "0000000029", and the
        // field then reads "89852 34000 00000 00029", grouped in fives as it does for typing.
        for (char c : iccid.substring(10).toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
    }

    /** Fills the bind page of tab 1 and taps "Bind card". */
    static void bindCard(MainTabActivity a, String iccid, String accessCode) {
        // Selecting tab 1 first makes this work from any tab, but tab 1 must be showing the bind
        // page for the ids below to exist.
        selectTab(a, R.id.munu_rb_internet);
        typeCardNumber(a, iccid);
        ((EditText) a.findViewById(R.id.internet_et_verification_code)).setText(accessCode);
        ((CheckBox) a.findViewById(R.id.cb_agreement)).setChecked(true);
        // Only starts the request. Callers wait for whatever outcome they expect.
        a.findViewById(R.id.btn_immediately_binding).performClick();
    }

    static boolean shown(Class<? extends Dialog> type) {
        // The shown-dialogs list also keeps dialogs that were dismissed, so isShowing filters it
        // to the ones still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bindPageChecksItsFields() throws Exception {
        AppRule.startApp();
        MainTabActivity a = startMain();
        selectTab(a, R.id.munu_rb_internet);
        EditText card = (EditText) a.findViewById(R.id.net_et_card_text);
        View bind = a.findViewById(R.id.btn_immediately_binding);
        // The empty field already holds the ten-digit prefix, grouped as "89852 34000".
        assertEquals("89852 34000", card.getText().toString());

        // The fields are checked in order: card number, access code, agreement. Each click with
        // something missing must produce the toast for the first missing field.
        bind.performClick();
        assertEquals(a.getString(R.string.bind_card_card_no_tip), ShadowToast.getTextOfLatestToast());
        typeCardNumber(a, "89852340000000000029");
        assertEquals("89852 34000 00000 00029", card.getText().toString());
        bind.performClick();
        assertEquals(a.getString(R.string.bind_card_vlid_code_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.internet_et_verification_code)).setText("11111111");
        bind.performClick();
        assertEquals(a.getString(R.string.check_user_agreement), ShadowToast.getTextOfLatestToast());

        // A wrong access code: the gateway answers 431005 and the page shows its inline error.
        ((CheckBox) a.findViewById(R.id.cb_agreement)).setChecked(true);
        // After the rejected code, the loading dialog must be gone and no card identifier may be
        // stored.
        bind.performClick();
        AppRule.waitFor(() -> a.findViewById(R.id.abnormal).getVisibility() == View.VISIBLE);
        assertFalse(shown(LoadingDialog.class));
        assertTrue(UserSessionManager.getInstance().getHimsi().isEmpty());

        // A fully emptied field gives a different toast from one holding only the prefix. That
        // first click above gave bind_card_card_no_tip; this one must give
        // bind_card_input_cardno_hint.
        card.setText("");
        bind.performClick();
        assertEquals(a.getString(R.string.bind_card_input_cardno_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boundCardWithoutBundleShowsBundleList() throws Exception {
        AppRule.startApp();
        MainTabActivity a = startMain();
        bindCard(a, "89852340000000000029", "31415926");
        // A successful bind shows the MessageDialog and resets both fields. Tab 1 then moves to
        // DataBundleFragment, and the gateway's identifier for the card is stored in the session.
        AppRule.waitFor(() -> shown(MessageDialog.class));
        assertEquals("89852 34000", text(a, R.id.net_et_card_text));
        assertEquals("", text(a, R.id.internet_et_verification_code));
        waitForOnline(DataBundleFragment.class);
        assertEquals("454190000000029", UserSessionManager.getInstance().getHimsi());

        View page = online().getView();
        assertEquals("Hong Kong", ((TextView) page.findViewById(R.id.fg_data_laction)).getText().toString());
        assertEquals(a.getString(R.string.internet_card_number) + "89852340000000000029",
                ((TextView) page.findViewById(R.id.tv_internet_cardno)).getText().toString());
        ListView list = (ListView) page.findViewById(R.id.fg_data_laction_listview);
        HashSet<String> ids = new HashSet<>();
        // Only positions 1 through getCount() - 2 are read as bundles; the first and last
        // positions are excluded. The three seeded bundle ids must appear, in any order.
        for (int i = 1; i < list.getCount() - 1; i++) {
            ids.add(((DataBundle) list.getItemAtPosition(i)).id);
        }
        assertEquals(new HashSet<>(Arrays.asList("DB-HK-1D-PROMO", "DB-HK-5D-4G", "DB-AS-5D-4G")), ids);

        // Tapping the first bundle opens its detail screen with the MCC extra "454". Tapping the
        // last position switches the bottom bar to the mall tab.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DataBundInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("454", detail.getStringExtra("DATA_MCC"));
        list.performItemClick(null, list.getCount() - 1, 0);
        assertTrue(((RadioButton) a.findViewById(R.id.munu_rb_mall)).isChecked());
    }

    @Test
    public void scannedCardNumberFillsTheField() throws Exception {
        MainTabActivity a = startMain();
        selectTab(a, R.id.munu_rb_internet);
        // The camera permission is granted up front, so the scan button goes straight to the tip
        // and scanner instead of a permission request.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EditText card = (EditText) a.findViewById(R.id.net_et_card_text);

        // The first scan shows the camera tip; confirming it opens the scanner.
        a.findViewById(R.id.btn_select).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.hint_globalcard_camera),
                ((TextView) tip.findViewById(R.id.dialog_message)).getText().toString());
        tip.findViewById(R.id.dialog_confirm).performClick();
        // The scanner's answer comes back through CacheUtil under "result", not in the result
        // intent, which is null here. The test replies with result code 9, and the activity must
        // clear the cached value after reading it.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CacheUtil.put("result", "89852340000000000029");
        shadowOf(a).receiveResult(scan, 9, null);
        assertEquals("89852 34000 00000 00029", card.getText().toString());
        assertEquals(null, CacheUtil.get("result"));

        // Later scans open the scanner at once; a result that is not 20 digits is ignored.
        a.findViewById(R.id.btn_select).performClick();
        scan = shadowOf(a).getNextStartedActivityForResult().intent;
        // The last character is not a digit, so this result is not 20 digits. The field must keep
        // the earlier number.
        CacheUtil.put("result", "8985234000000000002X");
        shadowOf(a).receiveResult(scan, 9, null);
        assertEquals("89852 34000 00000 00029", card.getText().toString());
    }

    @Test
    public void activeBundleShowsItsRemainingShare() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        MainTabActivity a = startMain();
        selectTab(a, R.id.munu_rb_internet);
        waitForOnline(InternetFragment.class);
        // The bundle details load asynchronously, so the test waits for the hours text before
        // reading any of the page.
        AppRule.waitFor(() -> !text(a, R.id.internet_hours).isEmpty());
        // Seed: the Japan 3-day pass of card ...0011 was activated 20 hours ago: 52 of 72 hours left.
        assertEquals("Japan", text(a, R.id.internet_tv_location_txt1));
        assertEquals("Japan 3-day pass", text(a, R.id.tv_data_bund_name));
        assertEquals("3" + a.getString(R.string.unit_day), text(a, R.id.internet_total_day));
        // A 3-day pass covers 3 × 24 = 72 hours. With 20 hours used, 72 - 20 = 52 are shown, while
        // the wave and ring views both hold 72.
        assertEquals("52", text(a, R.id.internet_hours));
        assertEquals(72, ((WaveProgressView) a.findViewById(R.id.wave_view)).getCurrent());
        assertEquals(72f, ((RoundProgressBar) a.findViewById(R.id.barStroke)).getValue(), 0f);
        // the ring draws no percentage of its own under the hours left
        final int[] texts = {0};
        // This Canvas subclass counts drawText calls while the ring draws into a 200×200 bitmap. A
        // count of zero means the ring drew no text at all.
        a.findViewById(R.id.barStroke).draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts[0]++;
            }
        });
        assertEquals(0, texts[0]);
        assertEquals(a.getString(R.string.internet_card_number) + "89852340000000000011",
                text(a, R.id.tv_data_bund_cardno));
    }

    @Test
    public void purchasedBundleIsActivatedOnce() throws Exception {
        AppRule.startApp();
        MainTabActivity a = startMain();
        // Card ...0045 has a purchased bundle that is not yet activated, so all 72 hours remain.
        bindCard(a, "89852340000000000045", "16180339");
        waitForOnline(InternetFragment.class);
        AppRule.waitFor(() -> !text(a, R.id.internet_hours).isEmpty());
        // Not yet activated: the whole period is left.
        assertEquals("Mainland China 3-day pass", text(a, R.id.tv_data_bund_name));
        assertEquals("China", text(a, R.id.internet_tv_location_txt1));
        assertEquals("72", text(a, R.id.internet_hours));

        View goOnline = a.findViewById(R.id.internet_btn_internet);
        // The first tap must activate the bundle. An immediate second tap must be refused with the
        // too-often toast rather than activating again.
        goOnline.performClick();
        waitForToast(R.string.active_data_bundle_success);
        goOnline.performClick();
        assertEquals(a.getString(R.string.operate_too_often), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardWithoutLocationRefreshesIt() throws Exception {
        AppRule.startApp();
        MainTabActivity a = startMain();
        // Card ...0037 has no location, so tab 1 shows InternetFragment2 with its no-location
        // layout.
        bindCard(a, "89852340000000000037", "27182818");
        waitForOnline(InternetFragment2.class);
        View page = online().getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.none_mcc_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.has_mcc_layout).getVisibility());
        assertEquals(a.getString(R.string.internet_card_number) + "89852340000000000037",
                ((TextView) page.findViewById(R.id.tv_internet_cardno)).getText().toString());

        // The gateway moves the card to the network it is on (310, USA); the tab reloads.
        Button refresh = (Button) page.findViewById(R.id.get_mcc_btn);
        // While the refresh request runs, the button is disabled and the loading dialog is
        // showing. Afterwards the tab must reload as the bundle list for the new location.
        refresh.performClick();
        assertFalse(refresh.isEnabled());
        assertTrue(shown(LoadingDialog.class));
        waitForOnline(DataBundleFragment.class);
        assertEquals("USA", ((TextView) online().getView().findViewById(R.id.fg_data_laction)).getText().toString());
    }

    @Test
    public void errorPageRetries() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        // The app starts while the gateway cannot be reached.
        System.setProperty("apigw.url", "http://127.0.0.1:1");
        MainTabActivity a = startMain();
        selectTab(a, R.id.munu_rb_internet);
        waitForOnline(OnlineErrorFragment.class);

        // The real URL is restored before tapping, so the retry reaches the gateway. Tapping the
        // error page's root view triggers the retry.
        System.setProperty("apigw.url", app.gateway.url());
        online().getView().performClick();
        assertTrue(shown(LoadingDialog.class));
        waitForOnline(InternetFragment.class);
        assertFalse(shown(LoadingDialog.class));
    }

    @Test
    public void cardLimitStopsBinding() throws Exception {
        // Seed: an account may link 3 cards; this one has none yet. Each bound card stays linked
        // after it is unbound on the "Me" tab.
        AppRule.logIn("+852", "91234567", "Hk2024pass");
        MainTabActivity a = startMain();
        String[][] cards = {{"89852340000000000029", "31415926"}, {"89852340000000000037", "27182818"},
                {"89852340000000000045", "16180339"}};
        // Each pass binds a card, waits for tab 1 to leave the bind page, unbinds it on the "Me"
        // page, and waits for the bind page to return. After three passes, the account's linked
        // count reaches the limit of 3.
        for (String[] card : cards) {
            bindCard(a, card[0], card[1]);
            AppRule.waitFor(() -> !(online() instanceof BindCardFragment) && online().isVisible());
            selectTab(a, R.id.munu_rb_my);
            a.findViewById(R.id.rl_ubind_card).performClick();
            AppRule.waitFor(() -> online() instanceof BindCardFragment);
        }
        // Back on the bind page the linked cards are counted again: the limit is reached.
        selectTab(a, R.id.munu_rb_internet);
        // Reopening tab 1 starts a recount behind a loading dialog. Tapping only after it closes
        // makes the bind check use the new count.
        AppRule.waitFor(() -> !shown(LoadingDialog.class));
        a.findViewById(R.id.btn_immediately_binding).performClick();
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit instanceof ConfirmDialog2 && limit.isShowing());
        assertEquals(a.getString(R.string.more_than_maxnum_tips),
                ((TextView) limit.findViewById(R.id.dialog_message)).getText().toString());
        // Confirming the limit dialog must open card management.
        limit.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(CardManagementActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindGoesOnWithoutAStoredCardLimit() throws Exception {
        AppRule.logIn("+852", "91234567", "Hk2024pass");
        // the session holds no card limit
        UserSessionManager.getInstance().putString("associatedCardMaxCount", "");
        MainTabActivity a = startMain();
        bindCard(a, "89852340000000000029", "31415926");
        AppRule.waitFor(() -> shown(MessageDialog.class));
    }

    @Test
    public void recycledBundleRowKeepsNoOldName() {
        // The adapter only needs a context, so a plain Activity stands in for the main screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DataBundleAdapter adapter = new DataBundleAdapter(activity);
        DataBundle english = new DataBundle();
        english.name = Arrays.asList(HomeFragmentTest.dialect("US", "Japan 7-day pass"));
        english.desc = Arrays.asList(HomeFragmentTest.dialect("US", "7 days, 4G"));
        DataBundle chinese = new DataBundle();
        chinese.name = Arrays.asList(HomeFragmentTest.dialect("CN", "日本7天"));
        chinese.desc = Arrays.asList(HomeFragmentTest.dialect("CN", "7天"));
        adapter.setBundles(new ArrayList<>(Arrays.asList(english, chinese)));
        ListView parent = new ListView(activity);
        // The row built for position 0 is passed back as the recycled view for position 1, whose
        // name and description exist only in the "CN" entry. The recycled row must not keep
        // position 0's texts; both fields are expected to end up blank.
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        assertEquals("", ((TextView) row.findViewById(R.id.item_data_bund_tv_name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.item_data_bund_tv_desc)).getText().toString());
    }
}
