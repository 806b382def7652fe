/*
 * Sends an SMS request with GET, carrying the phone number and a validation code, and parses the
 * server's reply into a BaseEntity.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class SmsManager extends AbstractWebLoadManager<BaseEntity> {


    public void sendSms(String phone,String valicode) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        // The code is supplied by the caller and sent as given under the key valiCode, so any
        // generation or checking happens outside this method.
        params.put("valiCode", valicode);
        startLoadGet("http://203.0.113.10:8080/club/ht/user/sms", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
