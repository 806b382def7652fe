// Stand-in for EasyPermissionUtil's com.yxp.permission.util.lib.callback.PermissionResultCallBack
// (not served by any reachable registry): the answer to PermissionUtil.request.
package com.yxp.permission.util.lib.callback;

public interface PermissionResultCallBack {

    /** Every requested permission is granted. */
    void onPermissionGranted();

    /** These permissions were granted while others were not. */
    void onPermissionGranted(String... permissions);

    /** These permissions were denied and the platform will not ask again. */
    void onPermissionDenied(String... permissions);

    /** These permissions were denied; the user may be told why and asked again. */
    void onRationalShow(String... permissions);
}
