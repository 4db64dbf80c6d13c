/*
 * Decodes 2D codes from camera frames with ZXing's QRCodeReader. The requested region is cropped
 * from the frame's luminance, binarized with HybridBinarizer, decoded with shared hints, and
 * ZXing's format is mapped onto CodeFormat. The reader is reset after every attempt, whether it
 * succeeds or throws, so one instance can be reused from frame to frame.
 */
package com.dalrizo.scannerlibrary.codec;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QrDecoder implements Decoder{
    private QRCodeReader reader;
    /**
     * Shared by every instance and filled once in the static block: UTF-8 is the character set
     * hint, and the possible formats are QR Code, Data Matrix and MaxiCode.
     */
    private static Map<DecodeHintType, Object> hints = new HashMap<>();
    static {
        List<BarcodeFormat> list = new ArrayList<>();
        list.add(BarcodeFormat.QR_CODE);
        list.add(BarcodeFormat.DATA_MATRIX);
        list.add(BarcodeFormat.MAXICODE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.POSSIBLE_FORMATS, list);
    }

    public QrDecoder() {
        reader = new QRCodeReader();
    }

    @Override
    public DecodeResult decode(byte[] data, int width, int height, Rect region)
            throws NotFoundException, FormatException, ChecksumException {
        try {
            // Only the leading width*height luminance bytes are read, so NV21 frames can be passed
            // directly. The region must lie inside width×height, or ZXing throws
            // IllegalArgumentException. The false flag means the crop is not mirrored
            // horizontally.
            PlanarYUVLuminanceSource source = new
                    PlanarYUVLuminanceSource(data, width, height, region.left, region.top,
                    region.width(), region.height(), false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            // Throws NotFoundException when no code is found in the crop; the exception passes to
            // the caller after reset runs.
            Result result = reader.decode(bitmap, hints);
            return new DecodeResult(
                    toCodeFormat(result.getBarcodeFormat()),
                    result.getText());
        } finally {
            reader.reset();
        }
    }

    private CodeFormat toCodeFormat(BarcodeFormat f) {
        switch (f) {
            case AZTEC:
                return CodeFormat.AZTEC;
            case DATA_MATRIX:
                return CodeFormat.DATA_MATRIX;
            case MAXICODE:
                return CodeFormat.MAXICODE;
            case QR_CODE:
                return CodeFormat.QR_CODE;
            // Any ZXing format other than these four is reported as UNKNOW.
            default:
                return CodeFormat.UNKNOW;
        }
    }
}
