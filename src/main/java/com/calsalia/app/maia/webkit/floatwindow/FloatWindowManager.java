/*
 * Keeps one app-wide floating ball, built with EasyFloat, that shows small round icons of the web
 * pages held in JsBridgeStackManager's current stack; tapping it opens a full-screen popup listing
 * those pages. The ball is created lazily by firstShow and from then on is addressed only through
 * defaultFloatTag, while the active, isShowingByUser and hideByItemLayer flags decide whether
 * later show, hide, remove and add calls show, hide, refresh or dismiss it. A tap on the ball
 * records its screen position and height, hides the ball and builds the popup, which uses that
 * position to place its list beside the ball. Choosing a page, closing an entry or dismissing the
 * popup brings the ball back, and an empty stack destroys it. All view and image work assumes
 * TopActivityProvider returns a live activity.
 */
package com.calsalia.app.maia.webkit.floatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsalia.app.maia.base.biz.service.UIComponentService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaFloatWindowCallback;
import com.calsalia.app.maia.base.entity.WebFloatBean;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeStackManager;
import com.calsalia.app.maia.webkit.view.RelativeLayoutForKeyEvent;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.AppFloatDefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.lzf.easyfloat.utils.DisplayUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <b>@package：</b>com.calsalia.app.maia.webkit.floatwindow<br>
 * <b>@describe：</b>悬浮球<br>
 */
public class FloatWindowManager {

    /**
     * Looked up from RouteProvider in init(); stays null until init() runs.
     */
    public UIComponentService uiComponentService = null;

    /**
     * Screen x of the ball at its last tap; setViewForItem reads it to pick the popup's side and
     * rounded-corner drawable.
     */
    public int location_x;

    /**
     * Screen y of the ball at its last tap; the popup list is placed above or below this line.
     */
    public int location_y;

    /**
     * Measured height of the tapped content view, added to location_y when the list is placed
     * below the ball.
     */
    public int view_height;

    /**
     * At most one popup is kept; showAppFloatForItem dismisses and replaces any earlier one before
     * creating a new one.
     */
    public PopupWindow popupWindow;

    public static final String TAG = "FloatWindowManager";

    /**
     * EasyFloat tag of the ball, set in firstShow; null until then, so every call that uses it is
     * guarded by active or follows firstShow.
     */
    public String defaultFloatTag;

    /**
     * Built in firstShow from the same parts as defaultFloatTag plus an "item" suffix.
     */
    public String defaultFloatTagForItem;

    /**
     * Width in dp, converted to pixels to put the ball's initial x that far from the right edge.
     */
    public static final int FLOAT_WIDTH = 60;

    /**
     * True while the ball should be visible. hideByMaiaInner leaves it set so showByMaiaInner can
     * restore the ball, while hide() clears it so remove() will not show the ball again.
     */
    public boolean isShowingByUser;

    /**
     * True once firstShowAppFloat has built the ball and until destory() dismisses it or creation
     * fails; most public methods do nothing while it is false.
     */
    public boolean active;

    /**
     * Set by drag callbacks and cleared on touch-down and dragEnd, so the touch-up handler can
     * tell a drag from a tap.
     */
    public boolean isDrag = false;

    /**
     * Captured once in firstShow and then reused for placement; stays 0 until the first show.
     */
    public int screenHeight;

    public int screenWidth;

    /**
     * Set when the ball is hidden to make room for the popup; the paths that close the popup check
     * it and call show() once to bring the ball back.
     */
    public boolean hideByItemLayer = false;

    /**
     * True from popup display until dismissAppFloatForItem closes it.
     */
    public boolean itemLayerActive = false;

    private FloatWindowManager() {
    }

    /**
     * Lazy singleton through a holder class: the instance is created when FloatWindowManagerInner
     * is first loaded.
     */
    public static FloatWindowManager getInstance() {
        return FloatWindowManagerInner.sFloatWindowManager;
    }

