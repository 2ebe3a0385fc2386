/*
 * Runs CaptureActivity under Robolectric and hands decodeFrame a synthetic camera frame. A
 * readable Code 128 barcode must finish the activity with the text in CacheUtil under "result" and
 * result code 9. A blank frame must leave it running with nothing cached.
 */
package com.raltetec.globalcard.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.raltetec.globalcard.util.CacheUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private static final String ICCID = "89852340001234567890";
    private static final int W = 640;
    private static final int H = 480;

    @After
    public void clear() {
        // Clears the cached result so one test's stored value cannot break the other test's
        // assertNull.
        CacheUtil.remove("result");
    }

    /** A white landscape frame's luminance plane with the barcode drawn across its short side,
     *  as the camera sees a horizontal barcode while the phone is held upright. */
    private static byte[] frameWithBarcode() {
        BitMatrix code = new Code128Writer().encode(ICCID, BarcodeFormat.CODE_128, 400, 120);
        // Uses the 4:2:0 frame size: 640 * 480 = 307200 luminance bytes plus 153600 for chroma,
        // and every byte starts white.
        byte[] y = new byte[W * H * 3 / 2];
        Arrays.fill(y, (byte) 255);
        // The barcode is placed transposed, so if the matrix is the requested 400 by 120, left =
        // (640 - 120) / 2 = 260 and top = (480 - 400) / 2 = 40, which centres it.
        int left = (W - code.getHeight()) / 2;
        int top = (H - code.getWidth()) / 2;
        for (int cy = 0; cy < code.getHeight(); cy++) {
            for (int cx = 0; cx < code.getWidth(); cx++) {
                if (code.get(cx, cy)) {
                    // Module (cx, cy) lands at row top + cx and column left + cy, so the barcode's
                    // vertical bars become horizontal lines in the frame.
                    y[(top + cx) * W + left + cy] = 0;
                }
            }
        }
        return y;
    }

    @Test
    public void decodedFrameIsHandedToTheCallerThroughCacheUtilAndResultCode9() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();

        assertTrue(activity.decodeFrame(frameWithBarcode(), W, H));

        assertEquals(ICCID, CacheUtil.get("result"));
        assertEquals(9, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frameWithoutCodeKeepsScanning() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        byte[] blank = new byte[W * H * 3 / 2];
        Arrays.fill(blank, (byte) 255);

        assertFalse(activity.decodeFrame(blank, W, H));

        assertNull(CacheUtil.get("result"));
        assertFalse(activity.isFinishing());
    }
}
