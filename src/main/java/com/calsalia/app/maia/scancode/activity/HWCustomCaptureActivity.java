/*
 * Runs a full-screen camera scanning page that reads QR codes, barcodes or both, depending on the
 * supportType extra, and reports the first decoded value to callbacks taken from
 * ScanCodeBundleContainer. onCreate reads the intent extras, builds a RemoteView limited to a
 * centred scan box, and queues a delayed timeout message on a static, weakly referencing handler.
 * An album image picked in onActivityResult is decoded and sent through the same handleResult path
 * as camera results. Results go out through callbackSuccess, callbackFail or callbackCancel.
 * Lifecycle calls and EventBus ScanStateMessage events are passed to the RemoteView, and the
 * events also pause or restart the scan animation and timeout.
 */
package com.calsalia.app.maia.scancode.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.calsalia.app.maia.base.biz.service.ScanCodeService;
import com.calsalia.app.maia.base.common.scancode.MaiaBarcodeFormat;
import com.calsalia.app.maia.base.common.scancode.MaiaResult;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.Glide4Engine;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.scancode.R;
import com.calsalia.app.maia.scancode.entity.ScanStateMessage;
import com.calsalia.app.maia.scancode.store.ScanCodeBundleContainer;
import com.calsalia.app.maia.scancode.view.ScanCodeShadowView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫码界面
 */
@Route(path = "/maia_scancode/page/capturehwcustom")
@NBSInstrumented
public class HWCustomCaptureActivity extends Activity {
	
