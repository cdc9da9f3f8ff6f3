package com.calsalia.app.maia.base.biz.service;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.base.common.scancode.LibraryType;
import com.calsalia.app.maia.base.common.scancode.MaiaBarcodeFormat;
import com.calsalia.app.maia.base.common.scancode.MaiaResult;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.base.entity.BuildBitmapOption;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 扫码服务
 */
public interface ScanCodeService extends IProvider {
    //扫表0 手动录入 1 相册
    public static final String SCAN_SHOW_MANUALLY_ENTER = "0";
    /**
     * Both constants are String values, not ints, so compare them with equals(). Several openPage
     * overloads likewise take numeric-looking settings as Strings (finalMaxLength,
     * allowEmptyParam, canEdit).
     */
    public static final String SCAN_SHOW_ALBUM = "1";

    /**
     * 初始化
     * @param context
     */
    void init(Context context);

    /***
     * 打开扫码页面
     */
    void openPage();

    /***
     * 打开扫码页面
     * @param libraryType 选择扫描二维码库
     */
    void openPage(@NonNull LibraryType libraryType);

    /**
     * The last argument is a String allowEmptyParam. The next overload differs only in taking an
     * int maxSize there, so a literal null picks this one.
     */
    void openPage(@NonNull SupportType scanType, String title, String finalMaxLength, String submitButtonText, String allowEmptyParam);

    /**
     * int maxSize replaces allowEmptyParam. finalMaxLength stays a String.
     */
    void openPage(@NonNull SupportType scanType, String title, String finalMaxLength, String submitButtonText, int maxSize);

    /**
     * Adds addButtonText after maxSize.
     */
    void openPage(@NonNull SupportType scanType, String title, String finalMaxLength, String submitButtonText, int maxSize, String addButtonText);


    /***
     * 手动录入页面
     * @param scanType
     * @param title
     * @param finalMaxLength
     * @param submitButtonText
     */
    void openPage(@NonNull SupportType scanType, String title, String finalMaxLength, String submitButtonText);


    /***
     * 手动录入页面-并带回调
     * @param libraryType 选择扫描二维码库
     * @param scanType
     * @param requestCode
     * @param title
     * @param type 手动录入页面的不同控件
     */
    void openPage(@NonNull LibraryType libraryType, @NonNull SupportType scanType, int requestCode, String title, int type);

    /***
     * 手动录入页面-并带回调
     * @param libraryType 选择扫描二维码库
     * @param scanType
     * @param requestCode
     * @param title
     * @param type 手动录入页面的不同控件
     * @param hashText
     */
    void openPage(@NonNull LibraryType libraryType, @NonNull SupportType scanType, int requestCode, String title, int type, String hashText);

    /**
     * requestCode comes before title. The three-argument form below has the same order without
     * hashText.
     */
    void openPage(@NonNull SupportType scanType, int requestCode, String title, String hashText);

    /**
     * submitText and canEdit are both Strings. A boolean cannot be passed for canEdit.
     */
    void openPage(@NonNull LibraryType libraryType, @NonNull SupportType scanType, int requestCode, String title, int type, String hashText, String submitText, String canEdit);


    /***
     * 打开扫码页面
     * @param scanType
     * @param title
     */
    void openPage(@NonNull SupportType scanType, String title);

    /***
     * 打开扫码页面
     * @param scanType
     */
    void openPage(@NonNull SupportType scanType);

    /***
     * 打开扫码页面
     * @param libraryType 选择扫描二维码库
     * @param title
     */
    void openPage(@NonNull LibraryType libraryType, String title);

    /**
     * 打开扫码页面
     * @param libraryType 选择扫描二维码库
     * @param scanType
     */
    void openPage(@NonNull LibraryType libraryType, @NonNull SupportType scanType);

    /**
     * The two-argument openPage forms on LibraryType take either a String title or a SupportType.
     * A bare null second argument matches both and does not compile without a cast; the same holds
     * for SupportType with String versus int arguments.
     */
    void openPage(@NonNull LibraryType libraryType, @NonNull SupportType scanType, String title);


