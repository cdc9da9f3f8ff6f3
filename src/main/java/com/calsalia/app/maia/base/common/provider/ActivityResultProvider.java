/*
 * A headless fragment is added to the given activity and launches the intent itself. On a result
 * with its own request code, it removes itself and hands the result to a one-shot callback.
 */
package com.calsalia.app.maia.base.common.provider;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 无界面Fragment：在给定页面上启动系统页面（相机、录像等）并把结果交给回调，供拿不到页面结果的服务使用
 */
public class ActivityResultProvider extends Fragment {

    /**
     * Results that carry any other request code reach only super and are not handled here.
     */
    private static final int REQUEST_CODE = 0x4d41;

    public interface ResultCallback {
        void onResult(int resultCode, @Nullable Intent data);
    }

    private ResultCallback mCallback;

    /**
     * 启动 intent；无可用应用时按取消回调
     */
    public static void start(FragmentActivity activity, Intent intent, ResultCallback callback) {
        ActivityResultProvider fragment = new ActivityResultProvider();
        fragment.mCallback = callback;
        // commitNow attaches the fragment synchronously; a fragment must be added before it can
        // call startActivityForResult.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the caller gets RESULT_CANCELED with null data
            // and the fragment is removed.
            fragment.finish(FragmentActivity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            finish(resultCode, data);
        }
    }

    private void finish(int resultCode, Intent data) {
        // The isAdded guard skips removal once the fragment is detached. Allowing state loss lets
        // removal run when the result arrives after state was saved.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (mCallback != null) {
            // The callback field is cleared before it is invoked, so a repeated finish delivers
            // nothing more.
            ResultCallback callback = mCallback;
            mCallback = null;
            callback.onResult(resultCode, data);
        }
    }
}
