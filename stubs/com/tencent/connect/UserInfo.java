// Stand-in for the QQ Open SDK's com.tencent.connect.UserInfo (vendor jar, not served by any
// registry): the profile of the account signed in through the stand-in AuthActivity.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.AuthActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (!token.isSessionValid()) {
            listener.onError(new UiError());
            return;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("nickname", AuthActivity.NICKNAME);
            response.put("figureurl_qq_2", "");
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
    }
}
