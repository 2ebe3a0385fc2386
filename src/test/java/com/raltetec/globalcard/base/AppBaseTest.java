/*
 * Each test builds one real screen or handler under AppRule, which resets ActivityStack and the
 * other singletons first. It then acts on it and inspects internal state through reflection or
 * exposed fields: the stack's private activities list, a web screen's progressTimer, and what
 * CrashHandler does with an exception.
 */
package com.raltetec.globalcard.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.moudle.CrashHandler;
import com.raltetec.globalcard.moudle.getonline.activity.SearchActivity;
import com.raltetec.globalcard.moudle.mall.PayDollarWebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

/** What every screen shares: the activity stack, the web pages' progress and the crash handler. */
@RunWith(RobolectricTestRunner.class)
public class AppBaseTest {
    @Rule public AppRule app = new AppRule();

    @Test
    public void aDestroyedScreenLeavesTheActivityStack() {
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        // The live private list is read once, so checking that same list after destroy() shows the
        // activity removed itself.
        List<?> activities = ReflectionHelpers.getField(ActivityStack.getInstance(), "activities");
        assertTrue(activities.contains(screen.get()));
        screen.destroy();
        assertFalse(activities.contains(screen.get()));
    }

    @Test
    public void retryAfterALoadErrorStopsTheEarlierProgressTimer() {
        Intent intent = new Intent().putExtra("type", "VISA").putExtra("orderId", "PAY1").putExtra("amount", 1.0);
        PayDollarWebActivity web = Robolectric.buildActivity(PayDollarWebActivity.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web_view);
        // The timer in use before the error; the retry below must cancel it.
        Timer first = web.progressTimer;
        // The page's own WebViewClient is called directly to report a failed load, and the click
        // on do_layout then retries.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "no network", "https://payment.example/");
        web.findViewById(R.id.do_layout).performClick();
        try {
            // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
            // so the throw proves the first timer stopped. Reaching fail() means it is still live.
            first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the first timer still runs");
        } catch (IllegalStateException cancelled) {
            // as it should
        } finally {
            // The current timer is cancelled so its thread does not outlive the test.
            web.progressTimer.cancel();
        }
    }

    @Test
    public void crashHandlerHandsTheExceptionOnToTheDefaultHandler() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handed = new AtomicReference<>();
        // The recorder is installed before the CrashHandler is built. It is therefore the default
        // handler whether CrashHandler reads it at construction or at the call.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed.set(ex));
        try {
            RuntimeException crash = new RuntimeException("boom");
            new CrashHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handed.get());
        } finally {
            // The JVM-wide default handler is restored for later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
