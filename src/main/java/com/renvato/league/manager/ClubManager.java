/*
 * Fetches club data from the server with three POST queries: one club by id, the recommended
 * clubs, and a keyword search. All three share one response type, so paserJSON decodes each reply
 * into a ClubEntity no matter which method started the request.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.ClubEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class ClubManager extends AbstractWebLoadManager<ClubEntity> {

    public void loadClubById(String phone, String clubId) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("clubId", clubId);
        startLoadPost("http://203.0.113.10:8080/club/ht/club/getClubById", params);
    }

    public void loadRecommendClubs(String phone) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        startLoadPost("http://203.0.113.10:8080/club/ht/club/getRecommendClubs", params);
    }

    /**
     * Sends the search key to searchClubs; the phone is sent with every club query.
     */
    public void loadAllClub(String phone, String key) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("key", key);
        startLoadPost("http://203.0.113.10:8080/club/ht/club/searchClubs", params);
    }

    @Override
    public ClubEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<ClubEntity>() {
                }.getType());
    }
}
