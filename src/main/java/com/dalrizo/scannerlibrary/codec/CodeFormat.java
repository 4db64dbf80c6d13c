package com.dalrizo.scannerlibrary.codec;

/**
 * The kinds of 2D codes the scanner tells apart; UNKNOW for any other.
 */
public enum CodeFormat {
    UNKNOW, AZTEC, DATA_MATRIX, MAXICODE, QR_CODE
}
