/*
 * Fetches the details of one trainee with a POST request, sending both the requesting user's phone
 * and the trainee's phone, and parses the reply into a TraineeEntity.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.TraineeEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class TraineeDetailManager extends AbstractWebLoadManager<TraineeEntity> {

    public void loadTraineeDetail(String phone, String traineePhone) {
        RequestParams params = new RequestParams();
        // Both numbers are required by this request shape: phone identifies the caller and
        // traineePhone identifies the trainee being looked up.
        params.put("phone", phone);
        params.put("traineePhone", traineePhone);
        startLoadPost("http://203.0.113.10:8080/club/ht/user/getTraineeDetail", params);
    }

    @Override
    public TraineeEntity paserJSON(String response) {
        // A null or empty reply yields null instead of a TraineeEntity.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<TraineeEntity>() {
                }.getType());
    }


}
