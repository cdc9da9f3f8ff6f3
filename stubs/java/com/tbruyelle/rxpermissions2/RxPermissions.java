// Stand-in for RxPermissions (tbruyelle, not served): the RxJava 2 line, handing on to the RxJava 3 one.
package com.tbruyelle.rxpermissions2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

public class RxPermissions {
    private final com.tbruyelle.rxpermissions3.RxPermissions mPermissions;

    public RxPermissions(FragmentActivity activity) {
        mPermissions = new com.tbruyelle.rxpermissions3.RxPermissions(activity);
    }

    public RxPermissions(Fragment fragment) {
        mPermissions = new com.tbruyelle.rxpermissions3.RxPermissions(fragment);
    }

    /** Emits true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> mPermissions.request(permissions)
                .subscribe(emitter::onNext, emitter::onError, emitter::onComplete));
    }
}
