/*
 * Checks that AutoSwipeRefreshLayout.autoRefresh both shows the spinner and calls the refresh
 * listener itself. A plain SwipeRefreshLayout calls its listener only on a user swipe, not on
 * setRefreshing.
 */
package com.raltetec.globalcard.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoSwipeRefreshLayoutTest {

    /** My Orders loads its first page only through autoRefresh(). */
    @Test
    public void autoRefreshShowsTheSpinnerAndCallsTheListener() {
        AutoSwipeRefreshLayout layout = new AutoSwipeRefreshLayout(RuntimeEnvironment.getApplication());
        // An array, so the anonymous listener can count into it.
        final int[] calls = {0};
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }
        });

        layout.autoRefresh();

        // Checked right after the call with no looper idle, so the listener must run
        // synchronously, exactly once.
        assertEquals(1, calls[0]);
        assertTrue(layout.isRefreshing());
    }
}
