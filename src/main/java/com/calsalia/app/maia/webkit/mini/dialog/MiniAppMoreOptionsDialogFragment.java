/*
 * Shows a bottom-sheet dialog for a mini app or web page. The dialog has a header with an icon and
 * a name, a scrollable row of page-specific options from the model, and a second row of common
 * options. The common row starts with a reload entry, followed by any configured extra options.
 * The model and callback are set before the fragment is added; onViewCreated binds the views,
 * onActivityCreated then fills them, and onStart pins the window to the bottom at full screen
 * width. Taps report through OnSelectCallback, and isClickEventDismiss stops a tap from also
 * producing onCancel afterwards.
 */
package com.calsalia.app.maia.webkit.mini.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Model and callback live in plain fields set by the factories, not in fragment arguments, so a
 * copy rebuilt by the system has neither and onActivityCreated leaves its views empty.
 */
@NBSInstrumented
public class MiniAppMoreOptionsDialogFragment extends DialogFragment {

    public NBSTraceUnit _nbs_trace;

    /**
     * Set just before dismiss() on a tap so that dismiss() and onCancel() skip the callback's
     * onCancel; it is never reset, so every later dismissal of this instance stays silent too.
     */
    public boolean isClickEventDismiss;

    public ImageView mAppIconView;

    public TextView mAppCloseView;

    public TextView mAppNameView;

    public LinearLayout mOptionContainerView;

    public LinearLayout mCommonOptionContainerView;

    public HorizontalScrollView mOptionScrollView;

    public HorizontalScrollView mCommonOptionScrollView;

    /**
     * When null, onActivityCreated fills nothing and attaches no listeners.
     */
    public MiniAppMoreOptionsModel mOptionsModel;

    /**
     * May be null; each call site checks it before use.
     */
    public OnSelectCallback mSelectCallback;

    /**
     * Leaves adding the fragment to the caller and, unlike show(), turns off cancelability, so a
     * back press does not close the dialog and the close button or an option tap are the in-dialog
     * ways out.
     */
    public static MiniAppMoreOptionsDialogFragment buildDialogFragment(MiniAppMoreOptionsModel optionsModel, OnSelectCallback selectCallback){
        MiniAppMoreOptionsDialogFragment fragment = new MiniAppMoreOptionsDialogFragment();
        fragment.setOptionsModel(optionsModel);
        fragment.setCancelable(false);
        fragment.setSelectCallback(selectCallback);
        return fragment;
    }

    /**
     * Puts the reload entry first, with a title chosen by whether the page is a mini app, then
     * appends any options from the shared WebKitConfig. The click handler in loadContainerView
     * treats position 0 of this row as reload. The list holds references to the config's own item
     * objects, so the index set by loadContainerView is written onto those shared objects.
     */
    private void loadCommonOptionContainerView(){
        ArrayList<MoreOptionsItemModel> commonOptions =   new ArrayList<>();
        if(mOptionsModel.getWebkitType()  == WebkitType.MINI_APP){
            commonOptions.add(new MoreOptionsItemModel("重新进入小程序","maia_webkit_mini_reload",null));;
        }else {
            commonOptions.add(new MoreOptionsItemModel("重新加载","maia_webkit_mini_reload",null));
        }
        WebKitConfig webKitConfig = BridgeManager.getInstance().getWebKitConfig();
        if(webKitConfig != null && webKitConfig.moreOptions != null && !webKitConfig.moreOptions.isEmpty()){
            commonOptions.addAll(webKitConfig.moreOptions);
        }
        // Clearing first keeps a repeated call from stacking duplicate items.
        mCommonOptionContainerView.removeAllViews();
        mCommonOptionScrollView.setVisibility(View.VISIBLE);
        loadContainerView(commonOptions, mCommonOptionContainerView,true);
    }


