/*
 * Exchanges an OAuth authorization code for an access token with a GET to the WeChat OAuth
 * endpoint and decodes the JSON reply into a WechatToken.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.entity.WechatToken;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class GetWechatTokenManager extends AbstractWebLoadManager<WechatToken> {

    public void getToken(String code) {
        RequestParams params = new RequestParams();
        // The app id comes from the wx_appid string resource through AppContext, and grant_type is
        // fixed at authorization_code, the grant used for a code exchange.
        params.put("appid", AppContext.getInstance().getString(R.string.wx_appid));
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        startLoadGet("https://api.weixin.qq.com/sns/oauth2/access_token", params);
    }

    @Override
    public WechatToken paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<WechatToken>() {
                }.getType());
    }
}
