/*
 * Checks nfc/read, nfc/write and nfc/disable by playing the system's part. touch sends the
 * PendingIntent the page registered for foreground dispatch, filled with an NDEF_DISCOVERED
 * intent, then launches the NFCTempActivity that starts. tag builds a Tag around a proxy INfcTag
 * whose ndefWrite stores each message in written, so a write can be checked byte for byte. NFC
 * hardware and the NFC feature flag are switched on before each test.
 */
package com.calsalia.app.maia.webkit.handler;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.nfc.NFCTempActivity;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** nfc/read, write and disable: foreground dispatch on the page, the tag intent arriving at NFCTempActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class NFCHandlerTest {

    /** NDEF messages the tag received. */
    private final List<NdefMessage> written = new ArrayList<>();

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void nfcHardware() {
        // Both the package feature and the shadow adapter's hardware flag are set, so
        // NfcAdapter.getDefaultAdapter returns an adapter.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
    }

    @Test
    public void readWriteAndDisableWithATag() throws Exception {
        Page page = Page.openFromHome();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(page.activity);
        shadowOf(adapter).setEnabled(true);
        // Opening the page alone enables foreground dispatch for it.
        assertSame(page.activity, shadowOf(adapter).getEnabledActivity()); // the page's foreground dispatch

        page.go("baiduboxlite://nfc/read?x=1&callback=read");
        NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, "EQ-9".getBytes(UTF_8), "塔吊3号".getBytes(UTF_8));
        // The tag holds the message, and the intent carries it a second time in
        // EXTRA_NDEF_MESSAGES.
        touch(adapter, tag(new NdefMessage(record)), new NdefMessage(record));
        JSONObject read = page.reply("read");
        assertEquals("0", read.getString("status"));
        // cardNo is the tag id bytes 04 A1 B2 C3 written as upper-case hex.
        assertEquals("04A1B2C3", read.getJSONObject("data").getString("cardNo"));
        // content is the record payload percent-encoded as UTF-8, not raw text.
        assertEquals("%E5%A1%94%E5%90%8A3%E5%8F%B7", read.getJSONObject("data").getString("content"));
        // identifier is the record's id field.
        assertEquals("EQ-9", read.getJSONObject("data").getString("identifier"));

        page.go("baiduboxlite://nfc/write?content=" + android.net.Uri.encode("已检修") + "&callback=write");
        // An empty tag with a null message receives the write, and the intent then carries no NDEF
        // messages.
        touch(adapter, tag(null), null);
        assertEquals("0", page.reply("write").getString("status"));
        // The payload is the content as plain UTF-8 bytes, with no language prefix.
        assertEquals("已检修", new String(written.get(0).getRecords()[0].getPayload(), UTF_8));
        // A write without content answers 1001.
        assertEquals("1001", page.call("nfc/write?x=1").getString("status"));

        assertEquals("0", page.call("nfc/disable?x=1").getString("status"));
        shadowOf(adapter).setEnabled(false);
        // After disable, with the adapter turned off, read answers 1004.
        assertEquals("1004", page.call("nfc/read?x=1").getString("status"));
    }

    /** The user holds the tag to the phone: the system fills the dispatch PendingIntent and starts NFCTempActivity. */
    private void touch(NfcAdapter adapter, Tag tag, NdefMessage message) throws Exception {
        Intent tagIntent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        if (message != null) {
            tagIntent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        }
        // getIntent() returns the PendingIntent the page gave foreground dispatch. Sending it with
        // tagIntent fills in its extras, as the system does.
        shadowOf(adapter).getIntent().send(RuntimeEnvironment.getApplication(), 0, tagIntent);
        // Passes over other starts and launches the one with the NDEF action.
        Activity temp = Launcher.launch(Await.started("the tag's page", i -> NfcAdapter.ACTION_NDEF_DISCOVERED.equals(i.getAction())));
        assertEquals(NFCTempActivity.class, temp.getClass());
    }

    /** An NDEF tag whose tag service (the chip) keeps what is written to it. */
    private Tag tag(NdefMessage content) {
        // Methods reporting tag state answer true, and asBinder answers null. Any other int method
        // answers 0, and everything else answers null.
        INfcTag chip = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "isNdef":
                case "isPresent":
                case "isTagUpToDate":
                    return true;
                case "ndefWrite":
                    // args[1] is the message being written. Every written message goes into the
                    // shared list, whichever tag received it.
                    written.add((NdefMessage) args[1]);
                    return 0;
                case "asBinder":
                    return null;
                default:
                    return method.getReturnType() == int.class ? 0 : null;
            }
        });
        // These extras for the NDEF technology hold the stored message, a maximum size of 888, the
        // card state and the NDEF type.
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", content);
        ndef.putInt("ndefmaxlength", 888);
        ndef.putInt("ndefcardstate", 2);
        ndef.putInt("ndeftype", 2);
        // Calls the hidden constructor with the id bytes, technology list {6}, the extras bundle
        // matched to that technology, and the proxy as the tag service.
        Tag tag = ReflectionHelpers.callConstructor(Tag.class,
                ClassParameter.from(byte[].class, new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}),
                ClassParameter.from(int[].class, new int[]{6}), ClassParameter.from(Bundle[].class, new Bundle[]{ndef}),
                ClassParameter.from(int.class, 1), ClassParameter.from(long.class, 1L), ClassParameter.from(INfcTag.class, chip));
        tag.setConnectedTechnology(6); // Ndef.connect() on the host does not record the connected technology
        return tag;
    }
}
