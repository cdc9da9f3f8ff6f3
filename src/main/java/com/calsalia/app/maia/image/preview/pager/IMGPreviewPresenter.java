/*
 * Binds an IMGPreviewItemModel to an IMGPreviewItemView. It starts the watermarked image load into
 * the page's photo view, records the page position and turns taps on the photo into
 * OnItemClickListener callbacks. The load call also receives the item view so it can stop the
 * loading indicator when the load ends.
 */
package com.calsalia.app.maia.image.preview.pager;

import android.view.View;

import com.calsalia.app.maia.core.mvp.pager.BasePagerItemPresenter;
import com.calsalia.app.maia.image.preview.util.IMGPreviewUtils;
import com.calsalia.app.maia.image.preview.view.IMGPreviewViewTapListener;

public class IMGPreviewPresenter extends BasePagerItemPresenter<IMGPreviewItemView, IMGPreviewItemModel> {

    public OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    @Override
    public void bind(IMGPreviewItemView itemView, IMGPreviewItemModel model) {
        IMGPreviewUtils.buildGlideRequestBuilder(model.getPath(), model.getThumb(), model.getWaterMark(), model.getWaterMarkColor(),
                model.isUseCache(), itemView.getPhotoView(), itemView);

        // mPosition comes from the base presenter and is copied onto the view.
        itemView.setPosition(mPosition);
        // Each bind installs a fresh tap listener that replaces the one from an earlier bind of a
        // reused view. The listener field is read at tap time, so a later setItemClickListener
        // still takes effect.
        itemView.getPhotoView().setOnViewTapListener(new IMGPreviewViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClickItem(itemView);
                }
            }
        });
    }

    public interface OnItemClickListener {
        public void onClickItem(IMGPreviewItemView view);
    }
}
