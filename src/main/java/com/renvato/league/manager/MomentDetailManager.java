/*
 * Fetches a single moment theme by its id with a GET request and parses the JSON reply into a
 * MomentDetailEntity. The caller calls loadMomentDetail, and the paserJSON override converts
 * whatever text the base loader hands it.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.MomentDetailEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class MomentDetailManager extends AbstractWebLoadManager<MomentDetailEntity> {

    public void loadMomentDetail(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        startLoadGet("http://203.0.113.10:8080/club/ht/theme/getThemeById", params);
    }

    @Override
    public MomentDetailEntity paserJSON(String response) {
        // An empty or null reply returns null, so callers must check for it before reading detail
        // fields.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<MomentDetailEntity>() {
                }.getType());
    }


}
