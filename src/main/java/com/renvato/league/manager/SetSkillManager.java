/*
 * POSTs a user's skill ratings to one shared skill endpoint and parses the reply into a
 * BaseEntity. There are two entry points: one for coach ratings and one for player ratings. Each
 * sets a type value that distinguishes the two, then adds its own set of six integer attributes.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class SetSkillManager extends AbstractWebLoadManager<BaseEntity> {

    //设置教练技能
    public void setCoachSkill(String phone, int skill, int control, int counterattack, int stronghand, int compete, int stimulate) {
        RequestParams params = new RequestParams();
        // Type "1" marks the request as coach ratings, and the same endpoint is used for players
        // with type "2", so these values must not be swapped.
        params.put("type", "1");
        params.put("phone", phone);
        // The six coach attributes are passed as ints under their own keys, with no range checks
        // applied here.
        params.put("skill", skill);
        params.put("control", control);
        params.put("counterattack", counterattack);
        params.put("stronghand", stronghand);
        params.put("compete", compete);
        params.put("stimulate", stimulate);
        startLoadPost("http://203.0.113.10:8080/club/ht/user/setSkill", params);
    }

    //设置球员技能
    public void setTeamUserSkill(String phone, String position, int pass, int strength, int speed, int withstand, int defend, int dribbling) {
        RequestParams params = new RequestParams();
        // Type "2" tells the shared endpoint that the six attributes below are player ratings.
        params.put("type", "2");
        params.put("phone", phone);
        // A player's position is optional and is left out when null or empty, so ratings can be
        // updated without changing or setting a position.
        if (!TextUtils.isEmpty(position)) {
            params.put("position", position);
        }
        params.put("pass", pass);
        params.put("strength", strength);
        params.put("speed", speed);
        params.put("withstand", withstand);
        params.put("defend", defend);
        params.put("dribbling", dribbling);
        startLoadPost("http://203.0.113.10:8080/club/ht/user/setSkill", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
