/*
 * Loads the cities of one province with a GET request keyed by province code and decodes the reply
 * into a CityEntitiy.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.CityEntitiy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class CityManager extends AbstractWebLoadManager<CityEntitiy> {

    public void loadCities(String provinceCode) {
        RequestParams params = new RequestParams();
        // The key is the all-lowercase provincecode, unlike the camelCase keys sent by the other
        // managers.
        params.put("provincecode", provinceCode);
        startLoadGet("http://203.0.113.10:8080/club/ht/province/getCities", params);
    }

    @Override
    public CityEntitiy paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<CityEntitiy>() {
                }.getType());
    }
}
