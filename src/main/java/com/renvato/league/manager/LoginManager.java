/*
 * Posts an account and a password to the login endpoint and decodes the reply into a UserEntity.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.UserEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class LoginManager extends AbstractWebLoadManager<UserEntity> {

    public void login(String account, String pwd) {
        RequestParams params = new RequestParams();
        // The account is sent under the phone key, the same key the other user calls use for the
        // phone number.
        params.put("phone", account);
        params.put("pwd", pwd);
        startLoadPost("http://203.0.113.10:8080/club/ht/user/login", params);
    }

    @Override
    public UserEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<UserEntity>() {
                }.getType());
    }
}
