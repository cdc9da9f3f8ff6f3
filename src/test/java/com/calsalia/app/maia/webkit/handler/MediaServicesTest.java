/*
 * Exercises the media, video, audio and face bridge calls by answering each activity the page
 * starts for a result, then checks the JSON each callback receives. Camera starts are recognised
 * by their EXTRA_OUTPUT extra. output maps that FileProvider URI back to a local file, so the test
 * can write what a camera app would before delivering RESULT_OK. video writes a file and registers
 * metadata and a frame for it. The audio test feeds a fixed microphone buffer through
 * ShadowAudioRecord and a recognition result through ShadowSpeechRecognizer.
 */
package com.calsalia.app.maia.webkit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;

import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The media, video, audio and face bridge calls and the services they look up (camera and microphone: the host's). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class MediaServicesTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Grants the four permissions before each test, so no request stops at a permission check.
     */
    @Before
    public void grantPermissions() {
        // the user accepts the camera, microphone and storage prompts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** media/choosePhotoOrVideo, video/recording (+ cancel), playback, compress, photo/cameraContinuously. */
    @Test
    public void mediaVideoAndContinuousCamera() throws Exception {
        Page page = Page.openFromHome();
        // max=2 is passed, but the result below returns a single clip through setData.
        page.go("baiduboxlite://media/choosePhotoOrVideo?max=2&callback=media");
        // Picks the ACTION_GET_CONTENT start out of those recorded.
        ShadowActivity.IntentForResult pick = page.startedForResult("the picker", i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        File clip = video(new File(page.activity.getExternalFilesDir(null), "clip.mp4"));
        // Delivers the picker result as if the user had chosen the clip. Type 1 in the reply lists
        // it under videos.
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        JSONObject media = page.reply("media");
        assertEquals("1", media.getString("type"));
        // The url comes back in the form encodePhotoPath gives, not as a raw file path.
        assertEquals(BridgeUtil.encodePhotoPath(clip.getPath()), media.getJSONArray("videos").getJSONObject(0).getString("url"));

        page.go("baiduboxlite://video/recording?duration=15&callback=rec");
        ShadowActivity.IntentForResult camera = started(page, "the video camera");
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // The duration value is passed through unchanged as EXTRA_DURATION_LIMIT, which Android
        // reads in seconds.
        assertEquals(15, camera.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        // The clip is written where the intent asked before the result arrives, because the result
        // intent carries no data.
        File recorded = video(output(page, camera.intent));
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        JSONObject rec = page.reply("rec");
        assertEquals(BridgeUtil.encodePhotoPath(recorded.getPath()), rec.getString("saveUrl"));
        // fileSize is the byte count that video wrote, 2048.
        assertEquals(2048, rec.getIntValue("fileSize"));
        // thumbUrl decodes to a non-empty file built from the frame that video registered.
        assertTrue(new File(BridgeUtil.decodePhotoPath(rec.getString("thumbUrl"))).length() > 0);
        page.go("baiduboxlite://video/recording?callback=rec2");
        // RESULT_CANCELED with null data answers status 1002.
        shadowOf(page.activity).receiveResult(started(page, "the video camera").intent, Activity.RESULT_CANCELED, null);
        assertEquals("1002", page.reply("rec2").getString("status"));

        assertEquals("0", page.call("video/playback?url=" + Uri.encode(rec.getString("saveUrl"))).getString("status"));
        Intent player = Page.startedWith(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        JSONObject compressed = page.call("video/compress?maxSize=1&url=" + Uri.encode(rec.getString("saveUrl")));
        // With maxSize=1 the reply's url is the input url, returned unchanged.
        assertEquals(rec.getString("saveUrl"), compressed.getString("url"));
        // An iceassets URL naming a file that does not exist answers 1103.
        assertEquals("1103", page.call("video/compress?maxSize=1&url=" + Uri.encode("iceassets:///none.mp4")).getString("status"));

        // photo/cameraContinuously: shot after shot until continuousCount
        page.go("baiduboxlite://photo/cameraContinuously?continuousCount=2&callback=shots");
        // Each shot is a separate camera start, and each one is answered before the next is
        // awaited.
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult shot = started(page, "shot " + (i + 1));
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
            // Writes a 40x30 JPEG to the requested output so the page has a real image to list.
            try (FileOutputStream out = new FileOutputStream(output(page, shot.intent))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(page.activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        }
        // After continuousCount results, a single reply lists both photos.
        assertEquals(2, page.reply("shots").getJSONArray("photos").size());
    }

    /** audio/record (done, cancel), with autoText the system recognizer's text; face/livingdetect. */
    @Test
    public void audioAndFace() throws Exception {
        // 3200 bytes of constant samples make up the microphone input.
        byte[] voice = new byte[3200];
        Arrays.fill(voice, (byte) 7);
        int[] left = {voice.length};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() { // the microphone: 0.1 s of sound
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Each read hands out min(size, remaining) and then 0 once drained, so the
                // recording receives exactly 3200 bytes. The count lives in an array so the
                // anonymous class can change it.
                int n = Math.min(size, left[0]);
                left[0] -= n;
                return n;
            }
        });
        Page page = Page.openFromHome();
        page.go("baiduboxlite://audio/record?callback=rec");
        // Page.dialog finds the open dialog by its text, and the recording runs while that dialog
        // is showing.
        AlertDialog recording = (AlertDialog) Page.dialog("录音中…");
        // Waits until the source is drained, so stopping happens only after all 3200 bytes have
        // been read.
        Await.until("the recording", () -> left[0] == 0);
        recording.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File pcm = new File(BridgeUtil.decodePhotoPath(page.reply("rec").getJSONObject("data").getString("audioPath")));
        // The saved file holds exactly the bytes read, 3200, with nothing added.
        assertEquals(voice.length, pcm.length());

        page.go("baiduboxlite://audio/record?callback=cancel");
        ((AlertDialog) Page.dialog("录音中…")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button cancels the recording, and the reply has status 1001.
        assertEquals("1001", page.reply("cancel").getString("status"));
        // This call has neither a token nor a callback and answers 1. The next request supplies
        // token=t1.
        assertEquals("1", page.call("audio/record?autoText=1").getString("status"));

        page.go("baiduboxlite://audio/record?autoText=1&token=t1&callback=text");
        ((AlertDialog) Page.dialog("录音中…")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the recognizer start. The test then delivers its results bundle, and the first
        // string becomes data.text.
        Page.idle();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("明天上午检查脚手架")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("明天上午检查脚手架", page.reply("text").getJSONObject("data").getString("text"));

        page.go("baiduboxlite://face/livingdetect?x=1&callback=face");
        ShadowActivity.IntentForResult camera = started(page, "the face camera");
        // The face camera intent asks for the front camera through the CAMERA_FACING extra set to
        // 1.
        assertEquals(1, camera.intent.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        try (FileOutputStream out = new FileOutputStream(output(page, camera.intent))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        String image = page.reply("face").getJSONArray("details").getJSONObject(0).getString("imageUrl");
        // imageUrl decodes to the same file the camera was asked to write.
        assertEquals(output(page, camera.intent).getPath(), BridgeUtil.decodePhotoPath(image));
        page.go("baiduboxlite://face/livingdetect?x=1&callback=noface");
        shadowOf(page.activity).receiveResult(started(page, "the face camera").intent, Activity.RESULT_CANCELED, null);
        // Cancelling the face camera answers status 3.
        assertEquals("3", page.reply("noface").getString("status"));
    }

    /** The camera the step started for a result: a start with a file to write to, passing over others. */
    private static ShadowActivity.IntentForResult started(Page page, String what) throws InterruptedException {
        // Selects the start by its EXTRA_OUTPUT extra, so only starts that hand over a file to
        // write count.
        return page.startedForResult(what, i -> i.hasExtra(MediaStore.EXTRA_OUTPUT));
    }

    /** The file behind the camera intent's FileProvider output (res/xml/maia_webkit_file_paths.xml). */
    private static File output(Page page, Intent intent) {
        // The URI path has the form /root/rest. Its first segment chooses the base directory by
        // the root names used in the FileProvider paths file.
        Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String root = uri.getPathSegments().get(0);
        File base = root.equals("maia_external_files") ? page.activity.getExternalFilesDir(null)
                : root.equals("maia_cache") ? page.activity.getCacheDir() : root.equals("maia_files") ? page.activity.getFilesDir()
                : root.equals("maia_external") ? android.os.Environment.getExternalStorageDirectory() : new File("/");
        // substring(root.length() + 2) drops the leading slash, the root and the slash after it.
        // For /maia_cache/img/a.jpg this gives img/a.jpg under getCacheDir(). An unknown root
        // falls back to /.
        return new File(base, uri.getPath().substring(root.length() + 2));
    }

    /** The camera app's video: bytes on disk and a frame for the thumbnail. */
    private static File video(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes become the file size the recording reply reports.
            out.write(new byte[2048]);
        }
        // Registers width 64, height 48 and a duration of 2000 ms, plus a 64x48 frame at 1,000,000
        // microseconds (1 s) for the thumbnail to read.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1_000_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return file;
    }
}