    /**
     * Adds one item view per non-null model, so a null or empty list adds nothing. Null entries
     * are skipped but still advance i, so positions and indexes follow list positions, not view
     * order.
     */
    private void loadContainerView(List<MoreOptionsItemModel> optionsItemModels
            ,LinearLayout optionContainerView,boolean isCommonOption){
        if(optionsItemModels != null && !optionsItemModels.isEmpty()){
            for(int i=0;i<optionsItemModels.size();i++){
                MoreOptionsItemModel itemModel =   optionsItemModels.get(i);
                if(itemModel == null){
                    continue;
                }
                itemModel.setIndex(i);
                MiniAppMoreOptionsItemView itemView =   MiniAppMoreOptionsItemView.newInstance(optionContainerView);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                // Every item gets an 18dp left margin and only the last list entry an 18dp right
                // margin. For three items the row reads 18, item, 18, item, 18, item, 18. If the
                // last entry is null, no view gets the right margin.
                layoutParams.leftMargin = ScreenUtils.dpToPxInt(18);
                if(i == optionsItemModels.size()-1){
                    layoutParams.rightMargin = ScreenUtils.dpToPxInt(18);
                }else {
                    layoutParams.rightMargin = 0;
                }
                layoutParams.topMargin = ScreenUtils.dpToPxInt(10);
                itemView.setLayoutParams(layoutParams);
                itemView.setPosition(i);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Position 0 of the common row is the reload entry: it reports 2 for a
                        // mini app and 1 otherwise. Every other item in either row reports 0, so
                        // tapping the second page option calls onSelectResult(0, item).
                        if(itemView.getPosition() == 0&&isCommonOption){
                            if(mSelectCallback != null){
                                mSelectCallback.onSelectResult(mOptionsModel.getWebkitType()  == WebkitType.MINI_APP?2:1,itemModel);
                            }
                        }else {
                            if(mSelectCallback != null){
                                mSelectCallback.onSelectResult(0,itemModel);
                            }
                        }
                        // The flag must be set before dismiss() so the overridden dismiss() does
                        // not send onCancel after a selection.
                        isClickEventDismiss = true;
                        dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                loadTextView(itemModel.getTitle(),itemView.getOptionNameView());
                loadImageView(itemModel.getImage(), itemView.getOptionIconView());
                optionContainerView.addView(itemView);
            }
        }
    }



    /**
     * Hides the whole page-options row when there are no options instead of leaving an empty
     * strip; the parameter shadows the field of the same name.
     */
    private void loadOptionContainerView(@NonNull MiniAppMoreOptionsModel mOptionsModel) {
        mOptionContainerView.removeAllViews();
        List<MoreOptionsItemModel> optionsItemModels = mOptionsModel.getOptions();
        if(optionsItemModels != null && optionsItemModels.size() > 0 ){
            mOptionScrollView.setVisibility(View.VISIBLE);
            loadContainerView(optionsItemModels,mOptionContainerView,false);
        }else{
            mOptionScrollView.setVisibility(View.GONE);
        }
    }


    /**
     * Null or empty titles are shown as an empty string.
     */
    private void loadTextView(String title,TextView itemTitleView) {
        if(!TextUtils.isEmpty(title)){
            itemTitleView.setText(title);
        }else {
            itemTitleView.setText("");
        }
    }

