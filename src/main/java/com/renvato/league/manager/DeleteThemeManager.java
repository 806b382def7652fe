/*
 * Deletes a theme by id through a GET request and decodes the server's reply as a BaseEntity, or
 * null when the reply text is empty.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class DeleteThemeManager extends AbstractWebLoadManager<BaseEntity> {

    public void deleteThemeById(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        // Unlike the praise call on themes, this one uses GET rather than POST.
        startLoadGet("http://203.0.113.10:8080/club/ht/theme/deleteThemeById", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