	/**
	 * Starts this page with the given extras. A context that is not an Activity gets
	 * FLAG_ACTIVITY_NEW_TASK, because the platform needs a new task when an activity is started
	 * from outside an activity. onCreate reads the keys supportType, timeout, timeoutTips,
	 * autoCancel and onlyFromCamera.
	 */
	public static void launch(Context context, Bundle bundle) {
		Intent intent = new Intent(context, HWCustomCaptureActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * Finishes the instance held by the static handler's weak reference, and does nothing if that
	 * instance was collected or is already finishing. It relies on onCreate having assigned
	 * mActivityHandler, and it reaches only the most recently created instance.
	 */
	public static void closePage() {
		HWCustomCaptureActivity activity = (HWCustomCaptureActivity) mActivityHandler.reference.get();
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * Request code given to the album picker and matched in onActivityResult to recognise its
	 * result.
	 */
	public static final int REQUEST_CODE_PHOTO = 4371;

	/**
	 * 扫码超时
	 */
	public static final long DEFALUT_TIME = 2 * 60 * 1000;

	public NBSTraceUnit _nbs_trace;
	
	/**
	 * Camera scanning view built in onCreate. onStart, onResume, onPause, onStop, onDestroy and
	 * onGetMessage all call it, so it must exist before they run.
	 */
	public RemoteView mRemoteView;

	/**
	 * Scan line image moved by startAnimation; its margins are recomputed each time the animation
	 * starts.
	 */
	public ImageView mScanView;

	public ScanCodeShadowView mScanCodeView;

	/**
	 * Static so that closePage can reach the page. Each onCreate replaces it, so it refers to the
	 * newest instance, and it carries the MESSAGE_WAIT timeout.
	 */
	public static ActivityHandler mActivityHandler;

	/**
	 * Used to remove pending timeouts. handleMessage ignores the code and calls timeOut for any
	 * message it receives.
	 */
	public static final int MESSAGE_WAIT = 10002;

	public FrameLayout mFrameLayout;

	public ImageView mBackView;

	public TextView mAlbumView;

	public ImageView mFlushBtnView;

	/**
	 * Chosen by ordinal from the supportType extra; it selects the scan formats, the tip text and
	 * the failure toast.
	 */
	public  SupportType mSupportType = SupportType.All;

	/**
	 * Index 0 is shown after the light is switched on, and index 1 after it is switched off.
	 */
	public static int[] IMG_RESOURCE = new int[]{R.mipmap.ic_scan_code_flash_on, R.mipmap.ic_scan_code_flash_off};

	/**
	 * A value of 1 finishes the page after the first successful result; any other value keeps
	 * scanning.
	 */
	public int mAutoCancel;

	/**
	 * The single callback and the list are read once in onCreate. On success, failure and cancel
	 * the single callback is notified first, then the list.
	 */
	public ScanCodeService.Callback mCallback;
	public List<ScanCodeService.Callback> mCallbackList;
	/**
	 * In milliseconds; DEFALUT_TIME is 2 * 60 * 1000 = 120000, so two minutes.
	 */
	public long mTimeout = DEFALUT_TIME;  // 扫码超时时间
	/**
	 * Message passed to callbackFail with code 1002 when the timeout fires.
	 */
	public String mTimeoutTips = "无法识别，请重试";
	public String mOnlyFromCamera = "1";  // 空或"1"显示相册入口，其他值隐藏相册入口

	/**
	 * The order of steps matters. The views are looked up before startAnimation uses mScanView.
	 * The handler exists before the first delayed message is sent. The RemoteView is built only
	 * once mSupportType is known, and its listeners and onCreate are set before it is added to the
	 * frame layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(HWCustomCaptureActivity.class.getName());
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maia_scancode_activity_capture);
		setFullScreen();
		mFrameLayout = findViewById(R.id.fl_rim);
		mScanView = findViewById(R.id.iv_scan);
		mScanCodeView = findViewById(R.id.scsv_scan_code_area);
		mCallback = ScanCodeBundleContainer.getInstance().getCallback();
		mCallbackList = ScanCodeBundleContainer.getInstance().getCallbackList();
		// 设置扫描动画
		startAnimation();
		Intent intent = getIntent();  // 获取扫码类型和超时时间
		if (intent != null) {
			try {
				int supportTypeInt = intent.getIntExtra("supportType", 0);  // 获取扫码类型：0.全部，1.二维码，2.条形码
				// An index outside SupportType's range, such as -1, throws
				// ArrayIndexOutOfBoundsException. It is caught and mSupportType keeps its All
				// default.
				mSupportType = SupportType.values()[supportTypeInt];
			} catch (Exception e) {
				e.printStackTrace();
			}
			// timeout and timeoutTips keep their defaults when the extras are absent. onlyFromCamera
			// becomes null instead, and a null onlyFromCamera shows the album entry.
			mTimeout = intent.getLongExtra("timeout", mTimeout);
			String timeoutTips = intent.getStringExtra("timeoutTips");
			mTimeoutTips = timeoutTips != null ? timeoutTips : mTimeoutTips;
			mAutoCancel = intent.getIntExtra("autoCancel", 0);
			mOnlyFromCamera = intent.getStringExtra("onlyFromCamera");
		}

		// Stored statically. The first timeout fires mTimeout milliseconds after creation unless a
		// pause event or a result removes it.
		mActivityHandler = new ActivityHandler(this);
		// 发送延迟消息
		mActivityHandler.sendEmptyMessageDelayed(MESSAGE_WAIT, mTimeout);

		mScanCodeView.setTipFrameTxt(mSupportType.getTipFrameTxt());  // 设置扫码区域文本

		float density = getResources().getDisplayMetrics().density; //屏幕密度

		// The box is a square of the area dimension, centred horizontally, with its top moved up
		// by the status bar and title heights. Example: width 1080, height 2340, area 600, status
		// bar 80 and title 150 give left 240, right 540 + 300 = 840, top (2340 - 600) / 2 - 80 -
		// 150 = 640 and bottom 640 + 600 = 1240.
		int scanBoxLeft = (ScreenUtils.getScreenWidth() - (int) getResources().getDimension(R.dimen.maia_scancode_scan_code_area)) / 2;
		int scanBoxTop = (int) ((ScreenUtils.getScreenHeight() - getResources().getDimension(R.dimen.maia_scancode_scan_code_area)) / 2) - ScreenUtils.getStatusBarHeight() - (int) getResources().getDimension(R.dimen.maia_scancode_title_height);
		// 屏幕宽度中间位置 + 扫码框宽度一半
		int scanBoxRight = ScreenUtils.getScreenWidth() / 2 + (int) getResources().getDimension(R.dimen.maia_scancode_scan_code_area) / 2;
		int scanBoxBottom = (int) getResources().getDimension(R.dimen.maia_scancode_scan_code_area) + scanBoxTop;

		// Given to the RemoteView as its bounding box, so recognition is limited to the drawn scan
		// area.
		Rect rect = new Rect();
		rect.left = scanBoxLeft;
		rect.right = scanBoxRight;
		rect.top = scanBoxTop;
		rect.bottom = scanBoxBottom;

		// QR_CODE allows only QR codes and BAR_CODE allows the twelve listed formats. All, or any
		// other value, passes format 0.
		switch (mSupportType) {
			case QR_CODE:
				// 二维码
				mRemoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(HmsScanBase.QRCODE_SCAN_TYPE).build();
				break;
			case BAR_CODE:
				// 条形码
				int[] formats = new int[]{HmsScanBase.AZTEC_SCAN_TYPE, HmsScanBase.DATAMATRIX_SCAN_TYPE,
						HmsScanBase.PDF417_SCAN_TYPE, HmsScanBase.CODE39_SCAN_TYPE,
						HmsScanBase.CODE93_SCAN_TYPE, HmsScanBase.CODE128_SCAN_TYPE,
						HmsScanBase.EAN13_SCAN_TYPE, HmsScanBase.EAN8_SCAN_TYPE,
						HmsScanBase.ITF14_SCAN_TYPE, HmsScanBase.UPCCODE_A_SCAN_TYPE,
						HmsScanBase.UPCCODE_E_SCAN_TYPE, HmsScanBase.CODABAR_SCAN_TYPE};
				// setFormat takes a first format plus varargs. FORMAT_UNKNOWN fills the first slot
				// and the array carries the accepted barcode formats.
				mRemoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect)
						.setFormat(HmsScan.FORMAT_UNKNOWN, formats).build();
				break;
			default:
				// ALL
				mRemoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(0).build();
				break;
		}

		mFlushBtnView = findViewById(R.id.flush_btn);

		mRemoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
			@Override
			public void onVisibleChanged(boolean b) {

			}
		});

		// Camera results arrive here. A result delivered after the activity is destroyed is
		// dropped, so no callback fires for a dead page.
		mRemoteView.setOnResultCallback(new OnResultCallback() {
			@Override
			public void onResult(HmsScan[] result) {
				if (ActivityUtils.isActivityDestroyed(HWCustomCaptureActivity.this)) {
					return ;
				}
				handleResult(result);
			}
		});

		// Passes the saved state to the RemoteView before it is attached to the frame layout and
		// before onStart makes its next lifecycle call.
		mRemoteView.onCreate(savedInstanceState);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mFrameLayout.addView(mRemoteView, params);

		// 设置返回事件、相册扫码、闪光灯事件
		setBackOperation();
		setPictureScanOperation();
		setFlashOperation();
		// Registered here and unregistered in onDestroy, so ScanStateMessage events reach the page
		// only between those two calls.
		EventBus.getDefault().register(this);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Runs on the main thread. Type 0 resumes scanning, type 1 pauses it, and a null message or
	 * any other type is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetMessage(ScanStateMessage message) {  // 控制生命周期方法
		if (message == null) {
			return;
		}
		switch (message.type) {
			case 0:
				mRemoteView.onResume();
				// 扫描动画 ，每次回到前台都开启
				startAnimation();
				// 设置扫码超时时间
				if (mActivityHandler != null) {
					// Removing first keeps only one pending timeout, and the wait restarts at the
					// full mTimeout rather than the time that was left.
					mActivityHandler.removeMessages(MESSAGE_WAIT);
					mActivityHandler.sendEmptyMessageDelayed(MESSAGE_WAIT, mTimeout);
				}
				break;
			case 1:
				// Stops scanning and the animation and drops the pending timeout, so time spent in
				// the background does not count toward it.
				mRemoteView.onPause();
				// 切换后台停止扫码动画
				// 终止视图动画
				mScanView.clearAnimation();
				if (mActivityHandler != null) {
					// 取消扫码超时
					mActivityHandler.removeMessages(MESSAGE_WAIT);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * A result counts as a success only when its first entry has non-empty text; later entries are
	 * ignored, so ["abc", "xyz"] reports "abc". After a success the page stays open unless
	 * mAutoCancel is 1. Anything else, including the null sent after a failed album decode, shows
	 * a toast and reports code 1001.
	 */
	private void handleResult(HmsScan[] result) {
		if (result != null && (result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue()))) {
			callbackSuccess(buildTargetResult(result[0]));
			if (mAutoCancel == 1) {
				if (mActivityHandler != null) {
					// 取消扫码超时
					mActivityHandler.removeMessages(MESSAGE_WAIT);
				}
				finish();
			}
		} else {
			// The toast depends on mSupportType: All and BAR_CODE share the barcode text, and
			// QR_CODE has its own.
			String toast = "无法识别图片中的条码";
			switch (mSupportType) {
				case All:
					toast = "无法识别图片中的条码";
					break;
				case QR_CODE:
					toast = "无法识别图片中的二维码";
					break;
				case BAR_CODE:
					toast = "无法识别图片中的条码";
					break;
				default:
					break;
			}
			MainThreadPostUtils.toast(toast);
			callbackFail(1001, toast);
		}
	}

	/**
	 * The back key reports a cancel, drops the pending timeout and finishes. Returning true
	 * consumes the key so the default back handling does not also run; other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mActivityHandler != null) {
				// 取消扫码超时
				mActivityHandler.removeMessages(MESSAGE_WAIT);
			}
			callbackCancel();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 控制生命周期的方法
	@Override
	public void onStart() {
		// onStart, onResume, onPause, onStop and onDestroy each call the superclass first and then
		// the matching RemoteView method, so the RemoteView follows the page lifecycle.
		NBSApplicationStateMonitor.getInstance().activityStarted(HWCustomCaptureActivity.class.getName());
		super.onStart();
		mRemoteView.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(HWCustomCaptureActivity.class.getName());
		super.onResume();
		mRemoteView.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(HWCustomCaptureActivity.class.getName());
		super.onStop();
		mRemoteView.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRemoteView.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mRemoteView.onPause();
	}

	/**
	 * Contains only tracing calls; on restart the RemoteView is reached through onStart and
	 * onResume.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(HWCustomCaptureActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	/**
	 * 修改下扫描动画的布局参数
	 */
	private void startAnimation() {
		// A new AnimationSet replaces any animation running on mScanView, which is why the resume
		// event can call this method again.
		AnimationSet animationSet = new AnimationSet(true);
		// With RELATIVE_TO_SELF and toY set to 1, the line moves down by its own height over 3000
		// ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,  // fromX
				Animation.RELATIVE_TO_SELF, 0,  // toX
				Animation.RELATIVE_TO_SELF, 0,  // fromY
				Animation.RELATIVE_TO_SELF, 1);
		translateAnimation.setDuration(3000);
		// -1 is Animation.INFINITE, so the sweep repeats until the pause event calls
		// clearAnimation.
		translateAnimation.setRepeatCount(-1);
		animationSet.setFillAfter(true);
		animationSet.addAnimation(translateAnimation);
		mScanView.startAnimation(animationSet);

		int screenHeight = ScreenUtils.getScreenHeight();
		int screenWidth = ScreenUtils.getScreenWidth();
		RelativeLayout.LayoutParams layoutParams =
				(RelativeLayout.LayoutParams) mScanView.getLayoutParams();
		// The left margin equals the scan box left from onCreate. The top margin is the box top
		// minus one area height plus the bottom padding. Example: box top 640, area 600 and
		// padding 20 give 640 - 600 + 20 = 60.
		layoutParams.leftMargin = (int) ((screenWidth - getResources().getDimension(R.dimen.maia_scancode_scan_code_area)) / 2);
		layoutParams.topMargin = (int) ((screenHeight - getResources().getDimension(R.dimen.maia_scancode_scan_code_area)) / 2) -
				ScreenUtils.getStatusBarHeight() - (int) getResources().getDimension(R.dimen.maia_scancode_title_height) -
				(int) getResources().getDimension(R.dimen.maia_scancode_scan_code_area) +
				(int) getResources().getDimension(R.dimen.maia_scancode_scan_line_padding_bottom);
	}

	/**
	 * Uses the same steps as the back key, except that the cancel is reported before the timeout
	 * is removed.
	 */
	private void setBackOperation() {
		mBackView = findViewById(R.id.iv_back);
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				callbackCancel();
				if (mActivityHandler != null) {
					// 取消扫码超时
					mActivityHandler.removeMessages(MESSAGE_WAIT);
				}
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Opens the picker for a single image, whose result comes back with REQUEST_CODE_PHOTO.
	 * Visibility depends on mOnlyFromCamera, so this must run after onCreate has read the extras.
	 */
	private void setPictureScanOperation() {
		mAlbumView = findViewById(R.id.tv_album);
		mAlbumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// 打开相册，单选一张图片
				Matisse.from(HWCustomCaptureActivity.this)
						.choose(MimeType.ofImage(), false)
						.showSingleMediaType(true)
						.countable(true)
						.maxSelectable(1)
						.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
						.thumbnailScale(0.85f)
						.theme(R.style.Matisse_Dracula)
						.imageEngine(new Glide4Engine())
						.forResult(REQUEST_CODE_PHOTO);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		if (!TextUtils.isEmpty(mOnlyFromCamera) && !TextUtils.equals(mOnlyFromCamera, "1")) {  // 空或"1"显示相册入口，其他值隐藏相册入口
			mAlbumView.setVisibility(View.GONE);
		} else {
			mAlbumView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The icon follows the light state read before the switch. If the light was on, it is switched
	 * off and IMG_RESOURCE[1] is shown; otherwise it is switched on and IMG_RESOURCE[0] is shown.
	 */
	private void setFlashOperation() {
		mFlushBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (mRemoteView.getLightStatus()) {
					mRemoteView.switchLight();
					mFlushBtnView.setImageResource(IMG_RESOURCE[1]);
				} else {
					mRemoteView.switchLight();
					mFlushBtnView.setImageResource(IMG_RESOURCE[0]);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * On API 21 and above, lets the layout extend under the status bar, asks for dark status bar
	 * icons and colours the bar. It then pads the content view by the app content top so the views
	 * start below the status bar.
	 */
	public void setFullScreen() {
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			window.setStatusBarColor(getResources().getColor(R.color.maia_scancode_title_bg));
		}

		// 按应用内容区域的顶部位置设置内容布局的上边距
		Rect appContentRect = ScreenUtils.getAppContentRect(this);
		// A null rect leaves the content padding unchanged.
		if (null != appContentRect) {
			ViewGroup contentFrameLayout = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
			contentFrameLayout.setPadding(0, appContentRect.top, 0, 0);
		}
	}

	/**
	 * Copies the raw text and maps the scan type to a MaiaBarcodeFormat. A type that matches no
	 * branch leaves the format null, and a null scan returns null.
	 */
	private MaiaResult buildTargetResult(HmsScan hmsScan) {
		if (hmsScan == null) {
			return null;
		}
		MaiaResult maiaResult = new MaiaResult();
		maiaResult.setText(hmsScan.getOriginalValue());
		MaiaBarcodeFormat maiaBarcodeFormat = null;
		if (hmsScan.getScanType() == HmsScanBase.QRCODE_SCAN_TYPE) {
			maiaBarcodeFormat = MaiaBarcodeFormat.QR_CODE;
		} else if (hmsScan.getScanType() == HmsScanBase.AZTEC_SCAN_TYPE) {
			maiaBarcodeFormat = MaiaBarcodeFormat.AZTEC;
		} else if (hmsScan.getScanType() == HmsScanBase.DATAMATRIX_SCAN_TYPE) {
			maiaBarcodeFormat = MaiaBarcodeFormat.DATA_MATRIX;
		} else if (hmsScan.getScanType() == HmsScanBase.PDF417_SCAN_TYPE) {
			maiaBarcodeFormat = MaiaBarcodeFormat.PDF_417;
		} else if (hmsScan.getScanType() == HmsScanBase.CODE93_SCAN_TYPE) {
			maiaBarcodeFormat = MaiaBarcodeFormat.CODE_93;
		} else if (hmsScan.getScanType() == HmsScanBase.CODE39_SCAN_TYPE) {
			maiaBarcodeFormat = MaiaBarcodeFormat.CODE_39;
		} else if (hmsScan.getScanType() == HmsScanBase.CODE128_SCAN_TYPE) {
			maiaBarcodeFormat = MaiaBarcodeFormat.CODE_128;
		} else if (hmsScan.getScanType() == HmsScanBase.EAN13_SCAN_TYPE) {
			maiaBarcodeFormat = MaiaBarcodeFormat.EAN_13;
		} else if (hmsScan.getScanType() == HmsScanBase.EAN8_SCAN_TYPE) {
			maiaBarcodeFormat = MaiaBarcodeFormat.EAN_8;
		} else if (hmsScan.getScanType() == HmsScanBase.ITF14_SCAN_TYPE) {
			maiaBarcodeFormat = MaiaBarcodeFormat.ITF;
		} else if (hmsScan.getScanType() == HmsScanBase.UPCCODE_A_SCAN_TYPE) {
			maiaBarcodeFormat = MaiaBarcodeFormat.UPC_A;
		} else if (hmsScan.getScanType() == HmsScanBase.UPCCODE_E_SCAN_TYPE) {
			maiaBarcodeFormat = MaiaBarcodeFormat.UPC_E;
		} else if (hmsScan.getScanType() == HmsScanBase.CODABAR_SCAN_TYPE) {
			maiaBarcodeFormat = MaiaBarcodeFormat.CODABAR;
		}
		maiaResult.setFormat(maiaBarcodeFormat);
		return maiaResult;
	}

	/**
	 * Notifies the single callback, then each non-null entry in the list. The container's
	 * callbacks are removed only when a list was present.
	 */
	private void callbackSuccess(MaiaResult maiaResult) {
		if (mCallback != null) {
			mCallback.onSuccess(this, maiaResult);
		}
		if (mCallbackList != null) {
			for (ScanCodeService.Callback callback : mCallbackList) {
				if (callback != null) {
					callback.onSuccess(this, maiaResult);
				}
			}
			ScanCodeBundleContainer.getInstance().removeCallbacks();
		}
	}

	/**
	 * Same order as callbackSuccess. Code 1001 comes from handleResult and 1002 from timeOut.
	 */
	private void callbackFail(int errorCode, String message) {
		if (mCallback != null) {
			mCallback.onFail(this, errorCode, message);
		}
		if (mCallbackList != null) {
			for (ScanCodeService.Callback callback : mCallbackList) {
				if (callback != null) {
					callback.onFail(this, errorCode, message);
				}
			}
			ScanCodeBundleContainer.getInstance().removeCallbacks();
		}
	}

	/**
	 * Same order as callbackSuccess, but calls onCancel with no arguments; the back key and the
	 * back button use it.
	 */
	private void callbackCancel() {
		if (mCallback != null) {
			mCallback.onCancel();
		}
		if (mCallbackList != null) {
			for (ScanCodeService.Callback callback : mCallbackList) {
				if (callback != null) {
					callback.onCancel();
				}
			}
			ScanCodeBundleContainer.getInstance().removeCallbacks();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Decodes only a successful picker result with REQUEST_CODE_PHOTO. Any other result, such
		// as the user backing out of the picker, shows the empty-path toast.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PHOTO) {
			List<Uri> uris = Matisse.obtainResult(data);
			if (uris == null || uris.isEmpty()) {
				MainThreadPostUtils.toast("选择文件路径为空");
				return ;
			}
			// Uses only the first chosen image; maxSelectable(1) allows no more.
			String filePath = FileUtils.getRealFilePath(this, uris.iterator().next());
			if (!StringUtils.isNotEmpty(filePath)) {
				MainThreadPostUtils.toast("选择文件路径为空");
				return ;
			}
			Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath);
			// Photo mode decodes the still image. The scans then go through handleResult like
			// camera results, so success, failure and autoCancel behave the same way.
			HmsScan[] scans = ScanUtil.decodeWithBitmap(this, bitmap, new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());
			if (scans != null && scans.length>0 && scans[0]!=null && !TextUtils.isEmpty(scans[0].getOriginalValue())) {
				handleResult(scans);
			} else {
				// A decode with no usable text is sent as null, so handleResult shows the failure
				// toast and reports code 1001.
				handleResult(null);
			}
		} else {
			MainThreadPostUtils.toast("选择文件路径为空");
		}
	}
	
	/**
	 * Holds the activity weakly, so a timeout message that waits up to mTimeout does not keep a
	 * finished page in memory. Any message it receives calls timeOut while the page is still
	 * referenced.
	 */
	public static class ActivityHandler extends Handler {
		public WeakReference<HWCustomCaptureActivity> reference;

		public ActivityHandler(HWCustomCaptureActivity activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (reference == null) {
				return;
			}
			HWCustomCaptureActivity activity = reference.get();
			if (activity == null) {
				return;
			}
			activity.timeOut();
		}
	}

	/**
	 * Runs when the delayed message fires. A destroyed page only drops its pending timeouts.
	 * Otherwise the page reports code 1002 and stays open, and no new timeout is queued until a
	 * type 0 event restarts it.
	 */
	private void timeOut() {
		if (ActivityUtils.isActivityDestroyed(this)) {
			mActivityHandler.removeMessages(MESSAGE_WAIT);
			return ;
		}
		// The tips keep their default when the intent carried no timeoutTips extra.
		callbackFail(1002, mTimeoutTips);
	}
}
