/*
 * Updates a user's profile picture URL and/or name with a POST request keyed by phone and parses
 * the reply into a BaseEntity. Empty fields are left out of the request.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class UpdateUserManager extends AbstractWebLoadManager<BaseEntity> {


    public void updateUser(String phone, String url, String name) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        // Each optional field is sent only when it is non-empty, so passing a name with a null URL
        // changes only the name.
        if (!TextUtils.isEmpty(url)) {
            params.put("headPicUrl", url);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }

        // If both optional fields are empty, only the phone is posted.
        startLoadPost("http://203.0.113.10:8080/club/ht/user/updateUserInfo", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
