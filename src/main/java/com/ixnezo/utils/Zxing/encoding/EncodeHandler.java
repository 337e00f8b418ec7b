package com.ixnezo.utils.Zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR code pictures, optionally with an icon in the middle.
 */
public final class EncodeHandler {
    private static final int QR_SIZE = 600;

    private EncodeHandler() {
    }

    /**
     * @param content    the text of the code
     * @param centerIcon icon drawn in the middle (a fifth of the width), or null
     * @param withMargin keep the white quiet zone around the code
     * @return the picture, or null when the text cannot be encoded
     */
    public static Bitmap encode(String content, Bitmap centerIcon, boolean withMargin) {
        if (content == null || content.length() == 0)
            return null;
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // High correction so that the icon in the middle does not spoil the code.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, withMargin ? 2 : 0);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (centerIcon != null) {
            int iconSize = width / 5;
            int left = (width - iconSize) / 2;
            int top = (height - iconSize) / 2;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(centerIcon, null, new Rect(left, top, left + iconSize, top + iconSize), null);
        }
        return bitmap;
    }
}
