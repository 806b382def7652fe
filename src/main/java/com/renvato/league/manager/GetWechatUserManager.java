/*
 * Fetches a user's profile with a GET to the WeChat userinfo endpoint, using an access token and
 * an openid, and decodes the reply into a WechatUser.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.WechatUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class GetWechatUserManager extends AbstractWebLoadManager<WechatUser> {

    public void getWechatUser(String accessToken, String openid) {
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        params.put("openid", openid);
        startLoadGet("https://api.weixin.qq.com/sns/userinfo", params);
    }

    @Override
    public WechatUser paserJSON(String response) {
        // Null or empty reply text yields null; any other text is handed to Gson and must be valid
        // JSON.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<WechatUser>() {
                }.getType());
    }
}
