/*
 * STAND-IN for the CameraKit library's view (com.camerakit:camerakit), which no registry serves
 * here. It has only what the app calls: the lifecycle forwards do nothing, the view paints a plain
 * grey area where the preview would be, and captureImage hands its callback a JPEG of a plain
 * frame of the view's size (480x640 before layout). There is no camera.
 */
package com.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class CameraKitView extends View {

    public interface ImageCallback {
        void onImage(CameraKitView view, byte[] capturedImage);
    }

    private static final int FRAME_COLOR = Color.rgb(0x80, 0x80, 0x80);

    public CameraKitView(Context context) {
        super(context);
    }

    public CameraKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Calls back at once, on the calling thread, with a JPEG of a plain grey frame. */
    public void captureImage(ImageCallback callback) {
        int width = getWidth() > 0 ? getWidth() : 480;
        int height = getHeight() > 0 ? getHeight() : 640;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        if (callback != null) {
            callback.onImage(this, out.toByteArray());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(FRAME_COLOR);
    }

    public void onStart() {
        // stand-in: no camera to open
    }

    public void onResume() {
        // stand-in: no preview to start
    }

    public void onPause() {
        // stand-in: no preview to stop
    }

    public void onStop() {
        // stand-in: no camera to release
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // stand-in: no camera waits for the permission
    }
}
