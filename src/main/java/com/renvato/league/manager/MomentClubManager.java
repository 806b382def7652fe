/*
 * Requests one page of moment themes with GET and parses each reply into a MomentEntity. There are
 * three loaders: by phone for the club's themes, by club id, and by phone for the alliance's
 * themes. They build their parameters the same way and differ only in the endpoint and the
 * identifying key, and all three share one parser.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.MomentEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class MomentClubManager extends AbstractWebLoadManager<MomentEntity> {

    public void loadMoment(int page, String phone) {
        RequestParams params = new RequestParams();
        // The page number is sent as its decimal string, so page 2 goes out as "2".
        params.putParams("page", "" + page);
        params.put("phone", phone);
        startLoadGet("http://203.0.113.10:8080/club/ht/theme/getThemesOfClub", params);
    }

    /**
     * This uses clubId instead of a phone number, so a specific club's themes can be fetched
     * without knowing a member's phone.
     */
    public void loadMomentByClubId(int page, String clubId) {
        RequestParams params = new RequestParams();
        params.putParams("page", "" + page);
        params.put("clubId", clubId);
        startLoadGet("http://203.0.113.10:8080/club/ht/theme/getThemesByClubId", params);
    }

    /**
     * This sends the same page and phone parameters as loadMoment, so the only difference is which
     * endpoint answers.
     */
    public void loadAllianceMoment(int page, String phone) {
        RequestParams params = new RequestParams();
        params.putParams("page", "" + page);
        params.put("phone", phone);
        startLoadGet("http://203.0.113.10:8080/club/ht/theme/getThemesOfAlliance", params);
    }

    @Override
    public MomentEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<MomentEntity>() {
                }.getType());
    }


}
