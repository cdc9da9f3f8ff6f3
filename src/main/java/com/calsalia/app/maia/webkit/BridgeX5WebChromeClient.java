/*
 * Connects an X5 web view's page events to the hosting screen. It forwards load progress and
 * titles to an IPageProgress listener, posts progress as PageMessage events on EventBus, answers
 * geolocation prompts after a runtime permission request, and runs the HTML file-input flow. A
 * file request from onShowFileChooser or an openFileChooser overload stores the page's callback
 * and records which media kinds the accept types name. It then either launches one capture
 * activity directly or shows a bottom-sheet picker whose buttons start gallery, file, photo, video
 * or audio activities. The host must route its activity results into onResult, which turns the
 * returned data into URIs and passes them to callBack. callBack is the one place where the stored
 * page callbacks are answered and cleared. Full-screen video moves the page's custom view into the
 * window's decor view and flips the orientation; myView and myCallback hold that state between
 * start and exit.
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
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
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
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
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
 * One of the init overloads must run before the web view uses this client. The host screen is held
 * only through weak references, so every launcher re-resolves it and answers the page with null
 * once it is gone.
 */
public class BridgeX5WebChromeClient extends WebChromeClient implements IMaiaWebChromeClient {

    /**
     * Request codes passed to startActivityForResult and matched again in onResult. The host must
     * forward each result with its original code for the page to receive anything.
     */
    public static final int CODE_H5_PHOTO_CHOOSE = 0x65;
    public static final int CODE_H5_PHOTO_TAKE = 0x66;
    public static final int CODE_H5_FILE_CHOOSE = 0x68;
    public static final int CODE_H5_VIDEO_CHOOSE = 0x69;
    public static final int CODE_H5_AUDIO_CHOOSE = 0x6A;

    /**
     * Used both as the wildcard accept type, which is treated like an empty one, and as the MIME
     * type of the generic file-picker intent.
     */
    public static final String MIMETYPE_ALL = "*/*";

    /**
     * Non-null while a full-screen custom view is attached to the decor view; isFullScreenVideo
     * reads it, and exitFullScreenVideo clears it after removing the view.
     */
    public View myView = null;
    public IX5WebChromeClient.CustomViewCallback myCallback = null;

    /**
     * valueCallback comes from the legacy openFileChooser overloads and takes a single URI;
     * filePathCallback comes from onShowFileChooser and takes an array. callBack answers whichever
     * is set and then nulls it.
     */
    public ValueCallback<Uri> valueCallback;
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Set by takePhoto before the camera starts. onResult reads a photo result from this stored
     * URI, not from the result intent.
     */
    public Uri takePhotoUri;
    /**
     * Which reference is set depends on which init overload ran. Wherever both are checked,
     * activityReference wins, so a collected activity is not replaced by a fragment lookup.
     */
    public WeakReference<FragmentActivity> activityReference;
    public WeakReference<Fragment> fragmentReference;
    public IMaiaWebView maiaWebView;
    public IPageProgress progress;
    public String appKey;
    /**
     * Kind flags derived from the page's accept types; they decide whether capture can start
     * directly and which picker buttons stay visible. isContainsEmpty means no usable filter:
     * null, empty, a blank first entry or the wildcard.
     */
    public boolean isContainsImage = false, isContainsVideo = false, isContainsAudio = false, isContainsEmpty = false;

    /**
     * True when the page asked for capture; it hides the gallery and file buttons and allows a
     * direct launch when exactly one media kind is requested.
     */
    public boolean isCapture = false;

    /**
     * Returns an uninitialised client, so one of the init overloads has to follow.
     */
    public static BridgeX5WebChromeClient create() {
        return new BridgeX5WebChromeClient();
    }

    @Override
    public void init(IMaiaWebView maiaWebView, FragmentActivity activity, String appKey, IPageProgress progress, VideoPlayCallback videoPlayCallback) {
        this.maiaWebView = maiaWebView;
        this.progress = progress;
        this.appKey = appKey;
        this.activityReference = new WeakReference<>(activity);
        this.videoPlayCallback = videoPlayCallback;
    }

