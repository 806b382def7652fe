/*
 * Records a user's location by POSTing the phone number and both coordinates, then parses the
 * reply into a BaseEntity that carries the outcome.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class SetFootprintManager extends AbstractWebLoadManager<BaseEntity> {


    public void setFootprint(String phone, String x, String y) {
        RequestParams params = new RequestParams();
        // All three values are sent unconditionally and as the caller's strings, with no check for
        // empty coordinates.
        params.put("phone", phone);
        params.put("locX", x);
        params.put("locY", y);
        startLoadPost("http://203.0.113.10:8080/club/ht/footprint/setFootprint", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
