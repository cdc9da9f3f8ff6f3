/*
 * One preview page: a RelativeLayout inflated from the pager item layout that holds an
 * IMGPreviewView for the image and a loading indicator. After inflation, onFinishInflate finds
 * both children and starts the indicator's animation. The image loader calls stopAnimation when a
 * load succeeds or fails, which clears the animation and hides the indicator. The presenter
 * records the page index through setPosition.
 */
package com.calsalia.app.maia.image.preview.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsalia.app.maia.core.mvp.pager.BasePagerItemView;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.preview.view.IMGPreviewView;

public class IMGPreviewItemView extends RelativeLayout implements BasePagerItemView {

    public IMGPreviewView mPhotoView;
    public ImageView ivLoading;
    public int mPosition;

    public IMGPreviewItemView(@NonNull Context context) {
        super(context);
    }

    public static IMGPreviewItemView newInstance(ViewGroup parent) {
        // The cast requires the layout's root element to be this class; any other root throws
        // ClassCastException.
        return (IMGPreviewItemView) ViewUtils.newInstance(parent, R.layout.maia_image_pager_item);
    }

    private void startAnimation() {
        // The linear interpolator makes the animation run at a constant speed with no easing.
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.maia_image_loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (ivLoading != null) {
            ivLoading.startAnimation(operatingAnim);
        }
    }

    public IMGPreviewItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IMGPreviewItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getView() {
        return this;
    }

    public IMGPreviewView getPhotoView() {
        return mPhotoView;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Either lookup returns null if the layout lacks the id, which is why the animation
        // methods check ivLoading for null.
        mPhotoView = findViewById(R.id.ph_photo);
        ivLoading = findViewById(R.id.iv_loading);
        startAnimation();
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public void stopAnimation() {
        if (ivLoading != null) {
            ivLoading.clearAnimation();
            // GONE also removes the indicator from layout. Nothing in this class makes it visible
            // again, so a reused view keeps it hidden.
            ivLoading.setVisibility(GONE);
        }
    }
}
