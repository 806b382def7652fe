package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.TeamUserEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

/**
 * Loads the members of a club by POSTing its id and parses the JSON reply into a TeamUserEntity.
 * loadTeamUser starts the request, and paserJSON converts the reply.
 */
public class TeamUserManager extends AbstractWebLoadManager<TeamUserEntity> {

    public void loadTeamUser(String clubId) {
        RequestParams params = new RequestParams();
        // The parameter is named clubId in Java but is sent under the key id, which is the name
        // the server receives.
        params.put("id", clubId);
        startLoadPost("http://203.0.113.10:8080/club/ht/club/getUsersByClubId", params);
    }

    @Override
    public TeamUserEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<TeamUserEntity>() {
                }.getType());
    }


}
