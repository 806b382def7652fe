/*
 * Shows a coach's courses, one row each with name, fee, place, session count and cycle type. Every
 * line joins a label resource, a space resource and a value, so wording and spacing come from
 * resources. The cycle type is turned into text by indexing the arr_course string array.
 */
package com.renvato.league.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvato.league.R;
import com.renvato.league.entity.CourseEntity;
import com.renvato.league.utils.ViewHolder;

import java.util.List;

/**
 * 教练课程适配器
 */
public class CourseAdapter extends ArrayAdapter<CourseEntity.Course> {
    private Resources mResources;
    private LayoutInflater mInflater;

    public CourseAdapter(Context context, List<CourseEntity.Course> courses) {
        super(context, 0, courses);
        mResources = context.getResources();
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CourseEntity.Course course = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_course, null);
        }

        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_fee = ViewHolder.get(convertView, R.id.tv_fee);
        TextView tv_addr = ViewHolder.get(convertView, R.id.tv_addr);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        TextView tv_type = ViewHolder.get(convertView, R.id.tv_type);

        tv_name.setText(course.name);
        // Builds label, space, a yuan sign, then the fee: a fee of 200 gives the label, the space
        // and "¥200".
        tv_fee.setText(mResources.getString(R.string.fl_c_money1) + mResources.getString(R.string.fl_space) + "¥" + course.coursefee);
        tv_addr.setText(mResources.getString(R.string.fl_c_addr) + mResources.getString(R.string.fl_space) + course.trainplace);
        // The time line shows coursecount, the number stored on the course, after the time label.
        tv_time.setText(mResources.getString(R.string.fl_c_time) + mResources.getString(R.string.fl_space) + course.coursecount);

        int type = course.cyceltype;
        String[] course_arr = mResources.getStringArray(R.array.arr_course);
        // cyceltype is 1-based against arr_course: type 2 picks element 1, and 0 or a negative
        // type falls back to element 0. The type must not exceed the array's length, or the lookup
        // below throws.
        int c_t = type-1;
        if(c_t < 0){
            c_t = 0;
        }
        tv_type.setText(mResources.getString(R.string.fl_c_type) + mResources.getString(R.string.fl_space) + course_arr[c_t]);
        return convertView;
    }
}
