/*
 * Posts a phone number's request to join a club and decodes the reply as a BaseEntity; an empty
 * reply decodes to null.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class ApplyClubManager extends AbstractWebLoadManager<BaseEntity> {

    public void addApplyClub(String phone, String clubId) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("clubId", clubId);
        startLoadPost("http://203.0.113.10:8080/club/ht/club/applyClub", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        // Gson throws on malformed JSON; only null or empty text is turned into null here.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
