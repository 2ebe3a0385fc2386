/*
 * Exercises MainTabActivity under Robolectric: switching the four bottom-bar pages, rebuilding the
 * screen, and the version check that runs when the screen starts. Before starting the screen, each
 * version test sets the gateway's latest version, minimum version and download link through the
 * rule. It then reads the offer dialog, the "IS_HAD_NEWVERSION" session value, the intent
 * Robolectric recorded and whether the activity is finishing. Page checks read the static
 * MainTabActivity.fragmentCache, so they depend on OnlineTabTest.selectTab idling the main looper
 * before anything is asserted.
 */
package com.raltetec.globalcard.moudle.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.common.views.dialog.ConfirmDialog2;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The main screen: its four tabs, and the update offer of the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    /**
     * Download link the gateway reports in the update tests. Confirming the offer must open
     * exactly this string, and the session stores it as the new-version mark.
     */
    private static final String APK = "https://www.simgateway.example/download/app-2.0.apk";

    /**
     * A fresh rule per test supplies app.gateway, whose version answers each test sets before
     * starting the screen.
     */
    @Rule
    public AppRule app = new AppRule();

    /**
     * Checks that exactly one page is visible. For each key, the expected visibility is whether it
     * equals tag, so a page left visible behind the selected one also fails, and the key is named
     * in the message.
     */
    private static void assertShown(String tag) {
        for (String other : new String[] {"home", "online", "mall", "my"}) {
            assertEquals(other, other.equals(tag), MainTabActivity.fragmentCache.get(other).isVisible());
        }
    }

    /** Waits for the version check's update offer on the main screen. */
    private static ConfirmDialog2 updateOffer() throws Exception {
        // Polls the shown dialogs instead of taking the latest dialog at once, because the version
        // answer arrives asynchronously. The cast is made only after a ConfirmDialog2 is actually
        // showing.
        AppRule.waitFor(() -> OnlineTabTest.shown(ConfirmDialog2.class));
        return (ConfirmDialog2) ShadowDialog.getLatestDialog();
    }

    @Test
    public void fourTabsSwitch() throws Exception {
        MainTabActivity a = OnlineTabTest.startMain();
        assertShown("home");
        OnlineTabTest.selectTab(a, R.id.munu_rb_internet);
        // The instanceof checks tie each radio button to its page type, not merely to some visible
        // page.
        assertTrue(MainTabActivity.fragmentCache.get("online") instanceof BindCardFragment);
        assertShown("online");
        OnlineTabTest.selectTab(a, R.id.munu_rb_mall);
        assertTrue(MainTabActivity.fragmentCache.get("mall") instanceof MallFragment);
        assertShown("mall");
        OnlineTabTest.selectTab(a, R.id.munu_rb_my);
        assertTrue(MainTabActivity.fragmentCache.get("my") instanceof MyFragment);
        assertShown("my");
        OnlineTabTest.selectTab(a, R.id.munu_rb_home);
        assertShown("home");

        // The seed's latest version is the app's own (1.0): no update offer, no "new version" mark.
        AppRule.waitFor(() -> "".equals(UserSessionManager.getInstance().getString("IS_HAD_NEWVERSION")));
        assertFalse(OnlineTabTest.shown(ConfirmDialog2.class));
    }

    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        // The latest version is 2.0 and the minimum is 1.0. The app's own 1.0 is below the latest
        // but not below the minimum, so the offer is expected.
        app.gateway.setVersion("2.0", "1.0", APK);
        MainTabActivity a = OnlineTabTest.startMain();
        ConfirmDialog2 offer = updateOffer();
        assertEquals(a.getString(R.string.setting_is_had_newversion),
                ((TextView) offer.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(APK, UserSessionManager.getInstance().getString("IS_HAD_NEWVERSION"));

        // Confirm must fire an ACTION_VIEW intent carrying the link and finish the screen.
        // getNextStartedActivity only returns the recorded intent; nothing is launched.
        offer.findViewById(R.id.dialog_confirm).performClick();
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(APK, download.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void multiPartVersionOffersTheDownload() throws Exception {
        // A three-part latest version against the app's two-part 1.0 must still count as newer and
        // produce the offer.
        app.gateway.setVersion("1.0.1", "1.0", APK);
        OnlineTabTest.startMain();
        updateOffer();
        assertEquals(APK, UserSessionManager.getInstance().getString("IS_HAD_NEWVERSION"));
    }

    @Test
    public void recreatedScreenHoldsOnlyItsNewPage() throws Exception {
        // setup() runs create, start and resume, and recreate() then rebuilds the activity. Idling
        // commits the pending fragment transactions, so the count below covers every page the
        // rebuilt manager holds, and that single page must be the instance cached under "home".
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> pages = main.get().getSupportFragmentManager().getFragments();
        assertEquals(1, pages.size());
        assertSame(MainTabActivity.fragmentCache.get("home"), pages.get(0));
    }

    @Test
    public void cancelClosesTheAppOnlyBelowTheMinimumVersion() throws Exception {
        // With minimum 1.0 the app meets the minimum, so cancel only dismisses the offer.
        app.gateway.setVersion("2.0", "1.0", APK);
        MainTabActivity a = OnlineTabTest.startMain();
        ConfirmDialog2 offer = updateOffer();
        offer.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(offer.isShowing());
        assertFalse(a.isFinishing());

        // Raising the minimum to 1.5 puts the app's 1.0 below it. A second screen started in the
        // same test must then finish when cancel is tapped.
        app.gateway.setVersion("2.0", "1.5", APK);
        MainTabActivity b = OnlineTabTest.startMain();
        offer = updateOffer();
        offer.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void updateWithoutDownloadUrlShowsToast() throws Exception {
        // An empty link still produces the offer. Confirming it must show the update-failed toast
        // and keep the screen open.
        app.gateway.setVersion("2.0", "1.0", "");
        MainTabActivity a = OnlineTabTest.startMain();
        ConfirmDialog2 offer = updateOffer();
        offer.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(a.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
