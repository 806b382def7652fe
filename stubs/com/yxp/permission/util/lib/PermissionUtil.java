// Stand-in for EasyPermissionUtil's com.yxp.permission.util.lib.PermissionUtil (not served by any
// reachable registry): asks the platform for runtime permissions and reports to a callback.
package com.yxp.permission.util.lib;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.yxp.permission.util.lib.callback.PermissionResultCallBack;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    private static final PermissionUtil INSTANCE = new PermissionUtil();

    public static PermissionUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Permissions already granted are answered at once with onPermissionGranted(). Otherwise a
     * headless fragment asks for the missing ones and reports the answer, because the activities
     * do not forward onRequestPermissionsResult.
     */
    public void request(Activity activity, String[] permissions, PermissionResultCallBack callBack) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callBack.onPermissionGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.callBack = callBack;
        activity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {

        static final String TAG = "PermissionUtil";
        private static final int REQUEST_CODE = 1;

        String[] permissions;
        PermissionResultCallBack callBack;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across configuration changes so the answer still reaches the callback.
            setRetainInstance(true);
            if (savedInstanceState == null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] answered, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Empty arrays mean the request was interrupted: nothing was granted.
            if (answered.length == 0) {
                callBack.onPermissionDenied(permissions);
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            List<String> rational = new ArrayList<>();
            for (int i = 0; i < answered.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(answered[i]);
                } else if (shouldShowRequestPermissionRationale(answered[i])) {
                    rational.add(answered[i]);
                } else {
                    denied.add(answered[i]);
                }
            }
            if (granted.size() == answered.length) {
                callBack.onPermissionGranted();
                return;
            }
            if (!granted.isEmpty()) {
                callBack.onPermissionGranted(granted.toArray(new String[0]));
            }
            if (!denied.isEmpty()) {
                callBack.onPermissionDenied(denied.toArray(new String[0]));
            }
            if (!rational.isEmpty()) {
                callBack.onRationalShow(rational.toArray(new String[0]));
            }
        }
    }
}
