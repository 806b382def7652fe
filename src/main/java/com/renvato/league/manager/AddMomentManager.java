/*
 * Posts a moment to the backend's add-theme path: the author's phone, a single picurl string, the
 * text and a target value. The reply is parsed into a BaseEntity for the listener's OnEnd.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class AddMomentManager extends AbstractWebLoadManager<BaseEntity> {

    public void addMoment(String phone, String picurl, String contents, String target) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("picurl", picurl);
        params.put("contents", contents);
        params.put("target", target);
        startLoadPost("http://203.0.113.10:8080/club/ht/theme/addTheme", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