    public static class FloatWindowManagerInner {
        public static FloatWindowManager sFloatWindowManager = new FloatWindowManager();
    }

    /**
     * Must run before any other call, since EasyFloat needs its application-level init before a
     * float can be created.
     */
    public void init() {
        EasyFloat.init(GlobalConfig.getApplication(), false);
        uiComponentService = RouteProvider.getInstance().getService(UIComponentService.class);
    }

    /**
     * 设置过滤的页面
     *
     * @param activities .
     */
    public void setFilter(Class<?>... activities) {
        // Passed straight to EasyFloat, which keeps the ball off the listed activities.
        EasyFloat.filterActivities(activities);
    }

    /**
     * Nothing happens while the page stack is empty. With pages present, an existing ball is
     * marked user-visible and shown again, and with no ball yet firstShow builds one.
     */
    public void show() {
        TopActivityProvider.getInstance().getTopActivity();
        //stack is not empty
        if (! (JsBridgeStackManager.get().getCurrentStackMap().isEmpty())) {
            if (active) {
                isShowingByUser = true;
                checkPermission(new CheckPermissionCallback() {
                    @Override
                    public void hasPermission() {
                        EasyFloat.showAppFloat(FloatWindowManager.this.defaultFloatTag);
                    }
                });
            } else {
                firstShow();
            }
        }
    }

    /**
     * Clears isShowingByUser, so a later remove() refreshes the icons but keeps the ball hidden.
     */
    public void hide() {
        TopActivityProvider.getInstance().getTopActivity();
        if (active) {
            EasyFloat.hideAppFloat(this.defaultFloatTag);
            isShowingByUser = false;
        }
    }

    /**
     * After a page leaves the stack: an empty stack dismisses the ball, otherwise the icons are
     * redrawn and the ball is shown, or hidden when isFullScreen is true. The isShowingByUser flag
     * is not consulted here.
     */
    public void removeByPageTag(boolean isFullScreen) {
        TopActivityProvider.getInstance().getTopActivity();
        if (active) {
            if (JsBridgeStackManager.get().getCurrentStackMap().size() == 0) {
                this.destory();
            } else {
                setFloatWindowInnerBall(EasyFloat.getAppFloatView(this.defaultFloatTag));
                if (!isFullScreen) {
                    checkPermission(new CheckPermissionCallback() {
                        @Override
                        public void hasPermission() {
                            EasyFloat.showAppFloat(FloatWindowManager.this.defaultFloatTag);
                        }
                    });
                } else {
                    EasyFloat.hideAppFloat(this.defaultFloatTag);
                }
            }
        }
    }

    /**
     * Like removeByPageTag, but the ball is shown again only when isShowingByUser is set, so a
     * ball hidden by hide() stays hidden.
     */
    public void remove() {
        TopActivityProvider.getInstance().getTopActivity();
        if (active) {
            if (JsBridgeStackManager.get().getCurrentStackMap().size() == 0) {
                this.destory();
            } else {
                setFloatWindowInnerBall(EasyFloat.getAppFloatView(this.defaultFloatTag));
                if (isShowingByUser) {
                    checkPermission(new CheckPermissionCallback() {
                        @Override
                        public void hasPermission() {
                            EasyFloat.showAppFloat(FloatWindowManager.this.defaultFloatTag);
                        }
                    });
                }
            }
        }
    }

    /**
     * 专为float window dialog设计
     */
    public void removeByFloatWindowDialog(int size) {
        // The caller passes the remaining stack size; 0 dismisses the ball, any other value only
        // redraws its icons and leaves its visibility alone.
        if (active) {
            if (size == 0) {
                this.destory();
            } else {
                setFloatWindowInnerBall(EasyFloat.getAppFloatView(this.defaultFloatTag));
            }
        }
    }

