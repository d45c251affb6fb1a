/*
 * A small stand-in for the RxPermissions library, written for this project (the published builds
 * only exist for AndroidX). request checks the permissions and, when any is missing, asks the
 * activity for them through a headless support fragment, which passes the answer on to the
 * returned Observable.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {

    private final FragmentActivity mActivity;

    /**
     * The activity must be a support FragmentActivity (the app's screens are AppCompatActivity),
     * because the request goes through its support fragment manager.
     */
    public RxPermissions(Activity activity) {
        mActivity = (FragmentActivity) activity;
    }

    /**
     * Emits one Boolean for all the permissions together: true at once when every one is already
     * granted, otherwise the user's answer (true only if all were granted) once it comes back.
     */
    public Observable<Boolean> request(String... permissions) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            return Observable.just(true);
        }
        return getFragment().request(permissions);
    }

    private PermissionsFragment getFragment() {
        FragmentManager manager = mActivity.getSupportFragmentManager();
        PermissionsFragment fragment =
                (PermissionsFragment) manager.findFragmentByTag(PermissionsFragment.TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // Added at once so that the fragment is attached before it asks for permissions.
            manager.beginTransaction().add(fragment, PermissionsFragment.TAG)
                    .commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Headless fragment that makes the permission requests and receives their results. Each
     * request gets its own request code. Its subject is an AsyncSubject, so an answer that comes
     * back during requestPermissions itself (Android at once cancels a request made while another
     * is showing) still reaches the subscriber.
     */
    public static class PermissionsFragment extends Fragment {

        public static final String TAG = "RxPermissionsFragment";

        private final SparseArray<AsyncSubject<Boolean>> mSubjects = new SparseArray<>();
        private int mNextRequestCode = 1;

        Observable<Boolean> request(String[] permissions) {
            int requestCode = mNextRequestCode;
            // Support fragments may only use the lower 16 bits of a request code.
            mNextRequestCode = mNextRequestCode % 0xffff + 1;
            AsyncSubject<Boolean> subject = AsyncSubject.create();
            mSubjects.put(requestCode, subject);
            requestPermissions(permissions, requestCode);
            return subject;
        }

        /**
         * An empty result means the request was cancelled, which counts as not granted.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            AsyncSubject<Boolean> subject = mSubjects.get(requestCode);
            if (subject == null) {
                return;
            }
            mSubjects.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
