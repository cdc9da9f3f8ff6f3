/*
 * Takes one face photo with the system camera app and returns its file path through the callback.
 * It needs a FragmentActivity on top so it can request the camera permission. It then reserves a
 * timestamped file under the app's external files folder, shares it through a FileProvider as the
 * capture target, and reports cancel, failure or success once the camera returns.
 */
package com.calsalia.app.maia.faceliving.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.FaceLivingService;
import com.calsalia.app.maia.base.common.ImageDataBean;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.provider.ActivityResultProvider;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.entity.MaiaFaceLivingDetectCallback;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.util.Collections;

/**
 * 人脸采集：前置相机拍一张人脸照片交回调用方（本机不带活体检测算法）
 */
@Route(path = BaseConstant.ServicePath.SERVICE_FACE_LIVING)
public class FaceLivingServiceImpl implements FaceLivingService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void openFaceLivingDetect(MaiaFaceLivingDetectCallback callback) {
        Activity top = TopActivityProvider.getInstance().getTopActivity();
        // A top activity that is missing, is not a FragmentActivity, or is finishing fails at once
        // with code -1.
        if (!(top instanceof FragmentActivity) || top.isFinishing()) {
            callback.onFail(-1, "no activity");
            return;
        }
        FragmentActivity activity = (FragmentActivity) top;
        new RxPermissions(activity).request(Manifest.permission.CAMERA).subscribe(granted -> {
            if (!granted) {
                callback.onFailPermission();
                return;
            }
            File folder = new File(activity.getExternalFilesDir(null), "face");
            folder.mkdirs();
            // The millisecond timestamp gives each capture its own file name.
            File face = new File(folder, "FACE_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".maia.fileprovider", face))
                    .putExtra("android.intent.extras.CAMERA_FACING", 1) // 前置摄像头
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ActivityResultProvider.start(activity, intent, (resultCode, data) -> {
                // On any result other than OK, the reserved file is deleted before onCancel is
                // called.
                if (resultCode != Activity.RESULT_OK) {
                    face.delete();
                    callback.onCancel();
                } else if (face.length() <= 0) {
                    callback.onFail(1, "采集失败");
                } else {
                    ImageDataBean image = new ImageDataBean();
                    image.setImageUrl(face.getAbsolutePath());
                    callback.onSuccess(Collections.singletonList(image));
                }
            });
        });
    }
}