    /**
     * Dismisses the float and clears active, but leaves isShowingByUser unchanged, so a later
     * showByMaiaInner or show() with pages in the stack goes through firstShow and builds a new
     * ball.
     */
    public void destory() {
        TopActivityProvider.getInstance().getTopActivity();
        if (active) {
            EasyFloat.dismissAppFloat(defaultFloatTag);
            active = false;
        }
    }

    /**
     * Pairs with hideByMaiaInner: it restores the ball only if the user had it showing, and still
     * needs a non-empty stack through show().
     */
    public void showByMaiaInner() {
        if (isShowingByUser) {
            this.show();
        }
    }

    /**
     * Hides the ball without touching isShowingByUser, so showByMaiaInner can tell it should come
     * back.
     */
    public void hideByMaiaInner() {
        if (active && isShowingByUser) {
            EasyFloat.hideAppFloat(defaultFloatTag);
        }
    }

    /**
     * Used after a page is added. An existing ball has its icons redrawn for the new stack and is
     * shown, and with no ball yet one is built. Unlike show(), the stack size is not checked.
     */
    public void add() {
        if (active) {
            //reset stack icon
            setFloatWindowInnerBall(EasyFloat.getAppFloatView(defaultFloatTag));
            //show
            checkPermission(new CheckPermissionCallback() {
                @Override
                public void hasPermission() {
                    EasyFloat.showAppFloat(defaultFloatTag);
                }
            });
        } else {
            firstShow();
        }
    }

    /**
     * Tags combine app key and environment; for example, key "k" and env "dev" give "kenvdev" and
     * "kenvdevitem". Screen size is read here once and not refreshed on later calls.
     */
    private void firstShow() {
        defaultFloatTag = GlobalConfig.getAppKey() + "env" + GlobalConfig.getAppEnv();
        defaultFloatTagForItem = GlobalConfig.getAppKey() + "env" + GlobalConfig.getAppEnv() + "item";
        screenHeight = ScreenUtils.getScreenHeight();
        screenWidth = ScreenUtils.getScreenWidth();
        checkPermission(new CheckPermissionCallback() {
            @Override
            public void hasPermission() {
                firstShowAppFloat();
            }
        });
    }

    /**
     * Builds the ball on the top activity at x = screenWidth minus 60dp (on a 1080px-wide screen
     * at density 3, 1080 - 180 = 900) and at half the screen height. The layout callback draws the
     * page icons and wires the tap listener, and SidePattern.RESULT_HORIZONTAL lets EasyFloat
     * settle the ball horizontally after a drag.
     */
    private void firstShowAppFloat() {
        EasyFloat.with(TopActivityProvider.getInstance().getTopActivity())
                .setTag(defaultFloatTag)
                .setShowPattern(ShowPattern.FOREGROUND)
                .setLocation(screenWidth - ScreenUtils.dpToPxInt(FLOAT_WIDTH), screenHeight / 2)
                .setAppFloatAnimator(new AppFloatDefaultAnimator())
                .setLayout(R.layout.maia_webkit_floatwindow_appscale, new OnInvokeView() {
                    @Override
                    public void invoke(View view) {
                        FloatWindowManager.this.setFloatWindowInnerBall(view);
                    }
                })
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setDragEnable(true)
                .hasEditText(false)
                .setMatchParent(false, false)
                .setDisplayHeight(DisplayUtils.INSTANCE::rejectedNavHeight)
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean isCreated, @Nullable String msg, @Nullable View view) {
                        // A failed creation resets both flags so that the next show() or add()
                        // tries firstShow again.
                        Log.e(TAG, isCreated + ":::" + msg + ":::");
                        if (!isCreated) {
                            active = false;
                            isShowingByUser = false;
                        }
                    }

                    @Override
                    public void show(View view) {
                        Log.e(TAG, "show");
                    }

                    @Override
                    public void hide(View view) {
                        Log.e(TAG, "hide");
                    }

                    @Override
                    public void dismiss() {
                        Log.e(TAG, "dismiss");
                    }

