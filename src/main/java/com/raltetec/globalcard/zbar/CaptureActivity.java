/*
 * Scans a barcode or QR code from the camera preview on a portrait-only screen. The surface
 * callbacks and the activity lifecycle open and close a single Camera, every preview frame goes to
 * decodeFrame, and the first frame zxing can read ends the activity. openCamera and closeCamera
 * keep camera null whenever none is held, which is what onResume checks. hasSurface records
 * whether the SurfaceView's surface exists, because the preview cannot start without it.
 */
package com.raltetec.globalcard.zbar;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.util.CacheUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码 (卡号条码/二维码): 相机预览帧交给 zxing 解码。
 * A decoded text is put into CacheUtil under "result" and the activity finishes with result
 * code 9; the callers read it from there in onActivityResult.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final int RESULT_SCANNED = 9;

    /**
     * One reader serves every frame. Its hints are set once in onCreate, and its per-decode state
     * is cleared after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    private Camera camera;
    private boolean hasSurface = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preview is turned by 90 degrees for a portrait screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_capture);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes zxing spend more time on each frame to find codes it would otherwise
        // miss.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        openCamera(surfaceHolder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause the surface may still exist, and then surfaceCreated does not run again,
        // so the camera is reopened here. Before the first surfaceCreated, hasSurface is false and
        // opening waits for that callback.
        if (hasSurface && camera == null) {
            openCamera(holder);
        }
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        try {
            camera = Camera.open();
            // This turns only the on-screen preview. Frames still arrive in the sensor's landscape
            // layout, which is why decodeFrame tries a rotated copy.
            camera.setDisplayOrientation(90);
            Camera.Parameters params = camera.getParameters();
            // Continuous focus is set only when the camera lists it; otherwise the camera keeps
            // its default focus mode.
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // No camera, or the permission is missing.
            Toast.makeText(this, R.string.capture_camera_failed, Toast.LENGTH_SHORT).show();
            // Releases a camera that was opened before the failure, so it is not left held when
            // the activity ends.
            closeCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
        closeCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame reaches onPreviewFrame for a
            // camera being released. Nulling camera makes a second call do nothing and lets
            // onResume reopen.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /**
     * Decodes one preview frame (NV21: its first width * height bytes are the luminance). The
     * preview is landscape while the screen is portrait, so a frame that gives nothing is tried
     * again turned by 90 degrees. Returns whether a code was found.
     */
    boolean decodeFrame(byte[] data, int width, int height) {
        // Frames can still arrive after a code was found and finish() was called. They are
        // dropped, so the result is stored and set only once.
        if (isFinishing()) {
            return false;
        }
        Result result = decode(data, width, height);
        if (result == null) {
            // Only the luminance plane is copied, rotated 90 degrees clockwise: pixel (x, y) goes
            // to row x, column height-1-y of a height-wide image. With width 4 and height 2, pixel
            // (0, 0) lands at index 1 and pixel (3, 1) at index 3*2+0 = 6.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            // Width and height swap, because the rotated image is height pixels wide.
            result = decode(rotated, height, width);
        }
        if (result == null) {
            return false;
        }
        // The text is stored before finish(), so it is already there when the caller's
        // onActivityResult runs.
        CacheUtil.put("result", result.getText());
        setResult(RESULT_SCANNED);
        closeCamera();
        finish();
        return true;
    }

    private Result decode(byte[] data, int width, int height) {
        // The crop covers the whole frame, and false means no horizontal mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset runs on success and failure alike, so no state from this frame carries into
            // the next decode.
            reader.reset();
        }
    }
}
