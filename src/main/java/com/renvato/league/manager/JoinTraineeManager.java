/*
 * Posts a club id and a phone to the joinTrainee endpoint and decodes the reply into a BaseEntity.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class JoinTraineeManager extends AbstractWebLoadManager<BaseEntity> {

    /**
     * The argument order is clubId first, the reverse of ApplyClubManager.addApplyClub, so call
     * sites must not swap the two.
     */
    public void joinTrainee(String clubId, String phone) {
        RequestParams params = new RequestParams();
        params.put("clubId", clubId);
        params.put("phone", phone);
        startLoadPost("http://203.0.113.10:8080/club/ht/user/joinTrainee", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
