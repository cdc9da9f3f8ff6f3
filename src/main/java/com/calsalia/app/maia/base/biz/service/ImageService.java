package com.calsalia.app.maia.base.biz.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calsalia.app.maia.base.common.image.ImageConfig;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.io.File;

/**
 * 图片服务
 */
public interface ImageService extends IProvider {
    /**
     * This init takes only a Context. Loading an ImageConfig is done separately through initImage
     * below.
     */
    void init(Context context);

    /***
     * 初始化
     */
    void initImage(Context context, ImageConfig imageConfig);

    /**
     * 打开'画图'编辑界面，编辑完成后通过 @{ImageEditCallback#onPageClosed(File)} 回调
     * bundle.putString(ImageEditActivity.IMAGE_PATH, imageFile.getAbsolutePath());
     * @param context
     * @param bundle 图片信息
     */
    void openImageEditPage(Context context, Bundle bundle);

    /**
     * 打开图片预览页面
     *  bundle.putInt(ImagePreviewActivity.CURRENT_ITEM, index);
     *  bundle.putStringArrayList(ImagePreviewActivity.IMAGE_INFO, picLists);
     *  bundle.putBoolean(ImagePreviewActivity.IS_SHOW_LIST, true);
     *  bundle.putInt(ImagePreviewActivity.IMAGE_SHOW_TYPE, ImagePreviewActivity.TYPE_SIMPLE);
     *  bundle.putBoolean(ImagePreviewActivity.IS_SHOW_CLOSE, true);
     *
     * @param sharedElementCallback
     * @param view imageview 共享元素
     * @param bundle
     */
    void openImagePreviewPage(View view, Bundle bundle, ImageService.ImagePreviewSharedElementCallback sharedElementCallback);

    /**
     * 打开图片预览页面
     *  bundle.putInt(ImagePreviewActivity.CURRENT_ITEM, index);
     *  bundle.putStringArrayList(ImagePreviewActivity.IMAGE_INFO, picLists);
     *  bundle.putBoolean(ImagePreviewActivity.IS_SHOW_LIST, true);
     *  bundle.putInt(ImagePreviewActivity.IMAGE_SHOW_TYPE, ImagePreviewActivity.TYPE_SIMPLE);
     *  bundle.putBoolean(ImagePreviewActivity.IS_SHOW_CLOSE, true);
     * @param context
     * @param bundle
     */
    void openImagePreviewPage(Context context, Bundle bundle);

    /**
     * 打开图片查看/编辑页面
     * @param isEdit 是否进入图片查看页面(false)或者编辑页面(true)
     * @param activity
     * @param bundle 参数信息
     * @param requestCode
     */
    void openImagePreviewEditPage(boolean isEdit, Activity activity, Bundle bundle, int requestCode);

    /**
     * 注册图片编辑callback
     * @param imageEditCallback
     */
    void registerImageEditCallback(ImageEditCallback imageEditCallback);

    /**
     * 注册图片预览callback
     * @param imagePreviewCallback
     */

    void registerImagePreviewCallback(ImagePreviewCallback imagePreviewCallback);


    /***
     *
     * 图片编辑事件callback
     */
    interface ImageEditCallback {
        /**
         * 关闭图片编辑, 返回保存的文件
         * @param result
         */
        public void  onPageClosed(File result);

        /**
         * 点击文本编辑事件
         */
        public void onTextModeClick(View view);

        /**
         * 点击画笔事件
         */
        public void onDoodleModeClick(View view);

        /**
         * 点击马赛克事件
         */
        public void onMosaicModeClick(View view);

        /**
         * 点击裁剪事件
         */
        public void onClipModeClick(View view) ;


    }

    /**
     * 图片预览callback
     */
    interface ImagePreviewCallback {
        /**
         * 打开页面成功
         */
        public void onOpenPageSuccess();

        /**
         * 打开页面失败
         */
        public void onOpenPageFail(int errorCode, String errorMsg);

        /**
         *选择图片回调
         */
        public void  onSelectImage(int index);
    }


    /**
     * 图片预览，共享元素callback
     */
    interface ImagePreviewSharedElementCallback {
        //共享元素的source view
        public View findSourceView(int index);
    }

}
