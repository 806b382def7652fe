/*
 * Posts a new sponsor for a club to the server as six form fields and decodes the reply as a
 * BaseEntity.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class AddSponsorManager extends AbstractWebLoadManager<BaseEntity> {

    public void addSponsor(String name, String url, String business, String addr, String contact, String clubId) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        // The url argument is sent under the key logourl and addr under location, so the caller's
        // parameter names differ from the form field names.
        params.put("logourl", url);
        params.put("business", business);
        params.put("location", addr);
        params.put("contact", contact);
        params.put("clubId", clubId);
        startLoadPost("http://203.0.113.10:8080/club/ht/club/addSponsor", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
