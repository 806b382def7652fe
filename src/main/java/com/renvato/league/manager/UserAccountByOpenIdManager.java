/*
 * Looks up a user account by its third-party openId and openIdType with a POST request, then
 * parses the JSON reply into a UserAccountEntity. The caller starts the lookup, and paserJSON
 * converts the reply.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.UserAccountEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class UserAccountByOpenIdManager extends AbstractWebLoadManager<UserAccountEntity>{

    public void getUserAccountByOpenId(String openId ,String openIdType) {
        RequestParams params = new RequestParams();
        // Both values are always sent, unlike registration, where each one is added only when
        // non-empty.
        params.put("openId", openId);
        params.put("openIdType", openIdType);
        startLoadPost("http://203.0.113.10:8080/club/ht/user/getUserAccountByOpenId", params);
    }

    @Override
    public UserAccountEntity paserJSON(String response) {
        // An empty or null reply returns null, which leaves callers a case to check for, such as
        // an openId with no matching account.
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<UserAccountEntity>() {
                }.getType());
    }

}
