// Stand-in for the QQ Open SDK's com.tencent.tauth.UiError (vendor jar, not served by any
// registry): the failure handed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
}
