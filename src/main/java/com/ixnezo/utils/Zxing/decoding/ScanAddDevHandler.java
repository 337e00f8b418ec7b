package com.ixnezo.utils.Zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixnezo.utils.Zxing.camera.CameraManager;
import com.galmevo.airplug.ScanAddDevAvtivity;

import java.util.Vector;

/**
 * Runs the scan of {@link ScanAddDevAvtivity}: keeps the camera focusing, sends preview frames
 * to the decode thread and gives the first code found to the screen.
 */
public final class ScanAddDevHandler extends Handler {
    static final int MSG_DECODE_SUCCEEDED = 101;
    static final int MSG_DECODE_FAILED = 102;
    private static final int MSG_AUTO_FOCUS = 103;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final ScanAddDevAvtivity activity;
    private final DecodeThread decodeThread;
    private State state;

    public ScanAddDevHandler(ScanAddDevAvtivity activity, Vector<BarcodeFormat> decodeFormats,
                             String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        state = State.SUCCESS;
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_AUTO_FOCUS:
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
                }
                break;
            case MSG_DECODE_SUCCEEDED:
                state = State.SUCCESS;
                activity.handleDecode((Result) message.obj, (Bitmap) null);
                break;
            case MSG_DECODE_FAILED:
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.MSG_DECODE);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the scan and waits for the decode thread to end.
     */
    public void quitSynchronously() {
        state = State.DONE;
        Message.obtain(decodeThread.getHandler(), DecodeHandler.MSG_QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
        removeMessages(MSG_AUTO_FOCUS);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.MSG_DECODE);
            CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }
}
