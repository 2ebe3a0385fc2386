/*
 * Robolectric tests that log in through AppRule, open CardManagementActivity and drive its card
 * list, card menu and edit mode as a user would. The static helpers lay the RecyclerView out so
 * rows exist, open the bottom menu for a card, and advance the paused main looper. Each test
 * follows one order: log in, wait in openWithCards for the first reply and the closed loading
 * dialog, click, then wait with AppRule.waitFor for the result the reply brings. MyBundlesTest
 * reuses text, toast, row and idleFor.
 */
package com.raltetec.globalcard.moudle.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.moudle.setting.activity.AddCardActivity;
import com.raltetec.globalcard.moudle.setting.activity.CardManagementActivity;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Card management: the list of linked cards, the card menu (remark, switch, delete) and edit mode. */
@RunWith(RobolectricTestRunner.class)
public class CardManagementTest {
    /**
     * Card numbers in list order, first CARD1 and then CARD2; the menu helper maps row 0 to CARD1
     * and row 1 to CARD2, and the switch test compares the session account name against CARD2.
     */
    static final String CARD1 = "89852340000000000011", CARD2 = "89852340000000000029";

    @Rule
    public AppRule app = new AppRule();

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Row i of a laid-out list. */
    static View row(RecyclerView list, int i) {
        // A RecyclerView creates no children until it is measured and laid out, so without this
        // getChildAt returns null. A height of 4000 leaves room for every card and the footer, so
        // a child index matches an adapter position because nothing has scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(i);
    }

    static void idleFor(long millis) {
        // Runs the main-looper messages that fall due within the next millis, such as delayed
        // dialog dismissals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The adapter holds one row per card plus the add-card footer, so with 2 cards the wait ends
     * at 3 items; it also waits for the latest dialog (the loading one) to close. Asking for the
     * wrong count makes the wait fail.
     */
    private CardManagementActivity openWithCards(int count) throws Exception {
        CardManagementActivity screen = Robolectric.buildActivity(CardManagementActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rl_card_management);
        AppRule.waitFor(() -> list.getAdapter().getItemCount() == count + 1
                && !ShadowDialog.getLatestDialog().isShowing());
        // Runs whatever the reply queued after the list filled.
        AppRule.settle();
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.rl_card_management);
    }

    /** Taps card i and then an entry of the card menu that opens. */
    private static void menu(Activity screen, int card, int entry) {
        // Tapping a card shows the menu fragment; the 10 ms idle lets it attach before it is
        // looked up by tag.
        row(list(screen), card).performClick();
        idleFor(10);
        DialogFragment menu = (DialogFragment) screen.getFragmentManager().findFragmentByTag("BottomMenuFragment");
        // Checks the menu header is for the tapped card; only rows 0 and 1 map to a card.
        assertEquals(screen.getString(R.string.internet_card_number) + (card == 0 ? CARD1 : CARD2),
                text(menu.getView(), R.id.tv_menu_card_no));
        menu.getView().findViewById(entry).performClick();
    }

    @Test
    public void listPutsTheCurrentCardFirstAndTheMenuSavesARemark() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        CardManagementActivity screen = openWithCards(2);

