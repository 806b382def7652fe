/*
 * Makes one user follow a coach or a club. focusCoach and focusClub each pick a type code and pass
 * it to focus, which sends a GET request and decodes the reply as a BaseEntity.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class FocusManager extends AbstractWebLoadManager<BaseEntity> {

    public void focusCoach(String phone, String coachPhone){
        focus(phone,"1",coachPhone);
    }

    public void focusClub(String phone, String clubPhone){
        focus(phone,"2",clubPhone);
    }

    /**
     * type is sent as famousType, 1 for a coach and 2 for a club; famousPhone names the account
     * being followed.
     */
    public void focus(String phone, String type,String famousPhone) {
        RequestParams params = new RequestParams();
        params.put("fanPhone", phone);
        params.put("famousType", type);
        params.put("famousPhone", famousPhone);
        startLoadGet("http://203.0.113.10:8080/club/ht/fans/focus", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
