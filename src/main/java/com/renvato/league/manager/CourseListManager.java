/*
 * Loads course lists by POST in two ways, the user's own courses or a coach's courses, and decodes
 * either reply into a CourseEntity with the same paserJSON.
 */
package com.renvato.league.manager;

import android.text.TextUtils;

import com.renvato.league.entity.CourseEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xdroid.request.ex.RequestParams;

public class CourseListManager extends AbstractWebLoadManager<CourseEntity> {

    public void loadCourseList(String phone) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        startLoadPost("http://203.0.113.10:8080/club/ht/course/getCourses", params);
    }

    public void loadCoachCourseList(String coachPhone) {
        RequestParams params = new RequestParams();
        // The coach's phone is sent under the same phone key as in loadCourseList; only the
        // endpoint tells the two requests apart.
        params.put("phone", coachPhone);
        startLoadPost("http://203.0.113.10:8080/club/ht/course/getCoachCourses", params);
    }

    @Override
    public CourseEntity paserJSON(String response) {
        return TextUtils.isEmpty(response) ? null : new Gson().fromJson(response,
                new TypeToken<CourseEntity>() {
                }.getType());
    }
}
