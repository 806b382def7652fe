/*
 * Posts a request for one coach's details, identified by coachPhone, on behalf of the user's
 * phone, and decodes the reply into a CoachDetailEntity.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.CoachDetailEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class CoachDetailManager extends AbstractWebLoadManager<CoachDetailEntity> {

    public void loadCoachDetail(String phone, String coachPhone) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("coachPhone", coachPhone);
        startLoadPost("http://203.0.113.10:8080/club/ht/user/getCoachDetail", params);
    }

    @Override
    public CoachDetailEntity paserJSON(String response) {
        // The TypeToken resolves to the plain CoachDetailEntity type, as a class literal would;
        // empty or null text gives null.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<CoachDetailEntity>() {
                }.getType());
    }
}
