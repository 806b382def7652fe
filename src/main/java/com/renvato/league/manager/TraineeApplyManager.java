/*
 * POSTs a club id to fetch that club's trainee applications and parses the JSON reply into a
 * TraineeApplyEntity. The caller starts the request with traineeApply, and paserJSON handles the
 * reply.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.TraineeApplyEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class TraineeApplyManager extends AbstractWebLoadManager<TraineeApplyEntity> {

    public void traineeApply(String clubId) {
        RequestParams params = new RequestParams();
        params.put("clubId", clubId);
        startLoadPost("http://203.0.113.10:8080/club/ht/user/getApplyTrainee", params);
    }

    @Override
    public TraineeApplyEntity paserJSON(String response) {
        // An empty or null reply returns null, so the caller must handle the absence of any
        // applications entity.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<TraineeApplyEntity>() {
                }.getType());
    }


}
