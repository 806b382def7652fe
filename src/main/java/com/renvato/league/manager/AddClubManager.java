/*
 * Sends a new club's name, logo address, phone and description as a form POST to the backend's
 * add-club path. The reply is read into a BaseEntity, whose code and message the caller checks in
 * OnEnd.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class AddClubManager extends AbstractWebLoadManager<BaseEntity> {

    public void addClub(String name, String logoUrl, String phone, String description) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("logourl", logoUrl);
        params.put("phone", phone);
        params.put("description", description);
        startLoadPost("http://203.0.113.10:8080/club/ht/club/addClub", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
