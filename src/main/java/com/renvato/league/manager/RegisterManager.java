/*
 * Registers a user by POSTing account, role, region and name fields, plus optional picture and
 * third-party login fields, and parses the reply into a BaseEntity. Which optional keys are sent
 * depends on whether the caller supplied non-empty values.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class RegisterManager extends AbstractWebLoadManager<BaseEntity> {


    public void register(String phone, String headpicurl, String pwd, String roleType,
                         String provinceCode, String cityCode, String realName, String openId,
                         String openIdType) {
        // Several parameter names are renamed here, such as roleType to role and provinceCode to
        // provincecode, so the key strings and not the Java names must match the server.
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        // The picture URL is omitted when null or empty, so registration works without an avatar.
        if (!TextUtils.isEmpty(headpicurl)) {
            params.put("headpicurl", headpicurl);
        }
        params.put("pwd", pwd);
        params.put("role", roleType);
        params.put("provincecode", provinceCode);
        params.put("citycode", cityCode);
        params.put("realname", realName);
        // openId and openIdType are each checked on their own, so a caller can send one without
        // the other.
        if (!TextUtils.isEmpty(openId)) {
            params.put("openId", openId);
        }
        if (!TextUtils.isEmpty(openIdType)) {
            params.put("openIdType", openIdType);
        }
        startLoadPost("http://203.0.113.10:8080/club/ht/user/registerUser", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
