package com.calsalia.app.maia.webkit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.image.edit.IMGEditActivity;
import com.calsalia.app.maia.image.preview.IMGPreviewActivity;
import com.calsalia.app.maia.image.preview.util.IMGPreviewUtils;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The page's "photo" bridge calls (ResourceHandler) in a page the app opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class ResourceHandlerTest {

    /**
     * JUnit applies this rule around every test in the class.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Runs before every test, so each handler call finds the permissions already granted.
     */
    @Before
    public void grantPermissions() {
        // the user accepts the camera and storage prompts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** chooseImage: the sheet, cancel 1002, then 拍摄 -> camera -> the photo back to the page; bad parameters. */
    @Test
    public void chooseImageCameraAndParameterChecks() throws Exception {
        Page page = Page.openFromHome();
        // Each call breaks one parameter: max on camera, quality=2, and a width given alone.
        // onlyAnswer also insists on exactly one reply.
        assertEquals("1101", onlyAnswer(page, "photo/camera?max=10"));
        assertEquals("1104", onlyAnswer(page, "photo/album?quality=2"));
        assertEquals("1103", onlyAnswer(page, "photo/album?width=100"));

        page.go("baiduboxlite://photo/chooseImage?callback=choose");
        // Page.dialog finds the sheet by one of its item texts. visibleTexts then lists all the
        // items in order.
        Dialog sheet = Page.dialog("拍摄");
        List<String> items = Launcher.visibleTexts(sheet.getWindow().getDecorView());
        assertEquals(List.of("拍摄", "从相册选择", "取消"), items);
        tap(sheet, "取消");
        // Cancel answers the callback with its own status and starts nothing.
        assertEquals("1002", page.reply("choose").getString("status"));

        page.go("baiduboxlite://photo/chooseImage?callback=shot");
        tap(Page.dialog("拍摄"), "拍摄");
        // The camera predicate skips the crop intent, which carries an output Uri as well.
        ShadowActivity.IntentForResult camera = page.startedForResult("the camera", ResourceHandlerTest::camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // This writes the picture before the result is delivered. Otherwise the handler would
        // answer with an empty file.
        writeJpeg(page, camera.intent);
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        JSONObject shot = page.reply("shot");
        assertEquals("0", shot.getString("status"));
        // The reply carries an encoded path, which decodePhotoPath turns back into a file.
        // fileSize must match that file's real length.
        File photo = new File(BridgeUtil.decodePhotoPath(shot.getString("photo")));
        assertEquals(photo.length(), shot.getLongValue("fileSize"));
        assertTrue(photo.length() > 0);

        // edit=1 with advanced=1: camera, the crop page, then the editor; the edited file comes back
        page.go("baiduboxlite://photo/camera?edit=1&advanced=1&callback=edited");
        camera = page.startedForResult("the camera", ResourceHandlerTest::camera);
        writeJpeg(page, camera.intent);
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // After the camera result, the crop page is started for a result. It is told apart by its
        // "crop" extra.
        ShadowActivity.IntentForResult crop = page.startedForResult("the crop page", i -> i.hasExtra("crop"));
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        writeJpeg(page, crop.intent);
        shadowOf(page.activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The editor is started as an ordinary start, not for a result. So it is awaited and
        // launched by hand through its image_save_path extra.
        Activity editor = Launcher.launch(Await.started("the editor", i -> i.hasExtra("image_save_path")));
        assertEquals(IMGEditActivity.class, editor.getClass());
        // Tapping done saves the edited image to image_save_path and answers the page with that
        // path.
        editor.findViewById(com.calsalia.app.maia.image.R.id.tv_done).performClick();
        JSONObject edited = page.reply("edited");
        assertEquals(editor.getIntent().getStringExtra("image_save_path"), BridgeUtil.decodePhotoPath(edited.getString("photo")));
        assertTrue(new File(editor.getIntent().getStringExtra("image_save_path")).length() > 0);
    }

    /** preview opens IMGPreviewActivity (download saves a JPEG, close answers the index); save to album; videos. */
    @Test
    public void previewSaveToAlbumAndVideos() throws Exception {
        Page page = Page.openFromHome();
        // The test images live under the app's external files directory.
        File dir = page.activity.getExternalFilesDir(null);
        File first = jpeg(new File(dir, "a.jpg"));
        File second = jpeg(new File(dir, "b.jpg"));
        String paths = "[\"" + BridgeUtil.encodePhotoPath(first.getPath()) + "\",\"" + BridgeUtil.encodePhotoPath(second.getPath()) + "\"]";
        // Indexes are zero-based: startPageIndex=1 opens the second image. So with two paths, 2 is
        // out of range and gets a non-zero status.
        assertEquals("1000", page.call("photo/preview?paths=" + Uri.encode(paths) + "&startPageIndex=2").getString("status"));

        page.go("baiduboxlite://photo/preview?paths=" + Uri.encode(paths) + "&startPageIndex=1&waterMark=" + Uri.encode("张三")
                + "&callback=opened&closeCallback=closed");
        IMGPreviewActivity preview = Await.activity(IMGPreviewActivity.class);
        assertEquals("0", page.reply("opened").getString("status"));
        assertEquals(List.of(first.getPath(), second.getPath()), preview.mPathList);
        assertEquals(1, preview.mViewPager.getCurrentItem());
        assertEquals("张三", preview.mWaterMark);
        // Download saves the current image later, so the test waits for the toast before listing
        // the save directory.
        preview.viewDownLoad.performClick();
        Await.until("the saved toast", () -> ShadowToast.showedToast("保存成功"));
        File[] saved = IMGPreviewUtils.getImageFileSavePath().getParentFile().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        // Closing answers closeCallback with the index of the image shown.
        preview.imageClose.performClick();
        assertEquals("1", page.reply("closed").getString("index"));

        // saveImageToAlbum: the page's base64 image lands in DCIM/Camera
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps newlines out of the base64 text. Uri.encode then protects its + and /
        // characters in the query.
        String base64 = android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);
        page.go("baiduboxlite://photo/saveImageToAlbum?source=" + Uri.encode(base64) + "&callback=album");
        Await.until("the album reply", () -> page.lastCall("album") != null);
        assertEquals("保存成功", page.reply("album").getString("message"));
        File[] camera = android.os.Environment.getExternalStoragePublicDirectory("DCIM/Camera").listFiles();
        assertEquals(1, camera.length);
        // Without a source the call gets its own status.
        assertEquals("1003", page.call("photo/saveImageToAlbum?x=1").getString("status"));

        // video with max: the picked videos come back with their thumbnails
        page.go("baiduboxlite://photo/video?max=2&callback=videos");
        ShadowActivity.IntentForResult pick = page.startedForResult("the video picker", ResourceHandlerTest::picker);
        assertEquals("video/*", pick.intent.getType());
        // max=2 makes the picker allow more than one choice.
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The file holds JPEG bytes. Its video size and duration come from the retriever shadow. A
        // frame is registered at 1,000,000 µs, inside the 2000 ms duration.
        File video = jpeg(new File(dir, "clip.mp4"));
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1_000_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // A single pick arrives as the intent's data, not as clip data.
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        JSONObject videos = page.reply("videos");
        assertEquals(List.of(BridgeUtil.encodePhotoPath(video.getPath())), videos.getJSONArray("videos"));
        File thumb = new File(BridgeUtil.decodePhotoPath(videos.getJSONArray("thumbs").getString(0)));
        // The thumbnail name is the video's base name followed by _thumb.png.
        assertEquals("clip_thumb.png", thumb.getName());
        assertTrue(thumb.length() > 0);

        // multiPhoto: the picked photos; audio: the picker, with no answer to the page
        page.go("baiduboxlite://photo/multiPhoto?callback=photos");
        pick = page.startedForResult("the photo picker", ResourceHandlerTest::picker);
        // A multiple pick arrives as ClipData. newRawUri holds the first photo and addItem adds
        // the second, so two photos come back.
        android.content.ClipData clip = android.content.ClipData.newRawUri("", Uri.fromFile(first));
        clip.addItem(new android.content.ClipData.Item(Uri.fromFile(second)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals(2, page.reply("photos").getJSONArray("photos").size());
        page.go("baiduboxlite://photo/audio?callback=audio");
        // For audio only the picker's type is checked.
        assertEquals("audio/*", page.startedForResult("the audio picker", ResourceHandlerTest::picker).intent.getType());
    }

    /** A camera start: it gets the file to write to, as the crop page does (which its "crop" extra tells apart). */
    private static boolean camera(Intent intent) {
        return intent.hasExtra(MediaStore.EXTRA_OUTPUT) && !intent.hasExtra("crop");
    }

    /**
     * Matches every picker the handler starts here: video, photo and audio.
     */
    private static boolean picker(Intent intent) {
        return Intent.ACTION_GET_CONTENT.equals(intent.getAction());
    }

    /**
     * Writes a 40×30 JPEG at quality 90 and returns the same file, so calls can be nested. It does
     * this whatever the name, including clip.mp4.
     */
    private static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The camera app writes its picture to the intent's output. */
    private static void writeJpeg(Page page, Intent intent) throws Exception {
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // BridgeUtil.getPath turns the handler's output Uri into a path that FileOutputStream can
        // open.
        try (FileOutputStream out = new FileOutputStream(BridgeUtil.getPath(page.activity, output))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the sheet's item that shows this text. */
    private static void tap(Dialog dialog, String text) {
        // This relies on the sheet's layout: the content view's first child wraps a group whose
        // children are the item TextViews. A different nesting breaks the casts.
        ViewGroup items = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        items = (ViewGroup) items.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            // contentEquals compares the CharSequence directly, so a styled text still matches.
            if (text.contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
            }
        }
        // Runs the work posted by the click, such as the page reply or a started intent, before
        // the caller checks it.
        Page.idle();
    }

    /** The status of the one reply to a call (a parameter error is answered once). */
    private static String onlyAnswer(Page page, String call) throws Exception {
        // A callback name unique to this call, so earlier scripts in the page cannot count as
        // answers.
        String cb = "p" + System.nanoTime();
        page.go("baiduboxlite://" + call + "&callback=" + cb);
        List<String> answers = page.scripts().stream().filter(s -> s.startsWith(cb + "(")).collect(Collectors.toList());
        assertEquals("answered once: " + answers, 1, answers.size()); // not again with 10001 不支持此方法
        String js = answers.get(0);
        // The script is expected to look like cb('{json}'). Starting at cb.length()+2 skips the
        // name, the parenthesis and one wrapping character, and stopping two short drops the
        // closing pair. For example, p1('{…}') yields {…}.
        return JSON.parseObject(js.substring(cb.length() + 2, js.length() - 2)).getString("status");
    }
}
