/*
 * Receives the Intent result of an image pick or a file pick.
 */
package com.calsalia.app.maia.webkit.callback;

import android.content.Intent;

/**
 * 注册为"upload"的处理器接收选图、选文件的结果
 */
public interface IUploadCallBack {

    void setImageData(Intent data);

    void setFileData(Intent data);
}