                    @Override
                    public void touchEvent(View view, MotionEvent motionEvent) {
                        Log.e("event.action:", motionEvent.getAction() + "touchEvent");
                        // Touch-down shows the pressed background and clears isDrag. On up or
                        // cancel, a drag keeps the pressed look, because dragEnd restores the side
                        // background, while a plain tap restores it here.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            isDrag = false;
                            FloatWindowManager.this.setFloatWindowBackgroundForDragOrTouchDown(view);
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                                motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (isDrag) {
                                FloatWindowManager.this.setFloatWindowBackgroundForDragOrTouchDown(view);
                            } else {
                                FloatWindowManager.this.setFloatWindowBackground(view);
                            }
                        }
                    }

                    @Override
                    public void drag(View view, MotionEvent motionEvent) {
                        Log.e("event.action:", motionEvent.getAction() + "drag");
                        // Marks the gesture as a drag so the touch-up branch keeps the pressed
                        // background.
                        isDrag = true;
                        FloatWindowManager.this.setFloatWindowBackgroundForDragOrTouchDown(view);
                    }

                    @Override
                    public void dragEnd(View view) {
                        // Ends the drag and picks the side background from where the ball now
                        // sits.
                        isDrag = false;
                        Log.e("event.action:", "dragEnd");
                        FloatWindowManager.this.setFloatWindowBackground(view);
                    }
                })
                .show();
        // Both flags are set as soon as the builder's show() returns. The creation callback clears
        // both if the float could not be created.
        active = true;
        isShowingByUser = true;
    }

    private void checkPermission() {
        Activity activity = TopActivityProvider.getInstance().getTopActivity();
        if (PermissionUtils.checkPermission(activity)) {
            firstShowAppFloat();
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage("使用浮窗功能，需要您授权悬浮窗权限。")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            firstShowAppFloat();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Runs the callback at once on the caller's thread without checking or asking for the overlay
     * permission; checkPermissionByUser is the variant that checks and asks.
     */
    public void checkPermission(final CheckPermissionCallback checkPermissionCallback) {
        checkPermissionCallback.hasPermission();
    }

    /**
     * If the top activity already has the overlay permission the callback runs at once. Otherwise
     * a dialog offers to request it: a grant runs the callback, a refusal shows a toast, and
     * Cancel only closes the dialog.
     */
    public void checkPermissionByUser(final CheckPermissionCallback checkPermissionCallback) {
        final Activity activity = TopActivityProvider.getInstance().getTopActivity();
        //check permission
        if (PermissionUtils.checkPermission(activity)) {
            checkPermissionCallback.hasPermission();
        } else {
            //request permission
            new AlertDialog.Builder(activity)
                    .setMessage("使用浮窗功能，需要您授权悬浮窗权限。")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // EasyFloat's request reports asynchronously, so the callback may run
                            // after the dialog has been dismissed.
                            PermissionUtils.requestPermission(activity, new OnPermissionResult() {
                                @Override
                                public void permissionResult(boolean isOpen) {
                                    if (isOpen) {
                                        checkPermissionCallback.hasPermission();
                                    } else {
                                        MainThreadPostUtils.toast("请开启悬浮窗权限，否则悬浮球功能将无法正常使用");
                                    }
                                }
                            });
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Continuation run once the overlay permission is held (or, through checkPermission, without
     * any check).
     */
    public interface CheckPermissionCallback {
        void hasPermission();
    }

    /**
     * 设置悬浮球背景
     *
     * @param view .
     */
    private void setFloatWindowBackground(View view) {
        // A ball whose left edge is past the middle of the screen gets the left-cornered drawable,
        // otherwise the right-cornered one; on a 1080px screen, x = 900 > 540 picks the left one.
        // It relies on screenWidth from firstShow.
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        if (loc[0] > screenWidth / 2) {
            view.findViewById(R.id.maia_webkit_floatwindow_rLContent).setBackgroundResource(R.drawable.maia_webkit_corners_left);
        } else {
            view.findViewById(R.id.maia_webkit_floatwindow_rLContent).setBackgroundResource(R.drawable.maia_webkit_corners_right);
        }
    }

    /**
     * 设置悬浮球背景，拖动或点击时使用
     *
     * @param view .
     */
    private void setFloatWindowBackgroundForDragOrTouchDown(View view) {
        // Same pressed drawable for touch-down and for every drag step.
        view.findViewById(R.id.maia_webkit_floatwindow_rLContent).setBackgroundResource(R.drawable.maia_webkit_corners_red_oval);
    }

    /**
     * 悬浮球
     *
     * @param view .
     */
    private void setFloatWindowInnerBall(final View view) {
        // The layout has five icon groups, one for each stack size from 1 to 5; only the group
        // matching the current size is made visible.
        RelativeLayout rlContent1 = view.findViewById(R.id.maia_webkit_floatwindow_rLContent1);
        ImageView iv11 = view.findViewById(R.id.maia_webkit_floatwindow_iv11);

        RelativeLayout rlContent2 = view.findViewById(R.id.maia_webkit_floatwindow_rLContent2);
        ImageView iv21 = view.findViewById(R.id.maia_webkit_floatwindow_iv21);
        ImageView iv22 = view.findViewById(R.id.maia_webkit_floatwindow_iv22);

        RelativeLayout rlContent3 = view.findViewById(R.id.maia_webkit_floatwindow_rLContent3);
        ImageView iv31 = view.findViewById(R.id.maia_webkit_floatwindow_iv31);
        ImageView iv32 = view.findViewById(R.id.maia_webkit_floatwindow_iv32);
        ImageView iv33 = view.findViewById(R.id.maia_webkit_floatwindow_iv33);

        RelativeLayout rlContent4 = view.findViewById(R.id.maia_webkit_floatwindow_rLContent4);
        ImageView iv41 = view.findViewById(R.id.maia_webkit_floatwindow_iv41);
        ImageView iv42 = view.findViewById(R.id.maia_webkit_floatwindow_iv42);
        ImageView iv43 = view.findViewById(R.id.maia_webkit_floatwindow_iv43);
        ImageView iv44 = view.findViewById(R.id.maia_webkit_floatwindow_iv44);

        RelativeLayout rlContent5 = view.findViewById(R.id.maia_webkit_floatwindow_rLContent5);
        ImageView iv51 = view.findViewById(R.id.maia_webkit_floatwindow_iv51);
        ImageView iv52 = view.findViewById(R.id.maia_webkit_floatwindow_iv52);
        ImageView iv53 = view.findViewById(R.id.maia_webkit_floatwindow_iv53);
        ImageView iv54 = view.findViewById(R.id.maia_webkit_floatwindow_iv54);
        ImageView iv55 = view.findViewById(R.id.maia_webkit_floatwindow_iv55);

        //stack info
        Map<String, WebFloatBean> stackMap = JsBridgeStackManager.get().getCurrentStackMap();
        // Entries are copied into a list in the map's iteration order, which fixes which page goes
        // into which icon slot.
        int size = stackMap.size();
        List<WebFloatBean> pageBeanList = new ArrayList<>();
        if (!stackMap.isEmpty()) {
            for (Map.Entry<String, WebFloatBean> entry : stackMap.entrySet()) {
                pageBeanList.add(entry.getValue());
            }
        }
        // With 0 or more than 5 pages the default branch changes nothing, so the groups keep
        // whatever visibility they had before.
        switch (size) {
            case 1: {
                imageLoaderLoadNet(pageBeanList.get(0).getImageUrl(), iv11, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                rlContent1.setVisibility(View.VISIBLE);
                rlContent2.setVisibility(View.GONE);
                rlContent3.setVisibility(View.GONE);
                rlContent4.setVisibility(View.GONE);
                rlContent5.setVisibility(View.GONE);
                break;
            }
            case 2: {
                imageLoaderLoadNet(pageBeanList.get(0).getImageUrl(), iv21, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                imageLoaderLoadNet(pageBeanList.get(1).getImageUrl(), iv22, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                rlContent1.setVisibility(View.GONE);
                rlContent2.setVisibility(View.VISIBLE);
                rlContent3.setVisibility(View.GONE);
                rlContent4.setVisibility(View.GONE);
                rlContent5.setVisibility(View.GONE);
                break;
            }
            case 3: {
                imageLoaderLoadNet(pageBeanList.get(0).getImageUrl(), iv31, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                imageLoaderLoadNet(pageBeanList.get(1).getImageUrl(), iv32, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                imageLoaderLoadNet(pageBeanList.get(2).getImageUrl(), iv33, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                rlContent1.setVisibility(View.GONE);
                rlContent2.setVisibility(View.GONE);
                rlContent3.setVisibility(View.VISIBLE);
                rlContent4.setVisibility(View.GONE);
                rlContent5.setVisibility(View.GONE);
                break;
            }
            case 4: {
                imageLoaderLoadNet(pageBeanList.get(0).getImageUrl(), iv41, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                imageLoaderLoadNet(pageBeanList.get(1).getImageUrl(), iv42, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                imageLoaderLoadNet(pageBeanList.get(2).getImageUrl(), iv43, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                imageLoaderLoadNet(pageBeanList.get(3).getImageUrl(), iv44, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                rlContent1.setVisibility(View.GONE);
                rlContent2.setVisibility(View.GONE);
                rlContent3.setVisibility(View.GONE);
                rlContent4.setVisibility(View.VISIBLE);
                rlContent5.setVisibility(View.GONE);
                break;
            }
            case 5: {
                imageLoaderLoadNet(pageBeanList.get(0).getImageUrl(), iv51, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                imageLoaderLoadNet(pageBeanList.get(1).getImageUrl(), iv52, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                imageLoaderLoadNet(pageBeanList.get(2).getImageUrl(), iv53, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                imageLoaderLoadNet(pageBeanList.get(3).getImageUrl(), iv54, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                imageLoaderLoadNet(pageBeanList.get(4).getImageUrl(), iv55, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                rlContent1.setVisibility(View.GONE);
                rlContent2.setVisibility(View.GONE);
                rlContent3.setVisibility(View.GONE);
                rlContent4.setVisibility(View.GONE);
                rlContent5.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
        //listener
        view.findViewById(R.id.maia_webkit_floatwindow_rLContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //悬浮球大小
                int view_height = v.getMeasuredHeight();
                int[] loc = new int[2];
                // Position comes from the float's root view, while the height comes from the
                // tapped content view.
                view.getLocationOnScreen(loc);
                int _x = loc[0];
                int _y = loc[1];
                location_x = _x;
                location_y = _y;
                FloatWindowManager.this.view_height = view_height;
                // The location and height fields must be set before this call, because
                // setViewForItem reads them while building the list.
                showAppFloatForItem();
            }
        });
    }

    /**
     * itemshow
     */
    private void showAppFloatForItem() {
        // Hiding the ball first sets hideByItemLayer, which the dismiss listener and the popup's
        // click handlers check to show the ball again.
        this.hideByItemLayer();
        Activity activity = TopActivityProvider.getInstance().getTopActivity();
        View layout = LayoutInflater.from(activity).inflate(R.layout.maia_webkit_floatwindow_dialog, null);
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
        // Full-screen and focusable, so the popup covers the activity and its tap handler can
        // close it.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Brings the ball back however the popup is closed, and clears the flag so show()
                // runs only once.
                if (hideByItemLayer) {
                    show();
                    hideByItemLayer = false;
                }
            }
        });
        setViewForItem(layout);
        // Anchored to the decor view; the list is placed by its top margin rather than by the
        // anchor.
        popupWindow.showAsDropDown(activity.getWindow().getDecorView());
        itemLayerActive = true;
    }

    public void dismissAppFloatForItem() {
        // itemLayerActive is cleared only when a showing popup was actually dismissed.
        if (itemLayerActive) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                itemLayerActive = false;
            }
        }
    }

    public void hideByItemLayer() {
        // Only an existing ball is hidden and flagged; with no ball, hideByItemLayer stays as it
        // was.
        TopActivityProvider.getInstance().getTopActivity();
        if (active) {
            EasyFloat.hideAppFloat(this.defaultFloatTag);
            hideByItemLayer = true;
        }
    }

    public void setViewForItem(View view) {
        // Rebuilds the popup list from the current stack, using the position fields set by the
        // ball's tap. An empty stack leaves the container empty.
        Activity context = TopActivityProvider.getInstance().getTopActivity();
        //location info
        int _x = this.location_x;
        int _y = this.location_y;
        int _view_height = this.view_height;

        //component
        RelativeLayout rlContent = view.findViewById(R.id.lLcontent);
        ((RelativeLayoutForKeyEvent) view.findViewById(R.id.rlContent)).setOnClickListener(view12 -> {
            //close dialog
            this.dismissAppFloatForItem();
            // Either this block or the dismiss listener shows the ball, whichever sees the flag
            // still set; clearing it keeps the restore to one show().
            if (hideByItemLayer) {
                show();
                hideByItemLayer = false;
            }
        });
        rlContent.removeAllViews();

        //stack
        Map<String, WebFloatBean> stackMap = JsBridgeStackManager.get().getCurrentStackMap();
        if (!stackMap.isEmpty()) {
            //is left or right
            int corner;
            // Same side rule as setFloatWindowBackground, so list rows get the same rounded
            // corners as the ball.
            if (_x > screenWidth / 2) {
                corner = R.drawable.maia_webkit_corners_left;
            } else {
                corner = R.drawable.maia_webkit_corners_right;
            }
            final LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.removeAllViews();
            int allItemHeight = 0;
            for (final Map.Entry<String, WebFloatBean> entry : stackMap.entrySet()) {
                //page pojo
                WebFloatBean bean = entry.getValue();
                //view
                final View viewItem = LayoutInflater.from(context).inflate(R.layout.maia_webkit_floatwindow_dialog_item, null);
                final TextView tvSpace = new TextView(context);
                // Each row adds a fixed 72dp to the height estimate used for placement; its
                // measured size is not used, and the 12dp spacer is not added separately.
                allItemHeight += ScreenUtils.dpToPxInt(72);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvSpace.setHeight(ScreenUtils.dpToPxInt(12));
                tvSpace.setBackgroundResource(R.color.maia_webkit_color_80f2f2f2);
                viewItem.setBackgroundResource(corner);
                ImageView ivPersonal = viewItem.findViewById(R.id.maia_webkit_floatwindow_item_iv);
                imageLoaderLoadNet(bean.getImageUrl(), ivPersonal, true, true, true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                TextView tvPersonal = viewItem.findViewById(R.id.maia_webkit_floatwindow_item_tv);
                tvPersonal.setText(bean.getTitle());
                linearLayout.addView(viewItem, lp);
                linearLayout.addView(tvSpace, lp);
                viewItem.setOnClickListener(view1 -> {
                    // The ball is restored before the page opens, and the flag is cleared so the
                    // dismissal below does not call show() again.
                    if (hideByItemLayer) {
                        show();
                        hideByItemLayer = false;
                    }
                    //set isFloatWindow
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_float_window", true);
                    //open web page
                    IMaiaFloatWindowCallback callback = BundleHandlerContainer.getInstance().getFloatWindowCallback();
                    if (callback != null) {
                        // Nothing opens when no callback is registered; the popup still closes.
                        callback.onPageOpen(bean, bean.getFloatWindowId());
                    }
                    //close dialog
                    this.dismissAppFloatForItem();
                });
                viewItem.findViewById(R.id.maia_webkit_floatwindow_item_ivclose).setOnClickListener(view1 -> {
                    // Only a return of 1 from removePageCollection updates the ball and the list;
                    // any other value leaves both as they are.
                    int removeFlag = JsBridgeStackManager.get().removePageCollection(bean);
                    if (1 == removeFlag) {
                        int size = JsBridgeStackManager.get().getCurrentStackMap().size();
                        // Called with the size read after removal, so removing the last page
                        // dismisses the ball.
                        FloatWindowManager.getInstance().removeByFloatWindowDialog(size);
                        // With the last page gone the popup closes. show() returns early on an
                        // empty stack, so restoring the ball there does nothing, and
                        // hideByItemLayer is cleared here too. Otherwise only this row and its
                        // spacer are removed.
                        if (size == 0) {
                            //close dialog
                            this.dismissAppFloatForItem();
                            hideByItemLayer = false;
                        } else {
                            //refresh dialog
                            linearLayout.removeView(viewItem);
                            linearLayout.removeView(tvSpace);
                        }
                    }
                });
            }
            int topMargin;
            //is out of screen
            int screenHeight = FloatWindowManager.this.screenHeight;
            int extraHeight = ScreenUtils.dpToPxInt(16);
            // Below the ball if the rows fit between its bottom and the screen bottom minus 16dp,
            // otherwise above it, falling back to vertical centring when that would start within
            // 16dp of the top. At density 1 with screenHeight 2000, y 1500 and height 150, room is
            // 334px: three rows (216) go at 1650, and five rows (360) go at 1500 - 360 = 1140.
            if (allItemHeight > screenHeight - _y - _view_height - extraHeight) {
                topMargin = _y - allItemHeight;
                if (topMargin < extraHeight) {
                    topMargin = (screenHeight / 2) - (allItemHeight / 2);
                }
            } else {
                topMargin = _y + _view_height;
            }
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rl.topMargin = topMargin;
            // Aligns the list to the ball's side of the screen.
            if (_x > screenWidth / 2) {
                rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            rlContent.addView(linearLayout, rl);
        }
    }

    /**
     * Glide transformation that crops a bitmap to its centred square and paints it as an
     * anti-aliased circle.
     */
    public static class CircleBitmapTransformation extends BitmapTransformation {
        /**
         * Fixed ID; it feeds hashCode and the disk cache key, so all instances share cached
         * results.
         */
        public static final String ID = "com.calsalia.app.maia.webkit.floatwindow.FloatWindowManager$CircleBitmapTransformation";

        private CircleBitmapTransformation() {
        }

        @Override
        public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // outWidth and outHeight are not used; the output size is always the smaller side of
            // the source.
            return circleCrop(pool, toTransform);
        }

        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // A 200x120 source gives size 120, x = 40 and y = 0, so the middle 120x120 square is
            // kept and drawn as a circle of radius 60.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // Reuses a pooled bitmap of the needed size when one is returned, otherwise allocates
            // a new one.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // CLAMP is never visible here, because the circle lies inside the square shader's
            // bounds.
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            return result;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            // Every instance is equal to every other, matching the shared ID so Glide treats them
            // as one transformation.
            return o instanceof CircleBitmapTransformation;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes(Key.CHARSET));
        }
    }


    /**
     * Loads url into imageView with Glide, bound to the top activity, showing defaultId while
     * loading and errorId on failure, and rounding the result with CircleBitmapTransformation. The
     * three boolean flags are passed in but not read.
     */
    private void imageLoaderLoadNet(String url, ImageView imageView, boolean cacheInMemory, boolean cacheOnDisk, boolean resetViewBeforeLoading, int defaultId, int errorId) {
        Activity activity = TopActivityProvider.getInstance().getTopActivity();
        RequestBuilder<android.graphics.drawable.Drawable> builder = Glide.with(activity).asDrawable().load(url).centerCrop();
        builder.placeholder(defaultId).error(errorId).transform(new CircleBitmapTransformation()).into(imageView);
    }
}
