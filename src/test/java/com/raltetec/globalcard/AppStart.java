/*
 * Runs the app's launcher screen once against a GatewayStub and records what it shows. The
 * activity is set up, the main looper is idled so posted work runs, and the whole window is drawn
 * into a bitmap saved as a PNG. printTexts then walks the view tree. Native graphics mode makes
 * the drawing produce real pixels.
 */
package com.raltetec.globalcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltetec.globalcard.moudle.guide.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import gateway.GatewayStub;

/**
 * The start (README): the stand-in gateway, the app pointed at it, the launcher screen with the real
 * MyApplication from the manifest; saves target/start.png and prints the screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        GatewayStub gateway = GatewayStub.start(0);
        // The property is set before the activity is built, so the app sees the gateway's url from
        // its first request.
        System.setProperty("apigw.url", gateway.url());
        try {
            Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream fails if the
            // target folder is missing.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + png.getAbsolutePath());
            printTexts(screen);
        } finally {
            // The gateway is stopped even when drawing or saving fails. This test does not clear
            // apigw.url.
            gateway.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped with all its children, so only texts on screen are printed,
        // depth first in child order. Empty texts are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
