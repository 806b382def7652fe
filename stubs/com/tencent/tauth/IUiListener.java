// Stand-in for the QQ Open SDK's com.tencent.tauth.IUiListener (vendor jar, not served by any
// registry): the answer to a QQ sign-in or user-info call.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
