// Stand-in for the QQ Open SDK's com.tencent.tauth.Tencent (vendor jar, not served by any
// registry): QQ sign-in through the stand-in screen AuthActivity.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final int REQUEST_LOGIN = 11101;

    private final QQToken token = new QQToken();

    /** The app id names the app to QQ; the stand-in sign-in does not need it. */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /** The answer comes back through onActivityResultData in the activity's onActivityResult. */
    public void login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, AuthActivity.class), REQUEST_LOGIN);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /** expiresIn: seconds, as the sign-in answer gives them. */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Hands the sign-in screen's answer to the listener: the account as JSON, or a cancel. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", data.getStringExtra("openid"));
            response.put("access_token", data.getStringExtra("access_token"));
            response.put("expires_in", data.getStringExtra("expires_in"));
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
    }
}
