/*
 * Contract for a finder overlay that ScannerView starts, stops and asks to decode each preview
 * frame within a crop rectangle given in preview pixels.
 */
package com.dalrizo.scannerlibrary.view;

import android.graphics.Rect;

import com.dalrizo.scannerlibrary.codec.CodeFormat;

public interface FinderView {
    void start();

    void stop();

    DecodeResult decodeFrame(byte[] data, int previewWidth, int previewHeight, Rect cropRect);

    /**
     * ScannerView reads text and format only when found is true.
     */
    class DecodeResult {
        public final boolean found;
        public final String text;
        public final CodeFormat format;

        public DecodeResult(boolean found, String text, CodeFormat format) {
            this.found = found;
            this.text = text;
            this.format = format;
        }
    }
}
