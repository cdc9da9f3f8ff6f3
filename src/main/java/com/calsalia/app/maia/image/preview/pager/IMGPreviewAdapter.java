/*
 * Pager adapter for IMGPreviewItemModel pages that creates an IMGPreviewItemView and an
 * IMGPreviewPresenter for each page. Each presenter reports photo taps through its own callback,
 * and the adapter relays them to the listener registered with setOnItemClickListener.
 */
package com.calsalia.app.maia.image.preview.pager;

import android.view.ViewGroup;

import com.calsalia.app.maia.core.mvp.pager.BasePagerAdapter;
import com.calsalia.app.maia.core.mvp.pager.BasePagerItemPresenter;
import com.calsalia.app.maia.core.mvp.pager.BasePagerItemView;

public class IMGPreviewAdapter extends BasePagerAdapter<IMGPreviewItemModel> {

    /**
     * Holds only the view most recently built by newView, so getItemView returns the latest
     * inflated page, not necessarily the one on screen.
     */
    public IMGPreviewItemView imgPreviewItemView;

    public OnItemClickListener mOnPhotoItemClickListener;

    public IMGPreviewItemView getItemView(){
        return imgPreviewItemView;
    }


    @Override
    public BasePagerItemPresenter newPresenter(int viewType) {
        IMGPreviewPresenter presenter = new IMGPreviewPresenter();
        presenter.setItemClickListener(new IMGPreviewPresenter.OnItemClickListener() {
            @Override
            public void onClickItem(IMGPreviewItemView itemView) {
                // The field is read when the tap happens, so a listener set after the presenters
                // exist still receives taps; taps before any listener is set are dropped.
                if (mOnPhotoItemClickListener != null) {
                    mOnPhotoItemClickListener.onClickItem(itemView);
                }
            }
        });
        return presenter;
    }

    @Override
    public BasePagerItemView newView(ViewGroup parent, int viewType) {
        imgPreviewItemView = IMGPreviewItemView.newInstance(parent);
        return imgPreviewItemView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnPhotoItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onClickItem(IMGPreviewItemView view);
    }

}
