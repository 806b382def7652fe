/*
 * Searches for coaches by POSTing the user's phone and a name query, then parses the JSON reply
 * into a CoachEntity. The caller invokes loadCoach, and the paserJSON override handles the reply
 * text.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.CoachEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class SearchCoachManager extends AbstractWebLoadManager<CoachEntity> {

    public void loadCoach(String phone, String queryName) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        // The query text is always sent, even when it is empty, and no emptiness check is made
        // here.
        params.put("queryName", queryName);
        startLoadPost("http://203.0.113.10:8080/club/ht/user/getCoachesByCity", params);
    }

    @Override
    public CoachEntity paserJSON(String response) {
        // A null or empty reply gives null rather than an entity.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<CoachEntity>() {
                }.getType());
    }


}
