/*
 * Fetches the sponsors of a club with a GET request and parses the JSON reply into a
 * SponsorEntity. The caller provides the club id, and the paserJSON override does the conversion.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.SponsorEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class SponsorManager extends AbstractWebLoadManager<SponsorEntity> {

    public void loadSponsors(String id) {
        RequestParams params = new RequestParams();
        // The club identifier is sent under the plain key id, not clubId.
        params.put("id", id);
        startLoadGet("http://203.0.113.10:8080/club/ht/club/getSponsorsByClubId", params);
    }

    @Override
    public SponsorEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<SponsorEntity>() {
                }.getType());
    }


}
