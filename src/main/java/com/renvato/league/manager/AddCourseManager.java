/*
 * Posts a new course for the given phone, renaming the arguments to the server's field names: type
 * to cyceltype, money to coursefee, time to coursecount and addr to trainplace. These are the same
 * names CourseDetailActivity reads back, and the reply is parsed into a BaseEntity.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.BaseEntity;
import com.google.gson.Gson;
import com.xdroid.request.ex.RequestParams;

public class AddCourseManager extends AbstractWebLoadManager<BaseEntity> {

    public void addCourse(String phone, String name, String type, String money, String time, String addr) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("name", name);
        params.put("cyceltype", type);
        params.put("coursefee", money);
        params.put("coursecount", time);
        params.put("trainplace", addr);
        startLoadPost("http://203.0.113.10:8080/club/ht/course/addCourse", params);
    }

    @Override
    public BaseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response, BaseEntity.class);
    }
}
