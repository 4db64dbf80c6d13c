/*
 * Contract for turning a raw frame buffer, its width and height, and a crop rectangle into a
 * decoded code. DecodeResult is the immutable pair of format and text that implementations return.
 */
package com.dalrizo.scannerlibrary.codec;

import android.graphics.Rect;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

public interface Decoder {

    DecodeResult decode(byte[] data, int width, int height, Rect region)
            throws NotFoundException, FormatException, ChecksumException, android.nfc.FormatException;

    class DecodeResult {
        public final CodeFormat format;
        public final String     text;

        public DecodeResult(CodeFormat format, String text) {
            this.format = format;
            this.text = text;
        }
    }
}
