/*
 * Posts the user's phone to the endpoint that lists coaches by city and decodes the reply into a
 * CoachEntity.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.CoachEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class CoachManager extends AbstractWebLoadManager<CoachEntity> {

    public void loadCoach(String phone) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        startLoadPost("http://203.0.113.10:8080/club/ht/user/getCoachesByCity", params);
    }

    @Override
    public CoachEntity paserJSON(String response) {
        // Empty or null reply text decodes to null rather than to an empty CoachEntity.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<CoachEntity>() {
                }.getType());
    }
}
