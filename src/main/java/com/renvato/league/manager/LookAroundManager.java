/*
 * Sends a location as a POST request to the footprint look-around endpoint and turns the JSON
 * reply into a FootprintEntity. A caller starts the request with lookAround, and paserJSON is the
 * override the base class declares for converting the reply text into that entity.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.FootprintEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class LookAroundManager extends AbstractWebLoadManager<FootprintEntity> {


    /**
     * The coordinates are passed through as the caller's strings under the keys locX and locY,
     * with no parsing or range check here.
     */
    public void lookAround(String x,String y) {
        RequestParams params = new RequestParams();
        params.put("locX", x);
        params.put("locY", y);
        startLoadPost("http://203.0.113.10:8080/club/ht/footprint/lookAround", params);
    }

    @Override
    public FootprintEntity paserJSON(String response) {
        // A null or zero-length reply yields null instead of a parse attempt, so code that uses
        // the result must allow for a missing entity.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<FootprintEntity>() {
                }.getType());
    }


}