    /**
     * Creates and adds the fragment in one step with an empty tag, keeping the default cancelable
     * setting so a back press can close it and reach onCancel. commitAllowingStateLoss lets this
     * run after the activity has saved its state, though the added fragment is then not kept if
     * that state is restored.
     */
    public static void show(FragmentManager fragmentManager,MiniAppMoreOptionsModel optionsModel, OnSelectCallback selectCallback){
        MiniAppMoreOptionsDialogFragment fragment = new MiniAppMoreOptionsDialogFragment();
        fragment.setOptionsModel(optionsModel);
        fragment.setSelectCallback(selectCallback);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment,"");
        transaction.commitAllowingStateLoss();
    }


    /**
     * Reached from both tap paths and from outside callers; a dismissal without a preceding tap is
     * reported to the callback as a cancel.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(mSelectCallback != null && !isClickEventDismiss){
            mSelectCallback.onCancel();
        }
    }

    /**
     * Runs when the user cancels the dialog, which only happens when the fragment is cancelable,
     * as with show() but not buildDialogFragment.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if(mSelectCallback != null && !isClickEventDismiss){
            mSelectCallback.onCancel();
        }
    }

    /**
     * Close-button background: light grey fill with 3dp rounded corners, built fresh on each call.
     */
    public GradientDrawable getGradientDrawable(){
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(ScreenUtils.dpToPx(3));
        gd.setColor(Color.parseColor("#F4F5F6"));
        return gd;
    }


    /**
     * An empty URL falls back to the resource name of the default icon, and that icon is also the
     * placeholder while loading; the result is cropped to a circle. Any exception thrown while
     * starting the load is only logged.
     */
    public void loadImageView(String iconUrl, @NonNull  ImageView imageView) {
        if (TextUtils.isEmpty(iconUrl)) {
            iconUrl = getContext().getResources().getResourceName(R.mipmap.mini_app_default_icon);
        }
        try {

            Glide.with(getContext())
                    .load(iconUrl).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.mipmap.mini_app_default_icon)
                    .into(imageView);
        } catch (Exception e) {
            LogUtils.e(e.getLocalizedMessage());
        }

    }

    /**
     * The views were bound in onViewCreated, which runs earlier, so the fields are set here;
     * without a model it returns before wiring the close button or filling the rows.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mOptionsModel == null){
            return;
        }
        // Sends onCancel itself, then sets the flag, so the following dismiss() does not send a
        // second one.
        mAppCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(mSelectCallback != null){
                    mSelectCallback.onCancel();
                }
                isClickEventDismiss = true;
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        loadTextView(mOptionsModel.getMiniAppName(),mAppNameView);
        loadImageView(mOptionsModel.getMiniAppIcon(),mAppIconView);
        loadOptionContainerView(mOptionsModel);
        loadCommonOptionContainerView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container because the fragment machinery adds the
        // returned view.
        NBSFragmentSession.fragmentOnCreateViewBegin(MiniAppMoreOptionsDialogFragment.class.getName(),
                "com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment", container);
        View view = inflater.inflate(R.layout.maia_webkit_mini_app_option_dialog,container,false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MiniAppMoreOptionsDialogFragment.class.getName(),
                "com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment");
        return view;
    }


//底部弹出，宽度铺满屏幕
    @Override
    public void onStart() {
        // Window changes come after super.onStart, which shows the dialog, so the window exists
        // and the settings apply to the visible dialog; the transparent background removes the
        // default dialog frame.
        NBSFragmentSession.getInstance().fragmentSessionStarted(MiniAppMoreOptionsDialogFragment.class.getName(),
                "com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment");
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(ContextCompat.getDrawable(window.getContext(),android.R.color.transparent));
                window.setWindowAnimations(R.style.maia_webkit_dialog_style);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = ScreenUtils.getScreenWidth();
                window.setAttributes(params);
            }
        }
        NBSFragmentSession.fragmentStartEnd(MiniAppMoreOptionsDialogFragment.class.getName(),
                "com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds every view the later load steps use; the close button's background is set once
        // here.
        mAppIconView = view.findViewById(R.id.iv_mini_app_icon);
        mAppNameView = view.findViewById(R.id.iv_mini_app_name);
        mOptionContainerView = view.findViewById(R.id.iv_mini_app_gallery);
        mOptionScrollView = view.findViewById(R.id.hsv_mini_app_gallery_container);
        mCommonOptionContainerView = view.findViewById(R.id.iv_mini_app_common_gallery);
        mCommonOptionScrollView = view.findViewById(R.id.hsv_mini_app_common_gallery_container);
        mAppCloseView = view.findViewById(R.id.tv_cancel);
        mAppCloseView.setBackground(getGradientDrawable());
    }

    /**
     * Must be called before onActivityCreated; later changes are not applied to views already
     * filled.
     */
    public void setOptionsModel(MiniAppMoreOptionsModel optionsModel) {
        this.mOptionsModel = optionsModel;
    }

    /**
     * Read at tap and cancel time, so it can be replaced while the dialog is open.
     */
    public void setSelectCallback(OnSelectCallback selectCallback) {
        this.mSelectCallback = selectCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Trace start runs before super.onCreate and the end marker after it; onCreateView,
        // onStart and onResume bracket their work the same way.
        NBSTraceEngine.startTracingInFragment(MiniAppMoreOptionsDialogFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MiniAppMoreOptionsDialogFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MiniAppMoreOptionsDialogFragment.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MiniAppMoreOptionsDialogFragment.class.getName(),
                "com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MiniAppMoreOptionsDialogFragment.class.getName(),
                "com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MiniAppMoreOptionsDialogFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Receives type 0 for an ordinary option and 1 or 2 for the reload entry (other page or mini
     * app), with the tapped item; onCancel covers closing without a selection.
     */
    public interface OnSelectCallback{
        public void onSelectResult(int type,  MoreOptionsItemModel itemModel);
        public void onCancel();
    }
}
