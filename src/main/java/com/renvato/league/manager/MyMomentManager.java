/*
 * Requests one page of the themes posted under a given phone number with GET and parses the JSON
 * reply into a MyMomentEntity. The request and parse steps match the other moment managers; only
 * the endpoint and the result type differ.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.MyMomentEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class MyMomentManager extends AbstractWebLoadManager<MyMomentEntity> {

    public void loadMoment(int page, String phone) {
        RequestParams params = new RequestParams();
        // The page is sent as a decimal string, so page 4 becomes "4".
        params.putParams("page", "" + page);
        params.put("phone", phone);
        startLoadGet("http://203.0.113.10:8080/club/ht/theme/getThemesByPhone", params);
    }

    @Override
    public MyMomentEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<MyMomentEntity>() {
                }.getType());
    }


}
