/*
 * Builds each custom view straight from the application context with no attribute set. Each view
 * is driven through measure, layout or draw the way a layout would drive it, and the test checks
 * it neither throws nor sizes itself wrong.
 */
package com.raltetec.globalcard.common.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's own drawn views under inputs they meet in layouts. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)     // real character widths
    public void aCharacterWiderThanTheLineStandsOnALineOfItsOwn() {
        MyTextView text = new MyTextView(context, null);
        // With no width, each character is wider than the line, so "ab" takes one line per
        // character: 2 lines.
        text.setText("ab");
        // not measured yet, so no width is available at all
        assertEquals(2, text.getLineCount());
    }

    @Test
    public void searchFieldWithoutHintDrawsItsIcon() {
        IconCenterEditText field = new IconCenterEditText(context, null);
        ColorDrawable icon = new ColorDrawable(0xff888888);
        // setCompoundDrawables uses the drawable's own bounds, so a 20 by 20 box is set first.
        icon.setBounds(0, 0, 20, 20);
        field.setCompoundDrawables(icon, null, null, null);
        field.layout(0, 0, 300, 60);
        // There is no assertion: the test passes if drawing does not throw.
        field.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void waveWithWrapContentTakesTheRoomGiven() {
        WaterWaveView wave = new WaterWaveView(context, null);
        // AT_MOST 200 in both directions is what wrap_content inside a 200-pixel parent receives,
        // and the wave must use all of it.
        int atMost = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST);
        wave.measure(atMost, atMost);
        assertEquals(200, wave.getMeasuredWidth());
        assertEquals(200, wave.getMeasuredHeight());
    }
}
