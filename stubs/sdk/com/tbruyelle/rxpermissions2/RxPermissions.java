// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (not served): asks for runtime permissions through a
// headless support fragment and emits one Permission per name asked for, in the order given.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private final FragmentActivity mActivity;
    private boolean mLogging;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    public void setLogging(boolean logging) {
        mLogging = logging;
    }

    /**
     * The library throws IllegalArgumentException when no permission is given; here an empty call
     * just completes. The system request also starts as soon as this is called, not on
     * subscription as in the library.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(p) && !missing.contains(p)) {
                missing.add(p);
            }
        }
        Observable<Map<String, Permission>> results = missing.isEmpty()
                ? Observable.just(new HashMap<>())
                : fragment().request(missing.toArray(new String[0]));
        return results.flatMap(map -> {
            List<Permission> out = new ArrayList<>();
            for (String p : permissions) {
                Permission permission = map.containsKey(p) ? map.get(p) : new Permission(p, true, false);
                if (mLogging) {
                    Log.d(TAG, permission.toString());
                }
                out.add(permission);
            }
            return Observable.fromIterable(out);
        });
    }

    private boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private RequestFragment fragment() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Headless fragment that receives the system's answer. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private AsyncSubject<Map<String, Permission>> mPending;

        /**
         * A second request before the answer replaces mPending, so the first Observable never
         * emits. The library keeps one subject per permission and shares pending ones.
         */
        Observable<Map<String, Permission>> request(String[] permissions) {
            mPending = AsyncSubject.create();
            requestPermissions(permissions, REQUEST_CODE);
            return mPending;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || mPending == null) {
                return;
            }
            Map<String, Permission> map = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                map.put(permissions[i], new Permission(permissions[i], granted,
                        !granted && shouldShowRequestPermissionRationale(permissions[i])));
            }
            mPending.onNext(map);
            mPending.onComplete();
            mPending = null;
        }
    }
}
