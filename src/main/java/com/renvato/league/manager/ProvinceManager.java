/*
 * Fetches the full province list with a parameterless GET and parses the JSON reply into a
 * ProvinceEntity for the caller to use.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.ProvinceEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ProvinceManager extends AbstractWebLoadManager<ProvinceEntity> {

    public void loadProvince() {
        // The request takes no query parameters, so null is passed in place of a RequestParams
        // object.
        startLoadGet("http://203.0.113.10:8080/club/ht/province/getProvinces", null);
    }

    @Override
    public ProvinceEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<ProvinceEntity>() {
                }.getType());
    }


}