    /**
     * Fragment variant: the host activity is looked up through the fragment on every use, so
     * launches work only while that fragment is attached.
     */
    public void init(IMaiaWebView maiaWebView, Fragment fragment, String appKey, IPageProgress progress, VideoPlayCallback videoPlayCallback) {
        this.maiaWebView = maiaWebView;
        this.progress = progress;
        this.appKey = appKey;
        this.fragmentReference = new WeakReference<>(fragment);
        this.videoPlayCallback = videoPlayCallback;
    }

    @Override
    public boolean onReloadByNewIntent(Intent intent) {
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The APM monitor sees every progress tick before the superclass does; when no such
        // service is registered, the hook is skipped.
        APMService service = RouteProvider.getInstance().getService(APMService.class);
        if(service != null){
            service.initJSMonitorX5(view, newProgress);
        }
        super.onProgressChanged(view, newProgress);
        doProgressChanged(view, newProgress);
    }

    /**
     * Does nothing when no IPageProgress was supplied, and that includes the EventBus post. The
     * tag's progress is written first, so getProgress returns the new value; for example, 60 is
     * stored and then reported as 60 in PageInfo.
     */
    private void doProgressChanged(WebView view, int progress) {
        if (this.progress != null) {
            if (view instanceof IMaiaWebView) {
                this.progress.onPageProgressChanged((IMaiaWebView) view, progress);
            }
            WebLoadInfo webViewTag = WebViewUtils.getWebViewTag(view);
            if(webViewTag != null){
                webViewTag.setProgress(progress);
                String pageName = webViewTag.getAppkey();
                int progressValue = webViewTag.getProgress();
                long duration = webViewTag.getDuration();
                String paramExtend = webViewTag.getParamExtend();
                // The tag's app key is used as the page name, next to the live URL, the stored
                // duration and the extension parameters.
                IPageListener.PageInfo pageInfo = IPageListener.PageInfo.create(pageName, view.getUrl(), null, progressValue, paramExtend, duration);
                EventBus.getDefault().post(PageMessage.create(pageInfo, PageMessage.Type.progress));
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        LogUtils.d("onReceivedTitle|" + title);
        super.onReceivedTitle(view, title);
        if (progress != null && view instanceof IMaiaWebView) {
            progress.onReceivedTitle((IMaiaWebView) view, title);
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent dataIntent) {

        List<Uri> uris = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_H5_PHOTO_CHOOSE) { //选择照片
                // Gallery results are decoded by BridgeUtil to match the picker BridgeUtil
                // launched in recordGallery.
                uris = BridgeUtil.getUriPicPhotos(dataIntent);
            } else if (requestCode == CODE_H5_FILE_CHOOSE) { //选择文件
                uris = loadDataUri(dataIntent);
            } else if (requestCode == CODE_H5_PHOTO_TAKE) { //拍摄照片
                Log.e("TAG", "onResult: " + takePhotoUri);
                // If takePhoto never stored a URI, nothing is returned for this code and the page
                // gets null.
                if (takePhotoUri != null) {
                    uris = new ArrayList<>();
                    uris.add(takePhotoUri);
                }
            } else if (requestCode == CODE_H5_VIDEO_CHOOSE) { //录像
                //当从回调中获取的结果码等于RESULT_OK时表示录像成功
                if (dataIntent != null) {
                    Uri uri = dataIntent.getData();
                    if (uri != null) {
                        uris = new ArrayList<>();
                        uris.add(uri);
                    }
                }
            } else if (requestCode == CODE_H5_AUDIO_CHOOSE) {
                if (dataIntent != null) {
                    Uri uri = dataIntent.getData();
                    if (uri != null) {
                        uris = new ArrayList<>();
                        uris.add(uri);
                    }
                }
            }
        }
        // The list becomes an array for callBack; for example, one recorded video yields an array
        // of length 1, whose first element also feeds the legacy single-URI callback.
        callBack(uris == null ? null : uris.toArray(new Uri[uris.size()]));
    }

    @Override
    public void exitFullScreenVideo() {
        LogUtils.i("退出全屏幕播放视频");
        if (videoPlayCallback != null) {
            videoPlayCallback.onExitFullScreenVideo();
        }
        screenOrientation();
        if (myView != null) {
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
            }
            if (myView != null) {
                // detect calls the onDetect overload matching the concrete web view type; both
                // branches make the web view visible again and detach the full-screen view.
                MaiaWebViewProvider.getInstance().detect(maiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter(){
                    @Override
                    public void onDetect(BridgeWebView webView) {
                        webView.setVisibility(View.VISIBLE);
                        FrameLayout decorView = (FrameLayout) getHostActivity().getWindow().getDecorView();
                        decorView.removeView(myView);
                        myView = null;
                    }

                    @Override
                    public void onDetect(BridgeX5WebView webView) {
                        webView.setVisibility(View.VISIBLE);
                        FrameLayout decorView = (FrameLayout) getHostActivity().getWindow().getDecorView();
                        decorView.removeView(myView);
                        myView = null;
                    }
                });
            }
        }
    }

