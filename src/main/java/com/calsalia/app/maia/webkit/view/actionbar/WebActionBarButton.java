/*
 * Implements an action bar button as a FrameLayout that inflates one layout and shows one of three
 * presentations: an image, a text label with an optional back arrow, or a view supplied by the
 * caller. setButton stores a ButtonBean and chooses the presentation from its image, title and
 * action. Both click listeners read the stored bean when a click happens and pass its action and
 * js to the bean's own listener. setCustomButton hides the bean-driven views and puts the caller's
 * view into the custom container instead.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.calsalia.app.maia.webkit.common.OnMultiClickListener;

import java.lang.reflect.Field;

public class WebActionBarButton extends FrameLayout {

    public LinearLayout customLL;
    public LinearLayout nameLL;
    public ImageView nameDrawable;
    public TextView nameTv;
    public ImageView imgTv;
    public ButtonBean button;

    public WebActionBarButton(@NonNull Context context) {
        this(context,null);
    }

    public WebActionBarButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebActionBarButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends up here, because the shorter ones chain through this one, so the
        // child views are always inflated and looked up before use.
        init(context);
    }

    private void init(Context context) {
        View view ;
        // Passing this as the root attaches the inflated layout directly as children of this
        // FrameLayout, so the findViewById calls below search those children.
        view = LayoutInflater.from(context).inflate(R.layout.maia_webkit_layout_web_action_bar_button, this);

        customLL = view.findViewById(R.id.web_action_bar_custom_button_layout);
        nameLL = view.findViewById(R.id.web_action_bar_button_name_layout);
        nameDrawable = view.findViewById(R.id.web_action_bar_button_text_left_drawable);
        nameTv = view.findViewById(R.id.web_action_bar_button_name);
        imgTv = view.findViewById(R.id.web_action_bar_button_img);

        // The text area and the image forward clicks the same way; because button is read inside
        // the callback, a later setButton changes what a click sends without registering the
        // listener again.
        nameLL.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // button stays null until setButton receives a non-null bean, so a click before
                // that does nothing.
                if (null != button) {
                    ButtonBean.onBtnClickListener onBtnClickListener = button.getOnBtnClickListener();
                    if (null != onBtnClickListener) {
                        onBtnClickListener.onClick(button.getAction(), button.getJs());
                    }
                }
            }
        });
        imgTv.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (null != button) {
                    ButtonBean.onBtnClickListener onBtnClickListener = button.getOnBtnClickListener();
                    if (null != onBtnClickListener) {
                        onBtnClickListener.onClick(button.getAction(), button.getJs());
                    }
                }
            }
        });
    }

    /**
     * Finds a drawable id in R.mipmap by field name using reflection. For example, a name with no
     * matching field returns 0 instead of throwing. Because the field is static, the argument
     * passed to getInt is ignored.
     */
    public int getResourceByReflect(String imageName) {
        Class drawable = R.mipmap.class;
        Field field = null;
        int r_id;
        try {
            field = drawable.getField(imageName);
            r_id = field.getInt(imageName);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            r_id = 0;
        }
        return r_id;
    }

    /**
     * Loads the image by its string form through WebViewUtils, using this view's context, into the
     * image view.
     */
    public void loadImage(String icon) {
        WebViewUtils.loadImage(getContext(), imgTv, icon);
    }

    public void loadImage(@DrawableRes int resId) {
        imgTv.setImageResource(resId);
    }

    /**
     * The image has priority over the title. A title is shown with a back arrow only when the
     * action is "back" or "backclose". With neither an image nor a title, a back action shows the
     * arrow alone and any other action shows nothing. For example, an empty image, title "Close"
     * and action "back" shows the text with the arrow. customLL is hidden first so that an earlier
     * custom view does not stay visible.
     */
    public void setButton(ButtonBean button) {
        customLL.setVisibility(GONE);
        // A null bean hides both views but leaves the previously stored button field in place.
        if (null == button) {
            nameLL.setVisibility(GONE);
            imgTv.setVisibility(GONE);
        } else {
            this.button = button;
            String image = button.getImage();
            String title = button.getTitle();
            if (!TextUtils.isEmpty(image)) {
                //图片显示
                nameLL.setVisibility(GONE);
                imgTv.setVisibility(VISIBLE);
                loadImage(image);
            } else {
                imgTv.setVisibility(GONE);
                if (!TextUtils.isEmpty(title)) {
                    //文字展示
                    nameLL.setVisibility(VISIBLE);
                    imgTv.setVisibility(GONE);
                    nameTv.setVisibility(VISIBLE);
                    nameTv.setText(title);
                    if ("backclose".equals(button.getAction()) || "back".equals(button.getAction())) {//是返回按钮
                        nameDrawable.setVisibility(VISIBLE);
                        // A back resource of 0 counts as unset, so the built-in light back icon is
                        // used.
                        nameDrawable.setImageResource(button.getBackRes() == 0 ? R.mipmap.maia_webkit_icon_back_light : button.getBackRes());
                    } else {
                        nameDrawable.setVisibility(GONE);
                    }
                } else {
                    // This branch shows the back arrow without any text, keeping nameLL visible
                    // only to hold the arrow.
                    if ("backclose".equals(button.getAction()) || "back".equals(button.getAction())) {//是返回按钮
                        nameLL.setVisibility(VISIBLE);
                        imgTv.setVisibility(GONE);
                        nameTv.setVisibility(GONE);
                        nameDrawable.setVisibility(VISIBLE);
                        nameDrawable.setImageResource(button.getBackRes() == 0 ? R.mipmap.maia_webkit_icon_back_light : button.getBackRes());
                    } else {
                        nameLL.setVisibility(GONE);
                    }
                }
            }
        }

    }

    /**
     * Replaces any earlier custom content. Android's addView throws if the passed view already has
     * a parent, so the caller must pass a view that is not attached elsewhere.
     */
    public void setCustomButton(View log) {
        nameLL.setVisibility(GONE);
        imgTv.setVisibility(GONE);
        customLL.setVisibility(VISIBLE);
        customLL.removeAllViews();
        customLL.addView(log);
    }

    /**
     * A value of 0 counts as "no colour given" and leaves the current text colour unchanged, so
     * fully transparent 0x00000000 can never be applied here.
     */
    public void setTextColor(int color){
      if (color!=0){
          nameTv.setTextColor(color);
      }
    }
}
