/*
 * An action bar button that shows one of three faces, chosen by setButton or setCustomButton: a
 * custom view from the caller, a loaded image, or a title with an optional back arrow.
 * onFinishInflate binds the child views and gives the title row and the image the same click
 * handling, so both must exist in the inflated layout. A click passes the bound ButtonBean's
 * action and script to the bean's listener, with the action briefly replaced by "js" for
 * customized buttons.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.OnMultiClickListener;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

import java.lang.reflect.Field;

public class ActionBarButton  extends FrameLayout {
    public LinearLayout customLL;
    public LinearLayout nameLL;
    public ImageView nameDrawable;
    public TextView nameTv;
    public ImageView imgTv;
    /**
     * Set only by a non-null setButton call; setButton(null) hides the views but leaves the
     * earlier bean in place.
     */
    public ButtonBean button;
    /**
     * Holds the bean's own action while a click temporarily overrides it, so the action can be put
     * back afterwards.
     */
    public String buttonAction;

    public ActionBarButton(@NonNull Context context) {
        this(context, null);
    }

    public ActionBarButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBarButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        customLL = findViewById(R.id.web_action_bar_custom_button_layout);
        nameLL = findViewById(R.id.web_action_bar_button_name_layout);
        nameDrawable = findViewById(R.id.web_action_bar_button_text_left_drawable);
        nameTv = findViewById(R.id.web_action_bar_button_name);
        imgTv = findViewById(R.id.web_action_bar_button_img);

        nameLL.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if(null != button){
                    ButtonBean.onBtnClickListener l = button.getOnBtnClickListener();
                    if(null != l ){
                        // With a customized value of "1" the listener sees the action "js" instead
                        // of the configured one; the saved action is restored after onClick
                        // returns, so the bean keeps its configured action between clicks.
                        buttonAction = button.getAction();
                        if(!TextUtils.isEmpty(button.getCustomized()) && TextUtils.equals(button.getCustomized(), "1")){
                            button.setAction("js");
                        }
                        l.onClick(button.getAction(), button.getJs());
                        button.setAction(buttonAction);
                    }
                }
            }
        });

        imgTv.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (null != button) {
                    ButtonBean.onBtnClickListener l = button.getOnBtnClickListener();
                    if (null != l) {
                        buttonAction = button.getAction();
                        // Same handling as the title row, so tapping the image has the same effect
                        // as tapping the title.
                        if (!TextUtils.isEmpty(button.getCustomized()) && TextUtils.equals(button.getCustomized(), "1")) {
                            button.setAction("js");
                        }
                        l.onClick(button.getAction(), button.getJs());
                        button.setAction(buttonAction);
                    }
                }
            }
        });
    }

    public void setCustomButton(View view) {
        // Hides the title row and the image and replaces any earlier custom view with the given
        // one; a later setButton call hides it again.
        nameLL.setVisibility(GONE);
        imgTv.setVisibility(GONE);
        customLL.setVisibility(VISIBLE);
        customLL.removeAllViews();
        customLL.addView(view);
    }

    public void setButton(ButtonBean button) {
        customLL.setVisibility(GONE);

        if(null == button) {
            nameLL.setVisibility(GONE);
            imgTv.setVisibility(GONE);
            return ;
        }

        this.button = button;

        String buttonImg = button.getImage();
        String buttonTitle = button.getTitle();

        // An image takes priority over a title: when both are set, only the image is shown.
        if(!TextUtils.isEmpty(buttonImg)) {
            //显示图片
            nameLL.setVisibility(GONE);
            imgTv.setVisibility(VISIBLE);
            loadImage(buttonImg);
        }else {
            imgTv.setVisibility(GONE);
            if(!TextUtils.isEmpty(buttonTitle)) {
                //显示标题
                nameLL.setVisibility(VISIBLE);
                imgTv.setVisibility(GONE);
                nameTv.setVisibility(VISIBLE);
                nameTv.setText(buttonTitle);

                // A "back" or "backclose" action adds a left arrow, taken from the bean's back
                // resource, or the default light back icon when that resource is 0.
                if("backclose".equals(button.getAction()) || "back".equals(button.getAction())){
                    nameDrawable.setVisibility(VISIBLE);
                    nameDrawable.setImageResource(button.getBackRes() == 0 ? R.mipmap.maia_webkit_icon_back_light : button.getBackRes());
                }else {
                    nameDrawable.setVisibility(GONE);
                }
            }else {
                //如果是返回，展示默认图标
                if("backclose".equals(button.getAction()) || "back".equals(button.getAction())){
                    nameLL.setVisibility(VISIBLE);
                    imgTv.setVisibility(GONE);
                    nameTv.setVisibility(GONE);
                    nameDrawable.setVisibility(VISIBLE);
                    nameDrawable.setImageResource(button.getBackRes() == 0 ? R.mipmap.maia_webkit_icon_back_light : button.getBackRes());
                }else {
                    nameLL.setVisibility(GONE);
                }
            }

        }

    }

    public void setTextSize(float size) {
        nameTv.setTextSize(size);
    }

    public void setTextColor(int color) {
        // 0 is ignored, so a fully transparent color (0x00000000) cannot be set through this
        // method.
        if(0 != color) {
            nameTv.setTextColor(color);
        }
    }

    public ImageView getImgTv(){
        return imgTv;
    }

    /**
     * 加载图片
     * @param url 图片地址
     */
    public void loadImage(String url){
        // Loading is delegated to WebViewUtils; the image view is not made visible here.
        WebViewUtils.loadImage(getContext(), imgTv, url);
    }

    /**
     * 加载本地mipmap图片
     * @param url mipmapResId图片地址
     */
    public void loadImage(int url){
        imgTv.setImageResource(url);
    }

    public int getResourceByReflect(String imageName) {
        // Looks up a public static field of R.mipmap by name and returns its resource id; any
        // failure, such as an unknown name, gives 0.
        Class drawable = R.mipmap.class;
        Field field = null;
        int r_id;
        try {
            field = drawable.getField(imageName);
            r_id = field.getInt(field.getName());
        } catch (Throwable e) {
            r_id = 0;
        }
        return r_id;
    }
}
