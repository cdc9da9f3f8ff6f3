/*
 * Implements the video service by handing work to system apps. Recording and photo capture use
 * camera intents that write to files created in a given or default directory, and playback opens
 * an ACTION_VIEW intent. Each entry point looks up the top FragmentActivity. Capture paths request
 * runtime permissions through RxPermissions and report through the caller's callback once
 * ActivityResultProvider delivers the result. Local files are shared through a FileProvider with
 * URI grant flags. Compression does no transcoding and only checks the file size. init must run
 * first, because the default folders rely on the stored context.
 */
package com.calsalia.app.maia.videokit.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.VideoService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.provider.ActivityResultProvider;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 视频插件：录像、播放与连拍交给系统相机/播放器，结果文件保存在调用方给的目录
 */
@Route(path = BaseConstant.ServicePath.SERVICE_VIDEO_KIT)
public class VideoServiceImpl implements VideoService {

    private Context mContext;

    @Override
    public void init(Context context) {
        // Keeps the application context so the service holds no activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void openVideoRecording(int recordTime, @NonNull MaiaVideoRecordingCallback callback) {
        // The default target is the "video" folder under app-specific external files, with the
        // audio switch off.
        openVideoRecording(new File(mContext.getExternalFilesDir(null), "video").getAbsolutePath(), recordTime, false, callback);
    }

    /**
     * 调用方（VideoHandler）第一个参数传的是保存目录
     */
    @Override
    public void openVideoRecording(String saveDir, int recordTime, boolean isShowAudioSwitch, @NonNull MaiaVideoRecordingCallback callback) {
        FragmentActivity activity = topActivity();
        // Fails with -1 when no usable top activity exists, before any permission request.
        if (activity == null) {
            callback.onFail(-1, "no activity");
            return;
        }
        // Both camera and audio permission must be granted; request() emits one combined boolean.
        new RxPermissions(activity).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
            if (!granted) {
                callback.onFailPermission();
                return;
            }
            File video = newFile(saveDir, "VID_", ".mp4");
            Intent intent = output(activity, new Intent(MediaStore.ACTION_VIDEO_CAPTURE), video);
            // EXTRA_DURATION_LIMIT is in seconds; with 0 or less the camera app's own limit
            // applies.
            if (recordTime > 0) {
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, recordTime);
            }
            ActivityResultProvider.start(activity, intent, (resultCode, data) -> {
                // Any non-OK result deletes the pre-created file and reports a cancel.
                if (resultCode != Activity.RESULT_OK) {
                    video.delete();
                    callback.onCancel();
                } else if (video.length() <= 0) {
                    callback.onFail(1, "录制失败");
                } else {
                    // The cover path is "" when no thumbnail could be written.
                    callback.onSuccess(video.getAbsolutePath(), createCover(video));
                }
            });
        });
    }

    @Override
    public void openVideoPlayback(String videoPath, @NonNull MaiaVideoPlaybackCallback callback) {
        FragmentActivity activity = topActivity();
        // Without an activity, the callback is never called.
        if (activity == null) {
            return;
        }
        // Paths starting with "http", https included, are opened as remote URLs; anything else is
        // treated as a local file shared through the FileProvider.
        Uri uri = videoPath.startsWith("http") ? Uri.parse(videoPath) : uriOf(activity, new File(videoPath));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            // onSuccess means only that a viewer was started.
            callback.onSuccess();
        } catch (Exception e) {
            // When no player can handle the intent, a toast is shown and no callback is made.
            MainThreadPostUtils.toast("没有可用的播放器");
        }
    }

    /**
     * 依次拍照，拍满 maxCount 张（含传入的图片）或用户取消后返回全部图片
     */
    @Override
    public void openCameraContinuously(List<Uri> listImageDataBean, int maxCount, @NonNull MaiaCameraContinuouslyCallback callback) {
        FragmentActivity activity = topActivity();
        if (activity == null) {
            return;
        }
        // Works on a copy, so the caller's list is not changed; null starts an empty list.
        List<Uri> photos = listImageDataBean == null ? new ArrayList<>() : new ArrayList<>(listImageDataBean);
        new RxPermissions(activity).request(Manifest.permission.CAMERA).subscribe(granted -> {
            if (granted) {
                takeNext(activity, photos, maxCount, callback);
            } else {
                callback.onFailPermission();
            }
        });
    }

    private void takeNext(FragmentActivity activity, List<Uri> photos, int maxCount, MaiaCameraContinuouslyCallback callback) {
        // Recursion ends once the list holds maxCount photos, counting those passed in. For
        // example, maxCount 5 with 2 given allows 3 more shots.
        if (photos.size() >= maxCount) {
            callback.onSuccess(photos);
            return;
        }
        File photo = newFile(new File(activity.getExternalFilesDir(null), "camera").getAbsolutePath(), "JPEG_", ".jpg");
        // Each shot gets a fresh timestamped file in the "camera" folder under app external files.
        ActivityResultProvider.start(activity, output(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), photo), (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && photo.length() > 0) {
                photos.add(Uri.fromFile(photo));
                takeNext(activity, photos, maxCount, callback);
            } else {
                // A cancel or an empty output deletes the file and returns what was collected so
                // far, so cancelling is how the user stops before maxCount.
                photo.delete();
                callback.onSuccess(photos);
            }
        });
    }

    /**
     * 本机没有视频转码器：不超过 maxSize(MB) 的视频原样返回，超过则回调失败
     */
    @Override
    public void compressVideo(String sourcePath, int quality, @NonNull MaiaVideoCompressCallback callback) {
        File source = new File(sourcePath);
        if (!source.isFile()) {
            callback.onFailFileNoFind();
            return;
        }
        callback.onStart();
        // quality acts as a megabyte limit: 20 allows up to 20 × 1024 × 1024 = 20971520 bytes.
        if (source.length() <= quality * 1024L * 1024L) {
            // Reports one step of one as done, then returns the original path unchanged.
            callback.onProgress(1, 1);
            callback.onSuccess(sourcePath);
        } else {
            callback.onFail(1104, "视频压缩失败");
        }
    }

    private static FragmentActivity topActivity() {
        Activity activity = TopActivityProvider.getInstance().getTopActivity();
        // Only a FragmentActivity that is not finishing is returned, since RxPermissions is built
        // from one here.
        return activity instanceof FragmentActivity && !activity.isFinishing() ? (FragmentActivity) activity : null;
    }

    private static File newFile(String dir, String prefix, String suffix) {
        File folder = new File(dir);
        folder.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        // The millisecond suffix keeps two files created in the same second apart.
        return new File(folder, prefix + time + "_" + System.currentTimeMillis() + suffix);
    }

    private static Uri uriOf(Context context, File file) {
        // The authority is the package name plus ".maia.fileprovider". It must match a
        // FileProvider declared in the manifest whose paths cover the file, or getUriForFile
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".maia.fileprovider", file);
    }

    private static Intent output(Context context, Intent intent, File file) {
        // The grant flags let the camera app write to the content URI.
        return intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(context, file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * 封面：视频同目录下的 <文件名>_thumb.png
     */
    private static String createCover(File video) {
        // For names from newFile, which end in .mp4, this gives VID_<time>_<millis>_thumb.png in
        // the same folder.
        File cover = new File(video.getParent(), video.getName().replace(".mp4", "_thumb.png"));
        // The file is created before extraction. If no bitmap is produced it stays empty, and the
        // length check below returns "".
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return cover.length() > 0 ? cover.getAbsolutePath() : "";
    }
}
