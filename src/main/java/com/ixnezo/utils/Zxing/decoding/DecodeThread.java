package com.ixnezo.utils.Zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes camera frames, with its {@link DecodeHandler}.
 */
final class DecodeThread extends Thread {
    private final Handler resultHandler;
    private final Map<DecodeHintType, Object> hints;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(Handler resultHandler, Collection<BarcodeFormat> decodeFormats, String characterSet) {
        this.resultHandler = resultHandler;
        this.hints = DecodeHandler.buildHints(decodeFormats, characterSet);
    }

    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(Looper.myLooper(), resultHandler, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
