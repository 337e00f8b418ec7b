package com.ixnezo.utils.Zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera for the QR scanner, shows its preview on a SurfaceHolder and hands
 * single preview frames to a decode handler. One instance per process, made by
 * {@link #init(Context, boolean)}.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    /** 扫描框占屏幕宽度的比例. */
    private static final float FRAME_WIDTH_RATIO = 0.65f;

    private static CameraManager cameraManager;

    private final Context context;
    private final boolean isPortrait;
    private Camera camera;
    private Point cameraResolution;
    private Point screenResolution;
    private Rect framingRect;
    private boolean previewing;

    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null && cameraResolution != null) {
                Message message = previewHandler.obtainMessage(previewMessage,
                        cameraResolution.x, cameraResolution.y, data);
                message.sendToTarget();
                previewHandler = null;
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (autoFocusHandler != null) {
                autoFocusHandler.sendMessageDelayed(
                        autoFocusHandler.obtainMessage(autoFocusMessage, success), 1500L);
                autoFocusHandler = null;
            }
        }
    };

    /**
     * @param context    the application
     * @param isPortrait the scanner screen is shown in portrait
     */
    public static void init(Context context, boolean isPortrait) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context, isPortrait);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context, boolean isPortrait) {
        this.context = context;
        this.isPortrait = isPortrait;
    }

    /**
     * Opens the camera and shows its preview on the holder.
     *
     * @throws IOException when the camera cannot be opened
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            if (isPortrait) {
                camera.setDisplayOrientation(90);
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenResolution = new Point(dm.widthPixels, dm.heightPixels);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            cameraResolution = size == null ? new Point(screenResolution)
                    : new Point(size.width, size.height);
        }
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            previewHandler = null;
            autoFocusHandler = null;
            camera.release();
            camera = null;
        }
    }

    /**
     * Asks for one preview frame; it comes to the handler as message {@code message} with the
     * frame width, height and bytes.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Asks for an auto focus; when done the handler gets message {@code message}.
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // Some cameras have no auto focus; the next frame is tried without it.
                handler.sendMessageDelayed(handler.obtainMessage(message, false), 1500L);
                autoFocusHandler = null;
            }
        }
    }

    /**
     * The square scanning window in the middle of the screen, in screen pixels.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * FRAME_WIDTH_RATIO);
            int left = (dm.widthPixels - width) / 2;
            int top = (dm.heightPixels - width) / 3;
            framingRect = new Rect(left, top, left + width, top + width);
        }
        return framingRect;
    }
}
