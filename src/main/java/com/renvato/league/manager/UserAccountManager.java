/*
 * Looks up a user account by phone number with a GET request and parses the JSON reply into a
 * UserAccountEntity.
 */
package com.renvato.league.manager;

import com.renvato.league.entity.UserAccountEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class UserAccountManager extends AbstractWebLoadManager<UserAccountEntity> {

    public void getUserAccount(String phoneNumber) {
        RequestParams params = new RequestParams();
        params.put("phoneNumber", phoneNumber);
        startLoadGet("http://203.0.113.10:8080/club/ht/user/getUserAccount", params);
    }

    @Override
    public UserAccountEntity paserJSON(String response) {
        // Unlike the sibling managers, this method has no emptiness guard, so the reply text is
        // passed straight to Gson.
        return new Gson().fromJson(response,
                new TypeToken<UserAccountEntity>() {
                }.getType());
    }


}
