/*
 * Drives AddCardActivity for a logged-in user. It covers the card-number field, which shows digits
 * in groups of five after a prefilled prefix, the order of the checks on submit, the dialogs after
 * a bind, the card limit, and the scanner path with its camera permission. open logs in, builds
 * the screen and waits until the session's associatedCardMaxCount is 3. The helpers number,
 * typeNumber, submit and dialogMessage act on the screen open stored. idleFor and toast are shared
 * from CardManagementTest.
 */
package com.raltetec.globalcard.moudle.setting;

import static com.raltetec.globalcard.moudle.setting.CardManagementTest.idleFor;
import static com.raltetec.globalcard.moudle.setting.CardManagementTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.moudle.setting.activity.AddCardActivity;
import com.raltetec.globalcard.moudle.setting.activity.CardManagementActivity;
import com.raltetec.globalcard.util.CacheUtil;
import com.raltetec.globalcard.util.UserSessionManager;
import com.raltetec.globalcard.zbar.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Adding a card: the number field, its checks, the scanner's result and the card limit. */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Set by open and replaced by a second screen in the limit test; the helpers always act on the
     * current value.
     */
    private AddCardActivity screen;

    private AddCardActivity open() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        screen = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        // The screen counts as ready once the limit is in the session; the limit test depends on
        // the value 3.
        AppRule.waitFor(() -> "3".equals(UserSessionManager.getInstance().getString("associatedCardMaxCount")));
        return screen;
    }

    private EditText number() {
        return (EditText) screen.findViewById(R.id.net_et_card_text);
    }

    /** Types after the prefilled "8985234000", one key at a time. */
    private void typeNumber(String rest) {
        EditText field = number();
        // Moving the cursor to the end keeps the prefilled prefix in front of the typed digits.
        field.setSelection(field.length());
        for (char c : rest.toCharArray()) {
            // Inserting one character at a time runs the field's change handling per keystroke, as
            // real typing does, so the grouping into fives is exercised; a single setText would
            // hand over the whole string at once.
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
    }

    private void submit(String code, boolean agree) {
        ((EditText) screen.findViewById(R.id.internet_et_verification_code)).setText(code);
        ((CheckBox) screen.findViewById(R.id.cb_agreement)).setChecked(agree);
        // Code and agreement are set before the click so each call tests one state; passing agree
        // false is how the agreement check is reached.
        screen.findViewById(R.id.btn_immediately_binding).performClick();
    }

    /** The message of the dialog shown last, or null when it has none. */
    static String dialogMessage() {
        // A latest dialog without a dialog_message view gives null; if no dialog was ever shown,
        // getLatestDialog is null and this line throws.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void boundCardCanBeMadeTheCurrentOne() throws Exception {
        open();
        assertEquals("89852 34000", number().getText().toString());
        typeNumber("0000000037");
        // Ten prefilled digits plus ten typed make 20, shown as four groups of five.
        assertEquals("89852 34000 00000 00037", number().getText().toString());

        submit("27182818", true);
        // The bind is asynchronous, so the test waits until the latest dialog carries the switch
        // prompt.
        AppRule.waitFor(() -> screen.getString(R.string.setting_card_manage_switch_card_tips).equals(dialogMessage()));
        assertEquals("89852 34000", number().getText().toString());   // the field starts over
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();  // OK = switch to it

        // Confirming makes the new card the session's account, named by the 20 digits without
        // spaces.
        AppRule.waitFor(() -> "89852340000000000037".equals(UserSessionManager.getInstance().getAccountName(UserSessionManager.getInstance().getUserInfo())));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.setting_card_manage_switch_card_ok), dialogMessage());
        assertFalse(screen.isFinishing());
        idleFor(2600);
        // The screen stays open right after the success dialog and is finishing after 2600 ms of
        // idling.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachCheckShowsItsMessage() throws Exception {
        open();
        number().setText("");
        // The field is emptied first so that a single space is its whole text.
        number().setText(" ");                          // spaces alone leave the field empty
        assertEquals("", number().getText().toString());
        submit("", false);
        // Each later submit fixes only the earlier fault, so the toasts prove the order: empty
        // number, ten-digit number, missing code, then unchecked agreement.
        assertEquals(screen.getString(R.string.bind_card_input_cardno_hint), toast());

        number().setText("89852 34000");
        submit("", false);
        assertEquals(screen.getString(R.string.bind_card_card_no_tip), toast());

        typeNumber("0000000037");
        submit("", false);
        assertEquals(screen.getString(R.string.bind_card_vlid_code_tip), toast());

        submit("27182818", false);
        assertEquals(screen.getString(R.string.check_user_agreement), toast());

        View abnormal = screen.findViewById(R.id.abnormal);
        assertEquals(View.INVISIBLE, abnormal.getVisibility());
        submit("11111111", true);                       // a wrong access code
        // A wrong code is caught only by the reply, hence the wait for the hint.
        AppRule.waitFor(() -> abnormal.getVisibility() == View.VISIBLE);
        submit("27182819", true);                       // typing hides the hint again
        assertEquals(View.INVISIBLE, abnormal.getVisibility());
    }

    @Test
    public void theCardLimitStopsBindingAndHidesTheAddRow() throws Exception {
        open();
        typeNumber("0000000037");
        submit("27182818", true);
        AppRule.waitFor(() -> screen.getString(R.string.setting_card_manage_switch_card_tips).equals(dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();  // cancel = just close
        // Cancel at the switch prompt still closes the screen, without switching cards.
        assertTrue(screen.isFinishing());

        // A new screen is needed because the first is finishing; its field starts again from the
        // prefix.
        screen = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        typeNumber("0000000045");
        submit("16180339", true);
        // With the limit at 3, this bind is refused with the over-limit toast.
        AppRule.waitFor(() -> screen.getString(R.string.more_than_maxnum_tips).equals(toast()));

        CardManagementActivity cards = Robolectric.buildActivity(CardManagementActivity.class).setup().get();
        RecyclerView list = (RecyclerView) cards.findViewById(R.id.rl_card_management);
        // The list is read only after the load has filled all four items.
        AppRule.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Position 3, the add row, is gone once the limit is reached.
        assertEquals(View.GONE, CardManagementTest.row(list, 3).getVisibility());
    }

    @Test
    public void theScannerFillsTheNumberOnlyWithTwentyDigits() throws Exception {
        open();
        // The first tap shows an explanation dialog, and only its OK requests CAMERA.
        screen.findViewById(R.id.btn_select).performClick();
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.hint_globalcard_camera), dialogMessage());
        explain.findViewById(R.id.dialog_confirm).performClick();       // OK goes on to the camera
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // The permission is granted in the shadow and the result is then delivered by hand with
        // request code 1, because Robolectric shows no permission prompt.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Request code 1001 is what receiveResult below answers.
        assertEquals(1001, scan.requestCode);

        CacheUtil.put("result", "8985234000000000004");             // 19 digits: not taken
        // The scanned text travels through CacheUtil under "result", not in the returned intent,
        // which is null here.
        shadowOf(screen).receiveResult(scan.intent, 9, null);
        assertEquals("89852 34000", number().getText().toString());
        // The cached value is cleared even when it is rejected, so the next result starts from
        // nothing.
        assertNull(CacheUtil.get("result"));

        CacheUtil.put("result", " 89852340000000000045 ");
        shadowOf(screen).receiveResult(scan.intent, 9, null);
        // Surrounding spaces are trimmed before the 20-digit check, and the number replaces the
        // prefix, grouped again in fives.
        assertEquals("89852 34000 00000 00045", number().getText().toString());

        screen.findViewById(R.id.btn_select).performClick();        // later taps open the scanner at once
        assertEquals(CaptureActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