    @Override
    public boolean isFullScreenVideo() {
        return this.myView != null;
    }

    @Override
    public void setInputPager(boolean isInputShowAudio) {
        // Controls only the case of an unrestricted accept type, where getView hides the audio
        // button when this is false.
        this.isInputShowAudio = isInputShowAudio;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
                                                   final GeolocationPermissionsCallback callback) {
        // With no host activity the prompt is denied at once. Otherwise the RxPermissions result
        // is passed on as granted, with retain false, so the decision is not remembered and the
        // page prompts again next time.
        if (callback != null) {
            // 先向用户申请定位权限，按用户的选择回复页面且不保留
            if (getHostActivity() == null) {
                callback.invoke(origin, false, false);
            } else {
                new RxPermissions(getHostActivity())
                        .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Throwable {
                                callback.invoke(origin, granted, false);
                            }
                        });
            }
        }
        // The superclass is called after the request has been sent, whatever the outcome.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        isContainsEmpty = acceptTypes == null || acceptTypes.length == 0 || StringUtils.isEmpty(acceptTypes[0]) || TextUtils.equals(acceptTypes[0], MIMETYPE_ALL);
        this.isCapture = fileChooserParams.isCaptureEnabled();
        // mode 1 means multiple selection
        boolean isMultiple = 1 == fileChooserParams.getMode();

        LogUtils.d("openFileChooser|For Android  >= 5.0|" + this.isContainsEmpty + "|" + Arrays.toString(acceptTypes) + "|" + fileChooserParams.isCaptureEnabled() + "|" + isMultiple);

        // Flags from a previous request are cleared before the loop, so only this request's types
        // count; isContainsEmpty has just been recomputed above.
        resetStatus();
        for (String acceptType : acceptTypes) {
            if (acceptType.contains("image")) isContainsImage = true;
            if (acceptType.contains("video")) isContainsVideo = true;
            if (acceptType.contains("audio")) isContainsAudio = true;
        }

        showSelection(isMultiple);
        return true;
    }

    /**
     * Clears only the three media-kind flags; isContainsEmpty and isCapture keep their values.
     */
    private void resetStatus() {
        this.isContainsImage = false;
        this.isContainsVideo = false;
        this.isContainsAudio = false;
    }

    /**
     * Returns null when the activity is collected or the fragment is detached. The fragment is
     * consulted only when no activity reference exists.
     */
    private FragmentActivity getHostActivity() {
        if (activityReference != null) {
            return activityReference.get();
        }
        Fragment fragment = fragmentReference != null ? fragmentReference.get() : null;
        return fragment != null ? fragment.getActivity() : null;
    }

    /**
     * The legacy callback receives only the first URI, or null. Each callback is nulled after use,
     * so a request is answered at most once.
     */
    public void callBack(Uri[] uris) {
        if (valueCallback != null) {
            valueCallback.onReceiveValue(uris == null ? null : uris[0]);
            valueCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }
    }

    private void showSelection(boolean isMultiple) {
        // The direct capture path needs the page to ask for capture and
        // WebViewUtils.decideTrueCount to report 1 for the three kind flags; anything else opens
        // the picker dialog.
        int decideTrueCount = WebViewUtils.decideTrueCount(isContainsImage, isContainsVideo, isContainsAudio);
        if (isCapture && decideTrueCount == 1) {
            showCapture();
            // The flags are cleared right away because no dialog will read them. On the picker
            // path they are kept for getView and recordGallery, and onClick clears them.
            resetStatus();
        } else {
            showChoose(isMultiple);
        }
    }

    private void showCapture() {
        if (isContainsImage) {
            recordImage();
        } else if (isContainsVideo) {
            recordVideo();
        } else if (isContainsAudio) {
            recordAudio();
        }
    }

    /**
     * The context comes from the activity reference, or else from the fragment. With no context
     * the request is answered with null, so the page is not left waiting.
     */
    private void showChoose(boolean isMultiple) {
        Context context = null;
        Fragment fragment = null;
        if (activityReference != null) {
            context = activityReference.get();
        } else if (fragmentReference != null) {
            fragment = fragmentReference.get();
        }
        if (context == null) {
            context = fragment != null ? fragment.getContext() : null;
        }
        if (context == null) {
            callBack(null);
            return;
        }

        // Any earlier picker is dismissed first, so only one dialog is on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The dialog cannot be cancelled, so the page is answered only through a button, including
        // the cancel button.
        dialog = LongForDialog.newDialog(context)
                .setCancelable(false)
                .setExpanded(false)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener(new OnViewClickListener(isMultiple))
                .setContentHolder(new ViewHolder(getView(context)))
                .setContentBackgroundResource(android.R.color.transparent).create();
        dialog.show();
    }

    /**
     * Receives the picker's button clicks; isMultiple is fixed when the dialog is built, from the
     * page's selection mode.
     */
    public class OnViewClickListener implements OnClickListener {
        public boolean isMultiple;

        public OnViewClickListener(boolean isMultiple) {
            this.isMultiple = isMultiple;
        }

        @Override
        public void onClick(@NonNull LongForDialog dialog, @NonNull View view) {
            FragmentActivity activity = null;
            Fragment fragment = null;
            if (activityReference != null) {
                activity = activityReference.get();
            } else if (fragmentReference != null) {
                fragment = fragmentReference.get();
            }

            // If the host is gone, the page gets null and no launch is attempted. In the else
            // branch at least one of activity and fragment is non-null.
            if (activity == null && fragment == null) {
                callBack(null);
            } else {
                int id = view.getId();
                if (id == R.id.gallery) {
                    recordGallery(activity, fragment, isMultiple);
                } else if (id == R.id.photo_capture) {
                    recordImage();
                } else if (id == R.id.filechooser) {
                    openDirChooseFile(activity, fragment, isMultiple);
                } else if (id == R.id.video_capture) {
                    recordVideo();
                } else if (id == R.id.audio_capture) {
                    recordAudio();
                } else if (id == R.id.canceltext) {
                    // Cancel and any unknown view id both answer the page with null.
                    callBack(null);
                } else {
                    callBack(null);
                }
                // The dialog is dismissed after the chosen activity has been started or the page
                // has been answered.
                if (BridgeX5WebChromeClient.this.dialog != null) {
                    BridgeX5WebChromeClient.this.dialog.dismiss();
                }
            }
            // The kind flags are cleared after every click; recordGallery has already copied the
            // ones it needs into locals.
            resetStatus();
        }
    }

    /**
     * Ignores the page's accept filter and asks for any openable file, passing the
     * multiple-selection choice along. The result comes back under CODE_H5_FILE_CHOOSE to
     * loadDataUri.
     */
    private void openDirChooseFile(final Activity activity, Fragment fragment, boolean isMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(MIMETYPE_ALL);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (activity != null) {
            activity.startActivityForResult(intent, CODE_H5_FILE_CHOOSE);
        } else {
            fragment.startActivityForResult(intent, CODE_H5_FILE_CHOOSE);
        }
    }

    /**
     * A single result arrives in getData and multiple results arrive in ClipData. Each URI is
     * swapped for a file URI when FileUtils resolves a real path; otherwise the original URI is
     * kept. Example: two files with no data URI give a list of two entries.
     */
    private List<Uri> loadDataUri(Intent intent) {
        List<Uri> uris = null;
        if (intent == null) {
            return null;
        }

        Uri uri = intent.getData();
        if (uri != null) {
            uris = new ArrayList<>();
            String realFilePath = FileUtils.getRealFilePath(getHostActivity(), uri);
            if (StringUtils.isNotEmpty(realFilePath)) {
                uris.add(Uri.fromFile(new File(realFilePath)));
            } else {
                uris.add(uri);
            }
        } else {
            uris = new ArrayList<>();
            ClipData clipData = intent.getClipData();
            // A missing ClipData counts as zero items, so the method returns an empty list rather
            // than null.
            int count = clipData == null ? 0 : clipData.getItemCount();
            for (int i = 0; i < count; i++) {
                ClipData.Item item = clipData.getItemAt(i); //handle multiple selected files
                String realFilePath = FileUtils.getRealFilePath(getHostActivity(), item.getUri());
                if (StringUtils.isNotEmpty(realFilePath)) {
                    uris.add(Uri.fromFile(new File(realFilePath)));
                } else {
                    uris.add(item.getUri());
                }
            }
        }
        return uris;
    }


    /**
     * Unlike showChoose, the fragment fallback here uses getActivity, so the context is an
     * activity whenever one is found.
     */
    private void recordImage() {
        Context context = null;
        Fragment fragment = null;
        if (activityReference != null) {
            context = activityReference.get();
        } else if (fragmentReference != null) {
            fragment = fragmentReference.get();
        }
        if (context == null) {
            context = fragment != null ? fragment.getActivity() : null;
        }

        if (context == null) {
            callBack(null);
            return;
        }
        final Context finalContext = context;
        FragmentActivity activity = null;

        if (fragment != null) {
            activity = fragment.getActivity();
        } else if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }

        // From Marshmallow on, camera and storage permissions are requested at runtime. A denial
        // shows a toast and answers null, and a failure to create the photo file also answers
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Fragment finalFragment = fragment;
            final RxPermissions rxPermissions = new RxPermissions(activity);
            rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        try {
                            takePhoto(finalContext, finalFragment);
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
                takePhoto(context, fragment);
            } catch (IOException e) {
                callBack(null);
            }
        }
    }

    /**
     * Same host resolution as recordImage, but only the camera permission is requested before the
     * video-capture intent starts.
     */
    private void recordVideo() {
        Context context = null;
        Fragment fragment = null;
        if (activityReference != null) {
            context = activityReference.get();
        } else if (fragmentReference != null) {
            fragment = fragmentReference.get();
        }
        if (context == null) {
            context = fragment != null ? fragment.getActivity() : null;
        }

        if (context == null) {
            callBack(null);
            return;
        }


        FragmentActivity activity = null;

        if (fragment != null) {
            activity = fragment.getActivity();
        } else if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final RxPermissions rxPermissions = new RxPermissions(activity);
            final Context finalContext = context;
            rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        // The resolved context is cast to Activity because the capture intent is
                        // started for a result.
                        startVideoPage((Activity) finalContext);
                    } else {
                        MainThreadPostUtils.toast("请先开启拍照和图片文件访问权限");
                        callBack(null);
                    }
                }
            });
        } else {
            startVideoPage((Activity) context);
        }
    }

    /**
     * Same host resolution as recordImage, but only the microphone permission is requested before
     * the sound-recorder intent starts.
     */
    private void recordAudio() {
        Context context = null;
        Fragment fragment = null;
        if (activityReference != null) {
            context = activityReference.get();
        } else if (fragmentReference != null) {
            fragment = fragmentReference.get();
        }
        if (context == null) {
            context = fragment != null ? fragment.getActivity() : null;
        }

        if (context == null) {
            callBack(null);
            return;
        }

        FragmentActivity activity = null;

        if (fragment != null) {
            activity = fragment.getActivity();
        } else if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Context finalContext = context;
            final RxPermissions Permissions = new RxPermissions(activity);
            Permissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        startAudioPage((Activity) finalContext);
                    } else {
                        MainThreadPostUtils.toast("请先开启麦克风访问权限");
                        callBack(null);
                    }
                }
            });
        } else {
            startAudioPage((Activity) context);
        }
    }


    /**
     * Selection is capped at 9 items for a multiple request and at 1 otherwise, through
     * BridgeUtil's shared setting.
     */
    private void recordGallery(final Activity activity, final Fragment fragment, boolean isMultiple) {
        final FragmentActivity finalActivity;
        if (activity != null) {
            finalActivity = (FragmentActivity) activity;
        } else {
            finalActivity = fragment.getActivity();
        }
        if (isMultiple) {
            BridgeUtil.setMaxPicNum(9);
        } else {
            BridgeUtil.setMaxPicNum(1);
        }

        // The flags are copied now because onClick clears them before the asynchronous permission
        // result arrives.
        final boolean containsImage = isContainsImage;
        final boolean containsVideo = isContainsVideo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final RxPermissions rxPermissions = new RxPermissions(finalActivity);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        //选择文件
                        LogUtils.d(containsImage + "|" + containsVideo);
                        Set<MimeType> mimeTypes = MimeType.ofAll();
                        if (containsImage && containsVideo) {
                            mimeTypes = MimeType.ofAll();
                        } else if (containsImage) {
                            mimeTypes = MimeType.ofImage();
                        } else if (containsVideo) {
                            mimeTypes = MimeType.ofVideo();
                        }
                        BridgeUtil.picGallery(finalActivity, BridgeX5WebChromeClient.CODE_H5_PHOTO_CHOOSE, mimeTypes);
                    } else {
                        MainThreadPostUtils.toast("请先开启文件访问权限");
                        callBack(null);
                    }
                }
            });
        } else {
            // Below Marshmallow no permission is requested, and BridgeUtil.picPhoto is called
            // without a type filter.
            BridgeUtil.picPhoto(finalActivity, BridgeX5WebChromeClient.CODE_H5_PHOTO_CHOOSE);
        }
    }

    /**
     * The URI returned by BridgeUtil is kept so that onResult can report it when the camera
     * returns RESULT_OK.
     */
    private void takePhoto(Context context, Fragment fragment) throws IOException {
        if (context instanceof FragmentActivity) {
            this.takePhotoUri = BridgeUtil.takePhoto((FragmentActivity) context, appKey, CODE_H5_PHOTO_TAKE);
        } else if (fragment != null) {
            this.takePhotoUri = BridgeUtil.takePhoto(fragment.getActivity(), appKey, CODE_H5_PHOTO_TAKE);
        } else {
            callBack(null);
        }
    }

    /**
     * resolveActivity is checked first, so a device with no video recorder gets a toast and a null
     * answer instead of a failed launch.
     */
    private void startVideoPage(Activity context) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivityForResult(intent, CODE_H5_VIDEO_CHOOSE);
        } else {
            MainThreadPostUtils.toast("找不到手机内的录像软件");
            callBack(null);
        }
    }

    /**
     * Like startVideoPage, but for the system sound recorder under CODE_H5_AUDIO_CHOOSE.
     */
    private void startAudioPage(Activity context) {
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivityForResult(intent, CODE_H5_AUDIO_CHOOSE);
        } else {
            MainThreadPostUtils.toast("找不到手机内的录音软件");
            callBack(null);
        }
    }

    /**
     * Legacy entry with no accept type: it goes straight to the picker using whatever kind flags
     * are currently set.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        this.valueCallback = uploadMsg;
        showChoose(false);
    }

    /**
     * The flags are only raised here, never cleared first, and capture is not considered, so the
     * picker always opens.
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        this.valueCallback = uploadMsg;
        this.isContainsEmpty = StringUtils.isEmpty(acceptType);
        if (acceptType.contains("image")) isContainsImage = true;
        if (acceptType.contains("video")) isContainsVideo = true;
        if (acceptType.contains("audio")) isContainsAudio = true;
        showChoose(false);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
        this.valueCallback = uploadMsg;
        this.isContainsEmpty = StringUtils.isEmpty(acceptType);

        // Only the exact string true enables capture; a value such as camera leaves it false.
        this.isCapture = StringUtils.isNotEmpty(capture) && "true".equals(capture);

        if (acceptType.contains("image")) isContainsImage = true;
        if (acceptType.contains("video")) isContainsVideo = true;
        if (acceptType.contains("audio")) isContainsAudio = true;

        LogUtils.d("openFileChooser|For Android  >= 4.1|" + acceptType + "|" + capture);

        showSelection(false);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void screenOrientation() {
        Activity activity = getHostActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Configuration configuration = activity.getResources().getConfiguration();
        if (Configuration.ORIENTATION_PORTRAIT == configuration.orientation) {
            BridgeUtil.hideUiVisibility(activity);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            LogUtils.i("横屏");
        } else {
            BridgeUtil.showUiVisibility(activity);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LogUtils.i("竖屏");
        }
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // The superclass runs first, then the view is taken over for full screen.
        super.onShowCustomView(view, customViewCallback);
        startFullScreenVideo(view, customViewCallback);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        exitFullScreenVideo();
    }

    private void startFullScreenVideo(View view, IX5WebChromeClient.CustomViewCallback callback) {
        LogUtils.i("开启全屏幕播放视频");
        if (videoPlayCallback != null) {
            videoPlayCallback.onStartFullScreenVideo();
        }
        screenOrientation();
        // If a callback is still held, that view is reported hidden and this call returns without
        // attaching the new view; the orientation has already been toggled.
        if (myCallback != null) {
            myCallback.onCustomViewHidden();
            myCallback = null;
            return;
        }


        if (maiaWebView != null) {
            final View finalView = view;
            final IX5WebChromeClient.CustomViewCallback finalCallback = callback;
            // The web view is hidden and the custom view fills the decor view. myView and
            // myCallback are set only inside these callbacks, so they change only when detect
            // matches one of the two web view types.
            MaiaWebViewProvider.getInstance().detect(maiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter(){
                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.setVisibility(View.GONE);
                    FrameLayout decorView = (FrameLayout) getHostActivity().getWindow().getDecorView();
                    decorView.addView(finalView, FULL_SCREEN_PARAMS);
                    myView = finalView;
                    myCallback = finalCallback;
                }

                @Override
                public void onDetect(BridgeX5WebView webView) {
                    webView.setVisibility(View.GONE);
                    FrameLayout decorView = (FrameLayout) getHostActivity().getWindow().getDecorView();
                    decorView.addView(finalView, FULL_SCREEN_PARAMS);
                    myView = finalView;
                    myCallback = finalCallback;
                }
            });
        }
    }

    private View getView(Context context) {
        //获取布局填充器
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.maia_webkit_dialog_file_chooser_layout, null);
        View gallery = view.findViewById(R.id.gallery);
        View photoCapture = view.findViewById(R.id.photo_capture);
        View videoCapture = view.findViewById(R.id.video_capture);
        View audioCapture = view.findViewById(R.id.audio_capture);
        View filechooser = view.findViewById(R.id.filechooser);

        LogUtils.d(isContainsEmpty + "|" + isContainsImage + "|" + isContainsVideo + "|" + isContainsAudio);

        if (!isContainsEmpty) {
            if (!isContainsImage) photoCapture.setVisibility(View.GONE);
            if (!isContainsVideo) videoCapture.setVisibility(View.GONE);
            if (!isContainsAudio) audioCapture.setVisibility(View.GONE);

            // The gallery picker shows only images and video, so it is hidden when neither is
            // requested.
            if (!isContainsImage && !isContainsVideo) {
                gallery.setVisibility(View.GONE);
            }
        } else {
            if(!isInputShowAudio) {
                audioCapture.setVisibility(View.GONE);
            }
        }


        if (isCapture) {
            gallery.setVisibility(View.GONE);
            filechooser.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The picker currently shown, kept so that showChoose and onClick can dismiss it.
     */
    public LongForDialog dialog;
    public VideoPlayCallback videoPlayCallback;
    /**
     * Defaults to true, so the audio button shows for unrestricted accept types until
     * setInputPager turns it off.
     */
    public boolean isInputShowAudio = true;

    /**
     * Shared match-parent parameters used to attach the full-screen video view to the decor view.
     */
    public static final ViewGroup.LayoutParams FULL_SCREEN_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

}