        // The current card is row 0 and is the only one showing the selected icon.
        View first = row(list(screen), 0);
        assertEquals(screen.getString(R.string.internet_card_number) + CARD1, text(first, R.id.tv_card_iccid));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_selected_icon).getVisibility());
        View second = row(list(screen), 1);
        assertEquals(View.GONE, second.findViewById(R.id.iv_selected_icon).getVisibility());
        // A card with no remark shows the edit-note prompt in its remark field.
        assertEquals(screen.getString(R.string.setting_card_manage_edit_note), text(second, R.id.tv_card_remark));
        assertEquals(View.VISIBLE, row(list(screen), 2).getVisibility());  // add-card footer below limit 3

        // The edit entry opens the remark input dialog.
        menu(screen, 1, R.id.tv_menu_edit);
        Dialog remark = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.setting_card_manage_update_remind), text(remark.getWindow().getDecorView(), R.id.dialog_title));
        ((EditText) remark.findViewById(R.id.dialog_input)).setText("Travel");
        remark.findViewById(R.id.dialog_confirm).performClick();

        // A saved remark is shown in parentheses, and the row stays at index 1, so saving does not
        // reorder the list.
        AppRule.waitFor(() -> "(Travel)".equals(text(row(list(screen), 1), R.id.tv_card_remark)));
        assertEquals(screen.getString(R.string.internet_card_number) + CARD2, text(row(list(screen), 1), R.id.tv_card_iccid));
    }

    @Test
    public void switchFromTheMenuMakesTheOtherCardCurrent() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        CardManagementActivity screen = openWithCards(2);

        // The switch entry asks for confirmation before switching.
        menu(screen, 1, R.id.tv_menu_switch);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.setting_card_manage_switch_card_remind), text(confirm.getWindow().getDecorView(), R.id.dialog_message));
        confirm.findViewById(R.id.dialog_confirm).performClick();

        // Only the session's account name changing to CARD2 shows that the switch reply arrived.
        AppRule.waitFor(() -> CARD2.equals(UserSessionManager.getInstance().getAccountName(UserSessionManager.getInstance().getUserInfo())));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.setting_card_manage_switch_card_ok), text(done.getWindow().getDecorView(), R.id.dialog_message));
        // The session's himsi follows the new current card.
        assertEquals("454190000000029", UserSessionManager.getInstance().getHimsi());
        // The list is reordered so the new current card comes first.
        AppRule.waitFor(() -> (screen.getString(R.string.internet_card_number) + CARD2).equals(text(row(list(screen), 0), R.id.tv_card_iccid)));
        // The success dialog closes by itself within 2600 ms of the main-looper clock.
        idleFor(2600);
        assertFalse(done.isShowing());
    }

    @Test
    public void deleteFromTheMenuUnbindsTheCurrentCard() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        CardManagementActivity screen = openWithCards(2);

        // The delete entry removes the card without a confirm dialog being clicked.
        menu(screen, 0, R.id.tv_menu_delete);

        AppRule.waitFor(() -> list(screen).getAdapter().getItemCount() == 2);   // the card leaves the list
        AppRule.settle();
        assertEquals(screen.getString(R.string.internet_card_number) + CARD2, text(row(list(screen), 0), R.id.tv_card_iccid));
        // Unbinding the current card leaves the session himsi empty.
        assertEquals("", UserSessionManager.getInstance().getHimsi());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The menu fragment is removed once the card is deleted.
        assertNull(screen.getFragmentManager().findFragmentByTag("BottomMenuFragment"));
    }

    @Test
    public void editModeDeletesTheSelectedCards() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        CardManagementActivity screen = openWithCards(2);
        TextView delete = (TextView) screen.findViewById(R.id.tv_delete);
        String del = screen.getString(R.string.setting_card_manage_del);

        // The edit button shows the bottom bar and a check box on every row.
        screen.findViewById(R.id.tv_right_edit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_card_bottom_dialog).getVisibility());
        assertEquals(View.VISIBLE, row(list(screen), 0).findViewById(R.id.iv_check_box).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        delete.performClick();                          // nothing selected: nothing asked
        // Identity comparison: no new dialog was created.
        assertTrue(before == ShadowDialog.getLatestDialog());

        // Select all toggles: the first tap selects both cards (label "(2)"), the second clears
        // them ("(0)").
        screen.findViewById(R.id.tv_select_all).performClick();
        assertEquals(del + "(2)", delete.getText().toString());
        screen.findViewById(R.id.tv_select_all).performClick();
        assertEquals(del + "(0)", delete.getText().toString());
        // In edit mode a row tap toggles its selection instead of opening the menu.
        row(list(screen), 1).performClick();
        assertEquals(del + "(1)", delete.getText().toString());

        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.setting_card_manage_del_card_remind), text(confirm.getWindow().getDecorView(), R.id.dialog_message));
        confirm.findViewById(R.id.dialog_confirm).performClick();

        // Two items are left, CARD1 and the footer, so CARD2 was deleted.
        AppRule.waitFor(() -> list(screen).getAdapter().getItemCount() == 2);
        assertEquals(screen.getString(R.string.internet_card_number) + CARD1, text(row(list(screen), 0), R.id.tv_card_iccid));
        // After deletion the button label goes back to plain text with no count.
        assertEquals(del, delete.getText().toString());
    }

    @Test
    public void editWithoutCardsShowsTheNoCardTip() throws Exception {
        // An account with no linked cards, so the list holds only the footer.
        AppRule.logIn("+852", "91234567", "Hk2024pass");
        // With count 0 the wait ends at a single item, the footer.
        CardManagementActivity screen = openWithCards(0);

        screen.findViewById(R.id.tv_right_edit).performClick();

        assertEquals(screen.getString(R.string.setting_no_card_tips), toast());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_card_bottom_dialog).getVisibility());
        row(list(screen), 0).performClick();           // the footer opens the add-card screen
        assertEquals(AddCardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
