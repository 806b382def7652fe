/*
 * Posts a praise for a theme on behalf of a phone number and decodes the server reply into a
 * BaseEntity through the inherited AbstractWebLoadManager load flow.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class AddPraiseManager extends AbstractWebLoadManager<BaseEntity> {

    public void addPraise(String phone, String themeId) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("themeId", themeId);
        startLoadPost("http://203.0.113.10:8080/club/ht/theme/addPraise", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        // Null or empty reply text yields null rather than an entity.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
