/*
 * Posts a comment's text together with the id of the theme it belongs to and the commenter's
 * phone. The reply is parsed into a BaseEntity and handed to the listener's OnEnd.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class AddCommentManager extends AbstractWebLoadManager<BaseEntity> {

    public void addComment(String themeId, String phone, String contents) {
        RequestParams params = new RequestParams();
        params.put("themeId", themeId);
        params.put("phone", phone);
        params.put("contents", contents);
        startLoadPost("http://203.0.113.10:8080/club/ht/theme/addComment", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
