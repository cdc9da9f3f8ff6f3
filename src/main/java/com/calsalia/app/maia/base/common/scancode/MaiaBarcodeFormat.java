/*
 * Barcode symbologies. Conversion works by ordinal, so inserting or reordering the leading
 * constants shifts every mapping; MANUALLY_ENTER stays after them.
 */
package com.calsalia.app.maia.base.common.scancode;

/**
 * 码制。前面的常量与ZXing BarcodeFormat的顺序一一对应（按ordinal转换），MANUALLY_ENTER表示手动输入
 */
public enum MaiaBarcodeFormat {
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    MAXICODE,
    PDF_417,
    QR_CODE,
    RSS_14,
    RSS_EXPANDED,
    UPC_A,
    UPC_E,
    UPC_EAN_EXTENSION,
    MANUALLY_ENTER
}
