/*
 * Contract for the face liveness provider, where openFaceLivingDetect starts detection and
 * delivers the outcome to the given callback.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.entity.MaiaFaceLivingDetectCallback;

public interface FaceLivingService extends IProvider {

    @Override
    void init(Context context);

    void openFaceLivingDetect(MaiaFaceLivingDetectCallback callback);
}
