// Stand-in for RxPermissions (tbruyelle, not served): runtime permission requests as RxJava 3 observables.
package com.tbruyelle.rxpermissions3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = RxPermissions.class.getSimpleName();
    private final Context mContext;
    private final FragmentManager mFragmentManager;

    public RxPermissions(FragmentActivity activity) {
        mContext = activity;
        mFragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        mContext = fragment.requireContext();
        mFragmentManager = fragment.getChildFragmentManager();
    }

    /** Emits true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        // An empty list is not rejected here, while the library throws IllegalArgumentException;
        // requestEach then completes with nothing, and all() over nothing emits true.
        return requestEach(permissions).all(p -> p.granted).toObservable();
    }

    /** Emits one Permission for each permission, in order. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            List<Observable<Permission>> results = new ArrayList<>();
            List<String> toRequest = new ArrayList<>();
            RxPermissionsFragment fragment = null;
            for (String permission : permissions) {
                // The library first reports a permission revoked by device policy as denied,
                // without asking; this stub has no such check and asks for it.
                if (isGranted(permission)) {
                    results.add(Observable.just(new Permission(permission, true, false)));
                    continue;
                }
                if (fragment == null) fragment = getFragment();
                PublishSubject<Permission> subject = fragment.mSubjects.get(permission);
                if (subject == null) {
                    subject = PublishSubject.create();
                    fragment.mSubjects.put(permission, subject);
                    toRequest.add(permission);
                }
                results.add(subject);
            }
            if (!toRequest.isEmpty()) fragment.requestPermissions(toRequest.toArray(new String[0]));
            return Observable.concat(results);
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private RxPermissionsFragment getFragment() {
        RxPermissionsFragment fragment = (RxPermissionsFragment) mFragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            mFragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }
}
