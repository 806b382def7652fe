/*
 * Removes a follow relationship with a GET request and parses the reply into a BaseEntity. Two
 * wrappers fix the type code for coaches or clubs and forward to one shared method, which sends
 * the follower's phone, the type and the followed party's phone.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class UnFocusManager extends AbstractWebLoadManager<BaseEntity> {

    public void unfocusCoach(String phone, String coachPhone){
        // Coaches use type code "1", so unfocusCoach(a, b) sends famousType=1.
        unfocus(phone,"1",coachPhone);
    }

    public void unfocusClub(String phone, String clubPhone){
        // Clubs use type code "2", and they are identified by a phone number rather than a club
        // id.
        unfocus(phone,"2",clubPhone);
    }

    /**
     * This is public, so callers can pass type codes other than the two the wrappers use.
     */
    public void unfocus(String phone, String type,String famousPhone) {
        RequestParams params = new RequestParams();
        params.put("fanPhone", phone);
        params.put("famousType", type);
        params.put("famousPhone", famousPhone);
        startLoadGet("http://203.0.113.10:8080/club/ht/fans/unfocus", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
