/*
 * Connects a WebView's chrome callbacks to an Android host screen, which it holds through a weak
 * reference to either a FragmentActivity or a Fragment. When the page asks for a file, the accept
 * types set the image, video, audio, capture and wildcard flags. Those flags then either launch
 * one capture page directly or show a bottom dialog whose buttons open the gallery, camera,
 * recorder or system file picker. The host passes the activity result to onResult, which turns it
 * into URIs and hands them to the stored ValueCallback through callBack. Progress and titles go to
 * the IPageProgress listener, and progress is also posted on EventBus. Full-screen custom views
 * are laid over the window's decor view, and the page's permission prompts are relayed through
 * RxPermissions; init must run before any host-dependent path.
 */
package com.calsalia.app.maia.webkit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.APMService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebChromeClient;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.PageMessage;
import com.calsalia.app.maia.base.entity.VideoPlayCallback;
import com.calsalia.app.maia.base.entity.WebLoadInfo;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;
import com.calsalia.app.maia.webkit.view.dialog.holder.ViewHolder;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnClickListener;
import com.zhihu.matisse.MimeType;

import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds one pending file request at a time: the type flags, the two callbacks and takePhotoUri are
 * single fields that each new request overwrites.
 */
public class BridgeWebChromeClient extends WebChromeClient implements IMaiaWebChromeClient {

    /**
     * 选择照片
     */
    public static final int CODE_H5_PHOTO_CHOOSE = 101;
    /**
     * 新拍照片
     */
    public static final int CODE_H5_PHOTO_TAKE = 102;
    /**
     * 文件选择
     */
    public static final int CODE_H5_FILE_CHOOSE = 104;
    /**
     * 视频选择
     */
    public static final int CODE_H5_VIDEO_CHOOSE = 105;
    /**
     * 音频选择
     */
    public static final int CODE_H5_AUDIO_CHOOSE = 106;
    /**
     * * type，case {@link #CODE_H5_FILE_CHOOSE} 时支持
     */
    public static final String MIMETYPE_ALL = "*/*";

    /**
     * 结果回调到H5
     */
    public ValueCallback<Uri> valueCallback;
    /**
     * Callback for the chooser path from API 21 on, which receives the whole selection;
     * valueCallback serves the older single-URI openFileChooser entry points, and callBack answers
     * whichever is set and then nulls it.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * Each init overload sets only one of these two references; lookups test activityReference
     * first, so once it exists the fragment is never consulted, even after the activity has been
     * collected.
     */
    public WeakReference<FragmentActivity> activityReference;
    public WeakReference<Fragment> fragmentReference;
    /**
     * Written by takePhoto before the camera starts and read back in onResult for
     * CODE_H5_PHOTO_TAKE, because a capture result is taken from this stored URI rather than from
     * the returned Intent.
     */
    public Uri takePhotoUri;

    /**
     * Non-null only while a full-screen custom view is attached to the decor view;
     * isFullScreenVideo reads exactly this field.
     */
    public View myView = null;
    /**
     * The callback WebView passed with that view; it is told onCustomViewHidden and then cleared
     * when full screen ends.
     */
    public CustomViewCallback myCallback = null;

    public IMaiaWebView maiaWebView;
    public IPageProgress progress;
    public VideoPlayCallback videoPlayCallback;
    /**
     * The current chooser dialog, kept so showChoose can dismiss an earlier one and the click
     * listener can close it after a choice.
     */
    public LongForDialog dialog;
    /**
     * Passed to BridgeUtil.takePhoto when a camera capture starts.
     */
    public String appKey;
    /**
     * 支持图片格式
     */
    public boolean isContainsImage = false;
    /**
     * 支持视频格式
     */
    public boolean isContainsVideo = false;
    /**
     * 支持音频格式
     */
    public boolean isContainsAudio = false;
    /**
     * 全部支持
     */
    public boolean isContainsEmpty = false;
    public boolean isInputShowAudio = true;
    /**
     * Set from the page's capture hint; when true, getView hides the gallery and file chooser
     * buttons, and showSelection may skip the dialog entirely.
     */
    public boolean isCapture = false;


    /**
     * 窗口全屏屏幕布局
     */
    public static final ViewGroup.LayoutParams FULL_SCREEN_PARAMS = new ViewGroup.LayoutParams(-1, -1);


    /**
     * Dialog click handler; isMultiple is captured when the dialog is built, so the gallery and
     * the file picker know whether the page allowed several files.
     */
    public class OnViewClickListener implements OnClickListener {
        public boolean isMultiple;

