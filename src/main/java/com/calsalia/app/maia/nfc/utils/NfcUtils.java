/*
 * Wraps Android NFC calls in a singleton: it checks adapter state, reads a tag's hardware ID as
 * hex, reads the first record of a discovered NDEF message, and writes an NfcBean as one
 * well-known text record. Writing runs writeNFC, then createTextRecord, then wraps that single
 * record in an NdefMessage, and writeTag connects, writes and closes the tag. Results come back as
 * the int codes declared at the top.
 */
package com.calsalia.app.maia.nfc.utils;

import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calsalia.app.maia.base.entity.NfcBean;

import java.nio.charset.Charset;
import java.util.Arrays;

public class NfcUtils {

    /**
     * Status codes returned to callers: writeNFC yields SUCCESS or FAIL, and ifNFCUse yields
     * NO_SUPPORT or NO_OPEN.
     */
    public final static int SUCCESS = 1;
    public final static int FAIL = 2;
    public final static int NO_SUPPORT = 3;
    public final static int NO_OPEN = 4;
    public final static int INFO_EMPTY = 5;
    public final static int PERMISSION_DENIED = 6;
    public static boolean isCloseNFCRead;

    /**
     * The JVM creates mInstance once, when get() first touches this holder class.
     */
    public static class Holder {
        public static final NfcUtils mInstance = new NfcUtils();
    }

    private NfcUtils() {

    }

    public static NfcUtils get() {
        return Holder.mInstance;
    }

