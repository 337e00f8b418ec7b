package com.ixnezo.utils.Zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Decodes QR codes and bar codes: camera preview frames on the decode thread, and whole
 * bitmaps through {@link #decode(Bitmap)}.
 */
public final class DecodeHandler extends Handler {
    /** 解码一帧: arg1 宽, arg2 高, obj 帧数据. */
    public static final int MSG_DECODE = 1;
    /** 结束解码线程. */
    public static final int MSG_QUIT = 2;

    private final Handler resultHandler;
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(Looper looper, Handler resultHandler, Map<DecodeHintType, Object> hints) {
        super(looper);
        this.resultHandler = resultHandler;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    /**
     * Hints for the given formats; null means QR codes and the common product and industrial
     * bar codes.
     */
    static Map<DecodeHintType, Object> buildHints(Collection<BarcodeFormat> decodeFormats,
                                                  String characterSet) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128,
                    BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.UPC_A, BarcodeFormat.ITF);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.CHARACTER_SET, characterSet != null ? characterSet : "UTF-8");
        return hints;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_DECODE:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case MSG_QUIT:
                Looper looper = Looper.myLooper();
                if (looper != null)
                    looper.quit();
                break;
            default:
                break;
        }
    }

    /**
     * Decodes a camera frame (landscape data, rotated for the portrait screen); the result goes
     * to the result handler as {@link ScanAddDevHandler#MSG_DECODE_SUCCEEDED} or
     * {@link ScanAddDevHandler#MSG_DECODE_FAILED}.
     */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        if (data != null && data.length >= width * height) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            int tmp = width;
            width = height;
            height = tmp;
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, width,
                        height, 0, 0, width, height, false);
                rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // nothing found in this frame
            } finally {
                multiFormatReader.reset();
            }
        }
        if (rawResult != null) {
            Message.obtain(resultHandler, ScanAddDevHandler.MSG_DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            Message.obtain(resultHandler, ScanAddDevHandler.MSG_DECODE_FAILED).sendToTarget();
        }
    }

    /**
     * Decodes a picture.
     *
     * @return the text of the code, or null when the picture holds none
     */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = buildHints(null, null);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
