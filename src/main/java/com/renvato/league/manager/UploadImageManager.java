/*
 * Uploads a user picture as a base64 string via POST and parses the JSON reply into an ImageURL.
 * Unlike the club upload, no owner id is sent alongside the image.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.ImageURL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class UploadImageManager extends AbstractWebLoadManager<ImageURL> {

    public void upload(String base64file) {
        RequestParams params = new RequestParams();
        // The caller must encode the image as base64 before calling upload, because the data is
        // sent as a text parameter.
        params.putParams("base64file", base64file);
        startLoadPost("http://203.0.113.10:8080/club/ht/user/uploadPic", params);
    }

    @Override
    public ImageURL paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<ImageURL>() {
                }.getType());
    }


}
