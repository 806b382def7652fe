/*
 * Updates a club's id-keyed name, logo URL and description with a POST request, then parses the
 * reply into a BaseEntity that reports the result.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class UpdateClubManager extends AbstractWebLoadManager<BaseEntity> {


    public void updateClub(String clubId,String clubName,String logoUrl,String desc) {
        RequestParams params = new RequestParams();
        // All four fields are sent every time, even when empty, so callers must pass the current
        // values for any fields they do not intend to change.
        params.put("clubId", clubId);
        params.put("logoUrl", logoUrl);
        params.put("clubName", clubName);
        params.put("clubDesc", desc);
        startLoadPost("http://203.0.113.10:8080/club/ht/club/updateClub", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