    /**
     * 打开扫码页面
     * @param scanType
     * @param requestCode
     * @param title
     */
    void openPage(@NonNull SupportType scanType, int requestCode, String title);


    /**
     * 打开扫码页面
     * @param libraryType 选择扫描二维码库
     * @param scanType
     * @param requestCode
     * @param title
     */
    void openPage(@NonNull LibraryType libraryType, @NonNull SupportType scanType, int requestCode, String title);

    /**
     * 打开扫码页面
     * @param libraryType 选择扫描二维码库
     * @param type
     * @param requestCode
     * @param title
     * @param hintText 提示文字
     */
    void openPage(@NonNull LibraryType libraryType, @NonNull SupportType type, int requestCode, String title, String hintText);


    /**
     * 打开扫码页面
     * @param libraryType 选择扫描二维码库
     * @param type
     * @param requestCode
     * @param title
     * @param hintText 提示文字
     */
    void openPage(@NonNull LibraryType libraryType, @NonNull SupportType type, int requestCode, String title, int editTextMaxLength, String hintText, String finalEditTextMaxLength, String submitButtonText, String allowEmptyParam);


    /**
     * addCallback and registerCallback have identical signatures; neither name is described here.
     * removeCallback and clearCallback are the counterparts.
     */
    void addCallback(ScanCodeService.Callback callback);

    /**
     * Same parameter type as addCallback above.
     */
    void registerCallback(ScanCodeService.Callback callback);
    /**
     * 取消回调
     *
     * @param callback
     */
    void removeCallback(ScanCodeService.Callback callback);

    /**
     * Takes no argument.
     */
    void clearCallback() ;

    /**
     * 关闭扫码页面
     */
    void closePage(@NonNull LibraryType libraryType) ;

    /**
     * 暂停扫描
     */
    void onPauseScan() ;

    /**
     * 恢复扫描
     */
    void onResumeScan() ;

    /**
     * 构建二维码图片
     *
     * @param content 二维码内容
     * @param buildBitmapCallback 回调
     * @param maiaFormat 构造二维码及二维码图片格式
     */
    void buildBitmap(String content, @NonNull MaiaBarcodeFormat maiaFormat, BuildBitmapCallback buildBitmapCallback) ;

    /**
     * 构建二维码图片
     *
     * @param content                 二维码内容
     * @param buildBitmapOption       构造二维码配置
     * @param buildBitmapCallback 回调
     * @param maiaFormat 构造二维码及二维码图片格式
     */
    void buildBitmap(String content, @NonNull MaiaBarcodeFormat maiaFormat,
                     @NonNull BuildBitmapOption buildBitmapOption, BuildBitmapCallback buildBitmapCallback);


    /**
     * Interface methods here have no default bodies. An implementer must supply all five,
     * including both onSuccess and both onFail forms.
     */
    interface Callback {
        /**
         * Success form that also hands over a Context. The result is always non-null.
         */
        void onSuccess(Context context, @NonNull MaiaResult result) ;

        /**
         * Success form without a Context.
         */
        void onSuccess(@NonNull MaiaResult result);

        /**
         * Carries no data.
         */
        void onCancel();

        /**
         * Failure form with a Context. The error carries an int code and a message.
         */
        void onFail(Context context, int errorCode, String errorMessage);
        /**
         * Failure form without a Context.
         */
        void onFail(int errorCode, String errorMessage);
    }

    /**
     * Result channel for buildBitmap. On success the Bitmap is non-null; failures carry an int
     * code and a message instead.
     */
    interface BuildBitmapCallback {
        /**
         * 构建二维码图片回调成功
         *
         * @param bitmap 二维码图片
         */
        void onSuccess(@NonNull Bitmap bitmap);

        /**
         * 构建二维码图片回调失败
         *
         * @param errorCode    错误码
         * @param errorMessage 错误消息
         */
        void onFail(int errorCode, String errorMessage) ;
    }
}