        public OnViewClickListener(boolean isMultiple) {
            this.isMultiple = isMultiple;
        }

        @Override
        public void onClick(@NonNull LongForDialog dialog, @NonNull View view) {
            // Resolves the host again at click time, because it may have been collected while the
            // dialog was open; with neither an activity nor a fragment, the request is answered
            // with null.
            FragmentActivity activity = null;
            Fragment fragment = null;
            if (activityReference != null) {
                activity = activityReference.get();
            } else if (fragmentReference != null) {
                fragment = fragmentReference.get();
            }
            if (activity == null && fragment == null) {
                callBack(null);
            } else {
                // Each button id maps to one launcher, while cancel and any unknown id deliver
                // null so the page's callback is not left pending. Launchers that ask for
                // permissions finish asynchronously, so their callBack may run later from a
                // subscriber.
                int i = view.getId();
                if (i == R.id.gallery) {
                    recordGallery(activity, fragment, isMultiple);
                } else if (i == R.id.photo_capture) {
                    recordImage();
                } else if (i == R.id.filechooser) {
                    openDirChooseFile(activity, fragment, isMultiple);
                } else if (i == R.id.video_capture) {
                    recordVideo();
                } else if (i == R.id.audio_capture) {
                    recordAudio();
                } else if (i == R.id.canceltext) {
                    callBack(null);
                } else {
                    callBack(null);
                }

                // Dismissal follows the launcher call, so the dialog closes whether or not a page
                // was actually started.
                if (BridgeWebChromeClient.this.dialog != null) {
                    BridgeWebChromeClient.this.dialog.dismiss();
                }
            }
            // Clears the type and capture flags after every click. recordGallery has already
            // copied the image and video flags into finals, so this reset does not change the MIME
            // set its permission callback uses later. isContainsEmpty is not cleared here; the
            // next chooser request reassigns it.
            resetStatus();

        }
    }

    /**
     * Plain factory; the instance cannot do host-dependent work until one of the init overloads
     * runs.
     */
    public static BridgeWebChromeClient create() {
        return new BridgeWebChromeClient();
    }

    /**
     * 改变加载进度，消息发送回调
     *
     * @param view
     * @param newProgress
     */
    private void doProgressChanged(WebView view, int newProgress) {
        // Without a progress listener the method returns before the EventBus post as well, so no
        // progress PageMessage is sent in that case.
        if (progress == null) {
            return;
        }
        // Only views that are IMaiaWebView reach the listener; other views still update their tag
        // below.
        if (view instanceof IMaiaWebView) {
            progress.onPageProgressChanged((IMaiaWebView) view, newProgress);
        }
        // The WebLoadInfo tag is updated first, so the progress read back from it equals
        // newProgress; the local appKey and progress shadow the fields of the same name and come
        // from the tag.
        WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(view);
        if (webLoadInfo != null) {
            webLoadInfo.setProgress(newProgress);
            String appKey = webLoadInfo.getAppkey();
            int progress = webLoadInfo.getProgress();
            long duration = webLoadInfo.getDuration();
            String paramExtend = webLoadInfo.getParamExtend();
            IPageListener.PageInfo pageInfo = IPageListener.PageInfo.create(appKey, view.getUrl(), null, progress, paramExtend, duration);
            // Posts one progress-type PageMessage on the default EventBus per change; for example,
            // ticks of 10, 60 and 100 give three messages carrying the URL, duration and extended
            // parameters.
            EventBus.getDefault().post(PageMessage.create(pageInfo, PageMessage.Type.progress));
        }
    }

