/*
 * Sends the phone to the isAuth endpoint by GET and decodes the reply into an AuthEntity, or into
 * null when the reply is empty.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.AuthEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class HasAuthManager extends AbstractWebLoadManager<AuthEntity> {

    public void isAuth(String phone) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        startLoadGet("http://203.0.113.10:8080/club/ht/user/isAuth", params);
    }

    @Override
    public AuthEntity paserJSON(String response) {
        // Gson throws on malformed JSON, so only empty or null text is mapped to null.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<AuthEntity>() {
                }.getType());
    }
}