    /**
     * 检测NFC
     *
     * @param activity Activity
     * @return code
     */
    public int ifNFCUse(Context activity) {
        // getDefaultAdapter returns null on devices without NFC hardware, which is reported as
        // NO_SUPPORT.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter == null) {
            return NO_SUPPORT;
        } else if (!nfcAdapter.isEnabled()) {
            return NO_OPEN;
        }
        // -1 means NFC exists and is switched on; it matches none of the named codes.
        return -1;
    }

    /**
     * 读取卡号
     *
     * @param intent getIntent()
     * @return
     */
    public String readNfcCardNo(Intent intent) {
        String nfcTag = "";
        // The intent must carry EXTRA_TAG, because parseCardNoFromTag reads the tag's ID without a
        // null check.
        Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        nfcTag = parseCardNoFromTag(tag);
        return nfcTag;
    }

    /**
     * 读取文本内容
     *
     * @param intent getIntent()
     * @return content
     */
    public String readNfcTag(Intent intent) {
        String nfcTag = "";
        // Only NDEF_DISCOVERED intents are parsed; any other action returns an empty string.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] msgs = null;
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                    int length = msgs[i].toByteArray().length;
                }
            }
            if (msgs != null) {
                try {
                    // Only the first record of the first message is read. Empty arrays or a decode
                    // error give "", while a record that is not a text record gives null from
                    // parseTextRecord.
                    nfcTag = parseTextRecord(msgs[0].getRecords()[0]);
                } catch (Exception e) {
                    nfcTag = "";
                }
            }
        }
        return nfcTag;
    }

    /**
     * 读取第一条NdefRecord
     *
     * @param intent getIntent()
     * @return NdefRecord
     */
    public NdefRecord readNdefRecord(Intent intent) {
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] msgs = null;
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                    int length = msgs[i].toByteArray().length;
                }
            }
            if (msgs != null) {
                try {
                    // Any failure reaching the first record, such as an empty message array,
                    // returns null, just as a non-NDEF intent does.
                    return msgs[0].getRecords()[0];
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;

    }

    /**
     * Ndef领域文本
     *
     * @param ndefRecord NdefRecord
     * @return content
     */
    public String parseTextRecord(NdefRecord ndefRecord) {
        // Only records with TNF_WELL_KNOWN and type RTD_TEXT are decoded; anything else returns
        // null.
        if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
            return null;
        }
        if (!Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }

        try {
            byte[] payload = ndefRecord.getPayload();
            String textRecord = "";
            // The whole payload is decoded as UTF-8, with no status byte or language code
            // stripped. That matches createTextRecord, which writes raw text, so the records it
            // creates read back unchanged.
            textRecord += new String(payload, 0, payload.length, "UTF-8");
            return textRecord;
        } catch (Exception e) {
            // A decoding failure is rethrown without a message; readNfcTag catches it and returns
            // "".
            throw new IllegalArgumentException();
        }
    }

    /**
     * Ndef领域Id
     *
     * @param ndefRecord NdefRecord
     * @return content
     */
    public String parseTextIdentifier(NdefRecord ndefRecord) {
        if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
            return null;
        }
        if (!Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }

        try {
            // Decodes the record's ID field instead of its payload. Records built by
            // createTextRecord have an empty ID, so they yield "".
            byte[] payload = ndefRecord.getId();
            String textRecord = "";
            textRecord += new String(payload, 0, payload.length, "UTF-8");
            return textRecord;
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * 拿到卡号
     */
    public static String parseCardNoFromTag(Tag tag) {
        // Card number is the tag's hardware identifier bytes rendered as uppercase hex.
        return byteArrayToHexString(tag.getId());
    }

    /**
     * 字节转十六进制字符串
     */
    public static String byteArrayToHexString(byte[] data) {
        String str = "";
        String[] HEX_ARR = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B",
                "C", "D", "E", "F"};
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            byte hex;
            hex = data[i];
            // Masking with 0xF undoes sign extension for negative bytes. For example, 0xA5 (-91)
            // >> 4 is -6, and -6 & 0xF is 10, giving "A"; then -91 & 0xF is 5, so the byte becomes
            // "A5". An empty array gives "".
            stringBuilder.append(HEX_ARR[(hex >> 4) & 0xF])
                    .append(HEX_ARR[hex & 0xF]);
        }
        str = stringBuilder.toString();
        return str;
    }

    /**
     * 创建一个text NdefRecord
     *
     * @param nfcBean 内容
     * @return content
     */
    public NdefRecord createTextRecord(NfcBean nfcBean) {
        Charset utfEncoding = Charset.forName("UTF-8");

        if (!TextUtils.isEmpty(nfcBean.Identifier)) {
            String text = nfcBean.Identifier;
            byte[] textBytes = text.getBytes(utfEncoding);
            byte[] textLength = new byte[textBytes.length];
            System.arraycopy(textBytes, 0, textLength, 0, textBytes.length);
        }

        // A null or empty Info produces a record with a zero-length payload.
        byte[] text = new byte[0];
        if (!TextUtils.isEmpty(nfcBean.Info)) {
            text = nfcBean.Info.getBytes(utfEncoding);
        }

        byte[] data = new byte[text.length];
        System.arraycopy(text, 0, data, 0, text.length);

        // The record gets an empty ID and plain UTF-8 text as its payload, so Info "AB" becomes
        // the payload bytes 0x41 0x42.
        NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_TEXT, new byte[0], data);

        return record;
    }

    /**
     * 向一个标签写入NDEF消息
     *
     * @param message 信息
     * @param tag     标签
     */
    public boolean writeTag(NdefMessage message, Tag tag) {
        Ndef ndef = null;
        try {
            // Ndef.get returns null for tags without NDEF support. The connect call then throws,
            // which is caught, and the method returns false.
            ndef = Ndef.get(tag);
            ndef.connect();
            ndef.writeNdefMessage(message);
        } catch (Exception e) {
            return false;
        } finally {
            if (ndef != null) {
                try {
                    // close is always attempted and its errors are ignored, so the result reflects
                    // only connect and write.
                    ndef.close();
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }

    /**
     * 通过intent获取到tag内容写入内容
     *
     * @param intent   getIntent()
     * @param nfcBean 内容
     * @return code
     */
    public int writeNFC(Intent intent, NfcBean nfcBean) {
        NdefRecord[] mNdefRecords;
        Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // The message holds exactly one record, so any NDEF content already on the tag is replaced
        // by this text record.
        mNdefRecords = new NdefRecord[]{createTextRecord(nfcBean)};
        NdefMessage mMessage = new NdefMessage(mNdefRecords);
        return writeTag(mMessage, tag) ? SUCCESS : FAIL;
    }
}