    /**
     * 获取视图
     *
     * @param context
     * @return
     */
    @SuppressLint("InflateParams")
    private View getView(Context context) {
        // Inflated without a parent because it is handed to a ViewHolder for the dialog rather
        // than attached here.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.maia_webkit_dialog_file_chooser_layout, null);
        View galleryView = view.findViewById(R.id.gallery);
        View photoCaptureView = view.findViewById(R.id.photo_capture);
        View videoCaptureView = view.findViewById(R.id.video_capture);
        View audioCaptureView = view.findViewById(R.id.audio_capture);
        View fileChooserView = view.findViewById(R.id.filechooser);

        LogUtils.d(isContainsEmpty + "|" + isContainsImage + "|" + isContainsVideo + "|" + isContainsAudio);
        if (!isContainsEmpty) {
            if (!isContainsImage) {
                photoCaptureView.setVisibility(View.GONE);
            }

            if (!isContainsVideo) {
                videoCaptureView.setVisibility(View.GONE);
            }

            if (!isContainsAudio) {
                audioCaptureView.setVisibility(View.GONE);
            }

            if (!isContainsImage && !isContainsVideo) {
                galleryView.setVisibility(View.GONE);
            }

        } else {
            // An empty or wildcard accept type shows every button, except that audio capture
            // follows isInputShowAudio.
            if (!isInputShowAudio) {
                audioCaptureView.setVisibility(View.GONE);
            }
        }

        // Capture mode is applied after the type rules and removes both picking routes, leaving
        // only the capture buttons and cancel.
        if (isCapture) {
            galleryView.setVisibility(View.GONE);
            fileChooserView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * 从文件选择器返回包含文件的集合
     *
     * @param data
     * @return
     */
    private List<Uri> loadDataUri(Intent data) {
        // Returns null for a missing Intent, which onResult passes on as a cancelled selection.
        if (data == null) {
            return null;
        }
        // A single getData URI takes precedence; ClipData is read only when that URI is absent, as
        // happens with multiple selection.
        Uri uri = data.getData();
        List<Uri> result;
        if (uri != null) {
            result = new ArrayList<>();
            // A URI becomes a file URI when FileUtils resolves a non-empty path on disk; otherwise
            // the URI is kept as returned.
            String realFilePath = FileUtils.getRealFilePath(getHostActivity(), uri);
            if (StringUtils.isNotEmpty(realFilePath)) {
                result.add(Uri.fromFile(new File(realFilePath)));
            } else {
                result.add(uri);
            }
        } else {
            result = new ArrayList<>();
            ClipData clipData = data.getClipData();
            // A missing ClipData gives a count of 0 and therefore an empty list, not null.
            int count = clipData == null ? 0 : clipData.getItemCount();
            ClipData.Item item;
            for (int i = 0; i < count; i++) {
                item = clipData.getItemAt(i);
                String realFilePath = FileUtils.getRealFilePath(getHostActivity(), item.getUri());
                if (StringUtils.isNotEmpty(realFilePath)) {
                    result.add(Uri.fromFile(new File(realFilePath)));
                } else {
                    result.add(item.getUri());
                }
            }
        }
        return result;
    }

    /**
     * 打开文件选择器选择
     *
     * @param activity
     * @param fragment
     * @param isMultiple
     */
    private void openDirChooseFile(Activity activity, Fragment fragment, boolean isMultiple) {
        //开启新的Activity打开选择文件界面,这个requestCode只要跟处理返回的requestCode一致即可
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is offered; CATEGORY_OPENABLE limits results to content that can be opened
        // as a stream, and EXTRA_ALLOW_MULTIPLE follows the page's mode.
        intent.setType(MIMETYPE_ALL);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // An activity launch takes precedence; the fragment branch relies on OnViewClickListener
        // calling this only after it has resolved an activity or a fragment.
        if (activity != null) {
            activity.startActivityForResult(intent, CODE_H5_FILE_CHOOSE);
        } else {
            fragment.startActivityForResult(intent, CODE_H5_FILE_CHOOSE);
        }
    }

    /**
     * 点击录音按钮操作
     */
    private void recordAudio() {
        // Resolves the host activity, falling back to the fragment's activity; with no activity
        // the request is cancelled at once.
        FragmentActivity activity = null;
        Fragment fragment = null;
        if (activityReference != null) {
            activity = activityReference.get();
        } else if (fragmentReference != null) {
            fragment = fragmentReference.get();
        }
        if (activity == null && fragment != null) {
            activity = fragment.getActivity();
        }

        if (activity == null) {
            callBack(null);
            return;
        }
        final FragmentActivity finalActivity = activity;
        // Runtime prompts apply only from API 23; the subscriber runs after the user answers, so a
        // denial cancels the page's request from there.
        if (Build.VERSION.SDK_INT >= 23) {
            new RxPermissions(activity)
                    .request(Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                startAudioPage(finalActivity);
                            } else {
                                MainThreadPostUtils.toast("请先开启麦克风访问权限");
                                callBack(null);
                            }
                        }
                    });
        } else {
            startAudioPage(activity);
        }
    }

    /**
     * 打开系统录音页面
     *
     * @param activity
     */
    private void startAudioPage(Activity activity) {
        // Checking resolveActivity first avoids starting an Intent that no installed app handles;
        // in that case a toast is shown and the request is cancelled.
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, CODE_H5_AUDIO_CHOOSE);
        } else {
            MainThreadPostUtils.toast("找不到手机内的录音软件");
            callBack(null);
        }
    }

    /**
     * 点击相册按钮操作
     *
     * @param activity
     * @param fragment
     * @param isMultiple
     */
    private void recordGallery(Activity activity, Fragment fragment, boolean isMultiple) {
        // A fragment's activity is used for both the permission prompt and the gallery launch, so
        // the gallery result goes to that activity rather than to the fragment.
        FragmentActivity permissionActivity;
        if (activity != null) {
            permissionActivity = (FragmentActivity) activity;
        } else {
            permissionActivity = fragment.getActivity();
        }

        // The picker limit is 9 for multiple selection and 1 otherwise, and it is set before the
        // picker opens.
        if (isMultiple) {
            BridgeUtil.setMaxPicNum(9);
        } else {
            BridgeUtil.setMaxPicNum(1);
        }

        final FragmentActivity finalActivity = permissionActivity;
        // Copies of the flags are taken now because the click listener resets the fields right
        // after this method returns, before the permission answer arrives.
        final boolean containsImage = isContainsImage;
        final boolean containsVideo = isContainsVideo;
        if (Build.VERSION.SDK_INT >= 23) {
            new RxPermissions(permissionActivity)
                    .request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                LogUtils.d(containsImage + "|" + containsVideo);
                                // Choosing the MIME set: images and videos together, or neither,
                                // give all types; images alone give image types; videos alone give
                                // video types. For example, 'image/png' yields MimeType.ofImage().
                                Set<MimeType> mimeTypes = MimeType.ofAll();
                                if (containsImage && containsVideo) {
                                    mimeTypes = MimeType.ofAll();
                                } else if (containsImage) {
                                    mimeTypes = MimeType.ofImage();
                                } else if (containsVideo) {
                                    mimeTypes = MimeType.ofVideo();
                                }
                                BridgeUtil.picGallery(finalActivity, CODE_H5_PHOTO_CHOOSE, mimeTypes);
                            } else {
                                MainThreadPostUtils.toast("请先开启文件访问权限");
                                callBack(null);
                            }
                        }
                    });
        } else {
            // Below API 23 no prompt is needed, and picPhoto is used instead, without the MIME
            // filter chosen above.
            BridgeUtil.picPhoto(permissionActivity, CODE_H5_PHOTO_CHOOSE);
        }
    }

    /**
     * 点击相机按钮操作
     */
    private void recordImage() {
        // Same host resolution as recordAudio, but the fragment is also kept so takePhoto can
        // receive it.
        FragmentActivity activity = null;
        Fragment fragment = null;
        if (activityReference != null) {
            activity = activityReference.get();
        } else if (fragmentReference != null) {
            fragment = fragmentReference.get();
        }

        if (activity == null && fragment != null) {
            activity = fragment.getActivity();
        }

        if (activity == null) {
            callBack(null);
            return;
        }

        // Permissions are requested against the fragment's activity when a fragment was resolved,
        // and otherwise against the activity itself.
        FragmentActivity permissionActivity = activity;
        if (fragment != null) {
            permissionActivity = fragment.getActivity();
        }

        final FragmentActivity finalActivity = activity;
        final Fragment finalFragment = fragment;
        if (Build.VERSION.SDK_INT >= 23) {
            new RxPermissions(permissionActivity)
                    .request(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                // An IOException while preparing the photo target cancels the
                                // request instead of leaving the page waiting.
                                try {
                                    takePhoto(finalActivity, finalFragment);
                                } catch (IOException e) {
                                    callBack(null);
                                }
                            } else {
                                MainThreadPostUtils.toast("请先开启拍照和图片文件访问权限");
                                callBack(null);
                            }
                        }
                    });
        } else {
            try {
                takePhoto(activity, fragment);
            } catch (IOException e) {
                callBack(null);
            }
        }
    }

    /**
     * 拍照开启
     *
     * @param activity
     * @param fragment
     */
    private void takePhoto(FragmentActivity activity, Fragment fragment) throws IOException {
        // Stores the URI that BridgeUtil.takePhoto returns for the capture target, so onResult can
        // report it under CODE_H5_PHOTO_TAKE; with neither host the request is cancelled.
        if (activity != null) {
            takePhotoUri = BridgeUtil.takePhoto(activity, appKey, CODE_H5_PHOTO_TAKE);
        } else if (fragment != null) {
            takePhotoUri = BridgeUtil.takePhoto(fragment.getActivity(), appKey, CODE_H5_PHOTO_TAKE);
        } else {
            callBack(null);
        }
    }

    /**
     * 点击视频选择按钮操作
     */
    private void recordVideo() {
        // Same host resolution again; only CAMERA is requested below for video recording.
        FragmentActivity activity = null;
        Fragment fragment = null;
        if (activityReference != null) {
            activity = activityReference.get();
        } else if (fragmentReference != null) {
            fragment = fragmentReference.get();
        }

        if (activity == null && fragment != null) {
            activity = fragment.getActivity();
        }

        if (activity == null) {
            callBack(null);
            return;
        }
        final FragmentActivity finalActivity1 = activity;
        if (Build.VERSION.SDK_INT >= 23) {
            new RxPermissions(activity)
                    .request(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                startVideoPage(finalActivity1);
                            } else {
                                MainThreadPostUtils.toast("请先开启拍照和图片文件访问权限");
                                callBack(null);
                            }
                        }
                    });
        } else {
            startVideoPage(activity);
        }
    }

    /**
     * 打开系统录像页面
     *
     * @param activity
     */
    private void startVideoPage(Activity activity) {
        // Uses the system video capture Intent; the recorded URI comes back in the Intent data,
        // and onResult reads it under CODE_H5_VIDEO_CHOOSE.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, CODE_H5_VIDEO_CHOOSE);
        } else {
            MainThreadPostUtils.toast("找不到手机内的录像软件");
            callBack(null);
        }
    }

    /**
     * 回调到H5中
     *
     * @param uris
     */
    public void callBack(Uri[] uris) {
        // The single-URI callback receives the first element, or null for a cancel; both callbacks
        // are nulled after use, so a later call cannot deliver a second value to the same request.
        if (valueCallback != null) {
            valueCallback.onReceiveValue(uris == null ? null : uris[0]);
            valueCallback = null;
        }

        // The array callback receives the whole array; for example, two picked files give a
        // two-element array, and null tells the page the choice was cancelled.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }
    }

    /**
     * 重置状态
     */
    private void resetStatus() {
        // isContainsEmpty and isInputShowAudio are left untouched; the next request recomputes the
        // former.
        isContainsImage = false;
        isContainsVideo = false;
        isContainsAudio = false;
        isCapture = false;
    }

    private FragmentActivity getHostActivity() {
        // The activity reference wins whenever it is present, even when it now yields null;
        // otherwise the fragment's current activity is used, which is null for a detached
        // fragment.
        if (activityReference != null) {
            return activityReference.get();
        }
        Fragment fragment = fragmentReference == null ? null : fragmentReference.get();
        return fragment == null ? null : fragment.getActivity();
    }

    /**
     * 显示 功能 chooser
     * 当多个功能的时候
     * 单个功能独自显示
     */
    private void showChoose(boolean isMultiple) {

        // The dialog needs only a Context, so a fragment's getContext is enough here; with no
        // context the request is cancelled.
        FragmentActivity activity = null;
        Fragment fragment = null;
        if (activityReference != null) {
            activity = activityReference.get();
        } else if (fragmentReference != null) {
            fragment = fragmentReference.get();
        }

        Context context = null;
        if (activity != null) {
            context = activity;
        } else if (fragment != null) {
            context = fragment.getContext();
        }

        if (context == null) {
            callBack(null);
            return;
        }

        // An earlier dialog is dismissed before the field is replaced, so only one chooser stays
        // on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The dialog is built non-cancelable, so a pick or the cancel button is the way out, and
        // the click listener decides what result the page receives.
        dialog = LongForDialog.newDialog(context)
                .setCancelable(false)
                .setExpanded(false)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener(new OnViewClickListener(isMultiple))
                .setContentHolder(new ViewHolder(getView(context)))
                .setContentBackgroundResource(android.R.color.transparent)
                .create();
        dialog.show();
    }

    /**
     * 进行capture或文件选择显示
     *
     * @param isMultiple
     */
    private void showSelection(boolean isMultiple) {
        int count = WebViewUtils.decideTrueCount(isContainsImage, isContainsVideo, isContainsAudio);
        if (isCapture && count == 1) {
            showCapture();
            // The flags are reset here because no dialog click will reset them on this path.
            resetStatus();
        } else {
            showChoose(isMultiple);
        }
    }

    /**
     * 显示 capture
     */
    private void showCapture() {
        // Checks image, then video, then audio; showSelection calls this only when the count for
        // the three flags is 1.
        if (isContainsImage) {
            recordImage();
        } else if (isContainsVideo) {
            recordVideo();
        } else if (isContainsAudio) {
            recordAudio();
        }
    }

    /**
     * 屏幕旋转
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void screenOrientation() {
        // Toggles from the current orientation, so the same call both enters and leaves landscape;
        // a missing or finishing activity is left alone.
        Activity activity = getHostActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Portrait switches to landscape with the system UI hidden; any other orientation returns
        // to portrait with it shown.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            BridgeUtil.hideUiVisibility(getHostActivity());
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            LogUtils.i("横屏");
        } else {
            BridgeUtil.showUiVisibility(getHostActivity());
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LogUtils.i("竖屏");
        }
    }

    /**
     * 开启全屏播放视频
     *
     * @param view
     */
    private void startFullScreenVideo(View view, final CustomViewCallback callback) {
        LogUtils.i("开启全屏幕播放视频");
        // The listener is told before the orientation changes and before the view is attached.
        if (videoPlayCallback != null) {
            videoPlayCallback.onStartFullScreenVideo();
        }
        screenOrientation();
        // If a previous custom-view callback is still held, it is told its view is hidden and is
        // cleared, and this new view is not attached.
        if (myCallback != null) {
            myCallback.onCustomViewHidden();
            myCallback = null;
            return;
        }

        if (maiaWebView == null) {
            return;
        }

        // The adapter supplies handlers for both BridgeWebView and BridgeX5WebView, and both do
        // the same work: hide the web view and lay the custom view over the decor view at
        // MATCH_PARENT size.
        MaiaWebViewProvider.getInstance().detect(maiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                webView.setVisibility(View.GONE);
                // The decor view is cast to FrameLayout so the full-screen view can be added on
                // top of the whole window.
                FrameLayout frameLayout = (FrameLayout) getHostActivity().getWindow().getDecorView();
                frameLayout.addView(view, FULL_SCREEN_PARAMS);
                // Storing the view and callback marks the full-screen state that isFullScreenVideo
                // and exitFullScreenVideo rely on.
                myView = view;
                myCallback = callback;
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                webView.setVisibility(View.GONE);
                FrameLayout frameLayout = (FrameLayout) getHostActivity().getWindow().getDecorView();
                frameLayout.addView(view, FULL_SCREEN_PARAMS);
                myView = view;
                myCallback = callback;
            }
        });
    }

    /**
     * 退出全屏幕播放视频模式
     */
    @Override
    public void exitFullScreenVideo() {
        LogUtils.i("退出全屏幕播放视频");
        // Toggles the orientation back whether or not a custom view is currently attached.
        screenOrientation();
        if (videoPlayCallback != null) {
            videoPlayCallback.onExitFullScreenVideo();
        }
        if (myView != null) {

            // WebView is told the view is hidden before that view is removed from the decor view.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
            }

            if (myView != null) {
                // Restores the web view and detaches the stored view, clearing myView so
                // isFullScreenVideo turns false.
                MaiaWebViewProvider.getInstance().detect(maiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                    @Override
                    public void onDetect(BridgeWebView webView) {
                        webView.setVisibility(View.VISIBLE);
                        FrameLayout frameLayout = (FrameLayout) getHostActivity().getWindow().getDecorView();
                        frameLayout.removeView(myView);
                        myView = null;
                    }

                    @Override
                    public void onDetect(BridgeX5WebView webView) {
                        webView.setVisibility(View.VISIBLE);
                        FrameLayout frameLayout = (FrameLayout) getHostActivity().getWindow().getDecorView();
                        frameLayout.removeView(myView);
                        myView = null;
                    }
                });

            }
        }
    }

    /**
     * 判断 是否 全屏幕播放视频
     *
     * @return
     */
    @Override
    public boolean isFullScreenVideo() {
        // True from the moment a custom view is attached until exitFullScreenVideo removes it.
        return myView != null;
    }

    /**************************************************** 重载方法  ******************************************************************/

    /**
     * 重载 IMaiaWebView 消息发送
     *
     * @param view
     * @param newProgress
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The APM service is looked up on every progress tick; when it is not registered,
        // monitoring is skipped.
        APMService bridgeMonitorService = RouteProvider.getInstance().getService(APMService.class);
        if (bridgeMonitorService != null) {
            bridgeMonitorService.initJSMonitor(view, newProgress);
        }

        // super runs before the listener and EventBus forwarding in doProgressChanged.
        super.onProgressChanged(view, newProgress);
        doProgressChanged(view, newProgress);
    }


    /**
     * 屏蔽js接口alert
     *
     * @param view
     * @param url
     * @param message
     * @param result
     * @return
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // cancel() together with a true return tells WebView the alert was handled, so no dialog
        // appears and the script's alert call returns at once.
        result.cancel();
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        LogUtils.d("onReceivedTitle|" + title);
        super.onReceivedTitle(view, title);
        // The title goes to the listener only for IMaiaWebView views and only when init supplied a
        // listener.
        if (this.progress != null && view instanceof IMaiaWebView) {
            this.progress.onReceivedTitle((IMaiaWebView) view, title);
        }
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // PermissionRequest exists from API 21; on older versions the request is left unanswered.
        if (Build.VERSION.SDK_INT >= 21) {
            // With no host or no requested resources, no prompt can be shown, so the page is
            // denied immediately.
            if (getHostActivity() == null || null == request.getResources() || request.getResources().length == 0) {
                request.deny();
                return;
            }

            FragmentActivity activity = getHostActivity();

            final List<String> listPermissions = new ArrayList<>();
            for (String res : request.getResources()) {
                // Only video capture and audio capture map to Android permissions; other resource
                // kinds add nothing, so a request holding only those is denied below.
                switch (res) {
                    case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                        listPermissions.add(Manifest.permission.CAMERA);
                        break;
                    case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                        listPermissions.add(Manifest.permission.RECORD_AUDIO);
                        break;
                }
            }
            if (listPermissions.isEmpty()) {
                request.deny();
                return;
            }
            String[] permissions = new String[listPermissions.size()];
            listPermissions.toArray(permissions);

            new RxPermissions(activity)
                    .request(permissions)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Throwable {
                            if (granted) {
                                // On approval, the page is granted every resource it asked for,
                                // read again from the request.
                                request.grant(request.getResources());

                            } else {
                                request.deny();
                            }
                        }
                    });
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        if (callback != null) {
            // 与onPermissionRequest一样先向用户申请定位权限，按用户的选择回复页面且不保留
            if (getHostActivity() == null) {
                // Without a host the origin is refused, and the false retain flag means the answer
                // is not remembered.
                callback.invoke(origin, false, false);
            } else {
                new RxPermissions(getHostActivity())
                        .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Throwable {
                                // The user's answer becomes the page's answer; false for retain
                                // means WebView asks again next time.
                                callback.invoke(origin, granted, false);
                            }
                        });
            }
        }
        // super is still called after the custom handling above.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // Entering full screen goes through startFullScreenVideo, which also toggles the
        // orientation.
        startFullScreenVideo(view, callback);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        // Hiding reuses exitFullScreenVideo, which makes the web view visible again.
        exitFullScreenVideo();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback is stored first so that every later path, including early cancels, can
        // answer it through callBack.
        this.filePathCallback = filePathCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        isContainsEmpty = (acceptTypes == null || acceptTypes.length == 0 || StringUtils.isEmpty(acceptTypes[0]) || TextUtils.equals(acceptTypes[0], MIMETYPE_ALL));
        isCapture = fileChooserParams.isCaptureEnabled();
        // Only MODE_OPEN_MULTIPLE counts as multiple; it controls the gallery limit and the file
        // picker's multi-select.
        boolean isMultiple = FileChooserParams.MODE_OPEN_MULTIPLE == fileChooserParams.getMode();

        LogUtils.d("openFileChooser|For Android  >= 5.0|" + isContainsEmpty + "|" + Arrays.toString(acceptTypes) + "|" + fileChooserParams.isCaptureEnabled() + "|" + isMultiple);

        for (String acceptType : acceptTypes) {
            if (acceptType.contains("image")) {
                isContainsImage = true;
            }

            if (acceptType.contains("video")) {
                isContainsVideo = true;
            }

            if (acceptType.contains("audio")) {
                isContainsAudio = true;
            }
        }

        showSelection(isMultiple);
        // Returning true tells WebView that this client will answer filePathCallback itself.
        return true;
    }

    /**
     * 旧版 WebView 的文件选择回调
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // Shows the dialog for single selection using whatever flags are currently set.
        this.valueCallback = uploadMsg;
        showChoose(false);
    }

    /**
     * 旧版 WebView 的文件选择回调
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        this.valueCallback = uploadMsg;
        // An empty accept type selects the layout that shows everything.
        isContainsEmpty = StringUtils.isEmpty(acceptType);
        if (acceptType.contains("image")) {
            isContainsImage = true;
        }

        if (acceptType.contains("video")) {
            isContainsVideo = true;
        }

        if (acceptType.contains("audio")) {
            isContainsAudio = true;
        }

        // This overload always shows the dialog and never takes the direct capture path.
        showChoose(false);
    }

    /**
     * 旧版 WebView 的文件选择回调
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        this.valueCallback = uploadMsg;
        isContainsEmpty = StringUtils.isEmpty(acceptType);
        // Capture is enabled only by the exact string "true"; any other value leaves the flag as
        // it was.
        if (StringUtils.isNotEmpty(capture) && "true".equals(capture)) {
            isCapture = true;
        }

        if (acceptType.contains("image")) {
            isContainsImage = true;
        }

        if (acceptType.contains("video")) {
            isContainsVideo = true;
        }

        if (acceptType.contains("audio")) {
            isContainsAudio = true;
        }

        LogUtils.d("openFileChooser|For Android  >= 4.1|" + acceptType + "|" + capture);
        // Single selection only, since the old callback carries one URI.
        showSelection(false);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent intent) {
        List<Uri> results;
        // Any result code other than RESULT_OK ends as callBack(null), which the page sees as a
        // cancel.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_H5_PHOTO_CHOOSE) {
                // Gallery results are decoded by BridgeUtil.getUriPicPhotos.
                results = BridgeUtil.getUriPicPhotos(intent);
            } else if (requestCode == CODE_H5_FILE_CHOOSE) {
                results = loadDataUri(intent);
            } else if (requestCode == CODE_H5_PHOTO_TAKE) {
                // Camera capture reports the stored takePhotoUri, not anything from the Intent.
                Log.e("TAG", "onResult: " + takePhotoUri);
                if (takePhotoUri != null) {
                    results = new ArrayList<>();
                    results.add(takePhotoUri);
                } else {
                    results = null;
                }
            } else if (requestCode == CODE_H5_VIDEO_CHOOSE) {
                // Video and audio results both accept only the Intent's data URI; a missing Intent
                // or URI is a cancel.
                if (intent == null) {
                    results = null;
                } else {
                    Uri uri = intent.getData();
                    if (uri == null) {
                        results = null;
                    } else {
                        results = new ArrayList<>();
                        results.add(uri);
                    }
                }
            } else if (requestCode == CODE_H5_AUDIO_CHOOSE) {
                if (intent == null) {
                    results = null;
                } else {
                    Uri uri = intent.getData();
                    if (uri == null) {
                        results = null;
                    } else {
                        results = new ArrayList<>();
                        results.add(uri);
                    }
                }
            } else {
                // Unknown request codes also end as a cancel, so every call to this method answers
                // the pending callback.
                results = null;
            }
        } else {
            results = null;
        }
        // The list becomes an array of the same size; for example, three gallery picks give a
        // three-element array.
        callBack(results == null ? null : results.toArray(new Uri[results.size()]));
    }

    @Override
    public boolean onReloadByNewIntent(Intent intent) {
        // Always reports true without reading the Intent.
        return true;
    }


    /*************************************************** 功能属性  *******************************************************************/

    @Override
    public void init(IMaiaWebView maiaWebView, FragmentActivity activity, String key, IPageProgress progress, VideoPlayCallback mVideoPlayCallback) {
        // Stores what the other methods read: the web view for full screen, the listener for
        // progress and titles, and the key for photo capture. The host is held as a weak reference
        // so this client does not keep the activity alive.
        this.maiaWebView = maiaWebView;
        this.progress = progress;
        this.appKey = key;
        activityReference = new WeakReference<>(activity);
        this.videoPlayCallback = mVideoPlayCallback;
    }

    /**
     * Fragment variant; it sets only fragmentReference, so host lookups go through the fragment's
     * current activity.
     */
    public void init(IMaiaWebView maiaWebView, Fragment fragment, String key, IPageProgress progress, VideoPlayCallback videoPlayCallback) {
        this.maiaWebView = maiaWebView;
        this.progress = progress;
        this.appKey = key;
        fragmentReference = new WeakReference<>(fragment);
        this.videoPlayCallback = videoPlayCallback;
    }

    @Override
    public void setInputPager(boolean isShowAudio) {
        // Affects only the dialog built for empty or wildcard accept types.
        isInputShowAudio = isShowAudio;
    }

}
