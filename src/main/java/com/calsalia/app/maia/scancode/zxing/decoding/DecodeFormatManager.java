/*
 * Holds the two format lists that decoding hints are built from: sixteen non-QR symbologies in one
 * and QR alone in the other. Both are filled once in the static block and shared as public mutable
 * vectors, so callers copy them with addAll instead of editing them.
 */
package com.calsalia.app.maia.scancode.zxing.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

public class DecodeFormatManager {

    public static final Vector<BarcodeFormat> BAR_CODE_FORMATS;
    public static final Vector<BarcodeFormat> QR_CODE_FORMATS;

    static {
        // QRCodeParser.getHints joins both lists when it is given no formats.
        BAR_CODE_FORMATS = new Vector<BarcodeFormat>();
        BAR_CODE_FORMATS.add(BarcodeFormat.AZTEC);
        BAR_CODE_FORMATS.add(BarcodeFormat.CODABAR);
        BAR_CODE_FORMATS.add(BarcodeFormat.CODE_39);
        BAR_CODE_FORMATS.add(BarcodeFormat.CODE_93);
        BAR_CODE_FORMATS.add(BarcodeFormat.CODE_128);
        BAR_CODE_FORMATS.add(BarcodeFormat.DATA_MATRIX);
        BAR_CODE_FORMATS.add(BarcodeFormat.EAN_8);
        BAR_CODE_FORMATS.add(BarcodeFormat.EAN_13);
        BAR_CODE_FORMATS.add(BarcodeFormat.ITF);
        BAR_CODE_FORMATS.add(BarcodeFormat.MAXICODE);
        BAR_CODE_FORMATS.add(BarcodeFormat.PDF_417);
        BAR_CODE_FORMATS.add(BarcodeFormat.RSS_14);
        BAR_CODE_FORMATS.add(BarcodeFormat.RSS_EXPANDED);
        BAR_CODE_FORMATS.add(BarcodeFormat.UPC_A);
        BAR_CODE_FORMATS.add(BarcodeFormat.UPC_E);
        BAR_CODE_FORMATS.add(BarcodeFormat.UPC_EAN_EXTENSION);
        QR_CODE_FORMATS = new Vector<BarcodeFormat>();
        QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
    }
}
