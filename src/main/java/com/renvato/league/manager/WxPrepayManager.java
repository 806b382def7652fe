/*
 * Requests a WeChat Pay prepay record for a phone and amount with GET and parses the reply into a
 * WxPayPrePayEntity for the payment step that follows.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.WxPayPrePayEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class WxPrepayManager extends AbstractWebLoadManager<WxPayPrePayEntity> {

    public void getPrepay(String phone, String totalFee) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        // The amount is passed as the caller's string under totalFee, with no conversion or
        // validation here.
        params.put("totalFee", totalFee);
        startLoadGet("http://203.0.113.10:8080/club/ht/pay/getWXPrepayId", params);
    }

    @Override
    public WxPayPrePayEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, WxPayPrePayEntity.class);
    }
}
