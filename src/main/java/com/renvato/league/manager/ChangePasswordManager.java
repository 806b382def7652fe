/*
 * Posts a new password for the account identified by phone and decodes the server reply as a
 * BaseEntity.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class ChangePasswordManager extends AbstractWebLoadManager<BaseEntity> {

    public void changePwd(String phone, String pwd) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("pwd", pwd);
        startLoadPost("http://203.0.113.10:8080/club/ht/user/changePwd", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        // Returns null when the reply is null or empty, so callers must check for null before
        // reading the result.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
