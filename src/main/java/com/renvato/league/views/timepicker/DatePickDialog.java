/*
 * A bottom-anchored dialog with year, month and day wheels that start on today, offering years
 * from this year minus the limit to this year plus it. The wheels are filled in onCreate, which
 * Dialog runs on the first show, so setYearLimt must come before showing. Each change of a wheel's
 * current item reaches onChanged, which refits the day list to the chosen month, rewrites the
 * message line and informs the change listener. The sure button dismisses and hands the picked
 * Date to the sure listener.
 */
package com.renvato.league.views.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.renvato.league.R;
import com.renvato.league.views.timepicker.adapters.WheelGeneralAdapter;
import com.renvato.league.views.timepicker.bean.DateBean;
import com.renvato.league.views.timepicker.bean.DateType;
import com.renvato.league.views.timepicker.genview.GenWheelText;
import com.renvato.league.views.timepicker.view.OnWheelChangedListener;
import com.renvato.league.views.timepicker.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 年月日滚轮选择对话框，从今天开始选，年份为今年前后 yearLimt 年
 */
public class DatePickDialog extends Dialog implements OnWheelChangedListener {

    private TextView tv_title;
    private TextView tv_message;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelGeneralAdapter mDayAdapter;

    /**
     * Stays 0 unless set, which offers only the current year.
     */
    private int mYearLimt;
    // 年份滚轮第一项的年份
    private int mStartYear;
    private DateType mType = DateType.TYPE_YMD;
    private String mMessageFormat;
    private OnChangeLisener mChangeLisener;
    private OnSureLisener mSureLisener;

    public DatePickDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cbk_dialog_pick_time);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        tv_title = (TextView) findViewById(R.id.title);
        tv_message = (TextView) findViewById(R.id.message);
        wv_year = (WheelView) findViewById(R.id.year);
        wv_month = (WheelView) findViewById(R.id.month);
        wv_day = (WheelView) findViewById(R.id.day);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener gets the picked day at 00:00 local time, as built by DateBean.
                mSureLisener.onSure(getPick().getDate());
            }
        });
    }

    /**
     * Years offered: this year and limit years before and after it.
     */
    public void setYearLimt(int limit) {
        mYearLimt = limit;
    }

    /**
     * Dialog.setTitle(int) comes here too.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        tv_title.setText(title);
    }

    public void setType(DateType type) {
        mType = type;
    }

    /**
     * SimpleDateFormat pattern of the message line; without it the type's format is used.
     */
    public void setMessageFormat(String format) {
        mMessageFormat = format;
    }

    public void setOnChangeLisener(OnChangeLisener lisener) {
        mChangeLisener = lisener;
    }

    public void setOnSureLisener(OnSureLisener lisener) {
        mSureLisener = lisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        mStartYear = year - mYearLimt;

        WheelGeneralAdapter yearAdapter = new WheelGeneralAdapter(new GenWheelText());
        yearAdapter.setData(numbers(mStartYear, year + mYearLimt));
        wv_year.setViewAdapter(yearAdapter);
        // With limit 2 the wheel lists five years, from two before this year to two after, and
        // item 2 is this year.
        wv_year.setCurrentItem(mYearLimt);

        WheelGeneralAdapter monthAdapter = new WheelGeneralAdapter(new GenWheelText());
        monthAdapter.setData(numbers(1, 12));
        wv_month.setViewAdapter(monthAdapter);
        // Calendar.MONTH counts from 0, which is exactly this month's index in the list 1..12.
        wv_month.setCurrentItem(today.get(Calendar.MONTH));

        mDayAdapter = new WheelGeneralAdapter(new GenWheelText());
        mDayAdapter.setData(numbers(1, today.getActualMaximum(Calendar.DAY_OF_MONTH)));
        wv_day.setViewAdapter(mDayAdapter);
        // Day of month is 1-based and the index 0-based, so the 15th is item 14.
        wv_day.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);

        // Listeners are added only after the initial items are set, so filling the wheels fires no
        // onChanged, and the message is then written once here.
        wv_year.addChangingListener(this);
        wv_month.addChangingListener(this);
        wv_day.addChangingListener(this);
        updateMessage(getPick().getDate());
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel != wv_day) {
            // 天数随年月变化，例如 2 月只有 28 或 29 天；日滚轮超出时停在最后一天
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // clear() drops the time fields taken from now, and day 1 keeps set() from rolling
            // into the next month. For example, moving to February of a non-leap year while the
            // 31st is chosen gives the list 1..28, and the day wheel's data observer moves it to
            // item 27 before getPick reads it.
            calendar.set(mStartYear + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
            mDayAdapter.setData(numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        Date date = getPick().getDate();
        // WheelView reports every item passed while dragging or flinging, so the message and the
        // change listener follow the wheels as they move.
        updateMessage(date);
        if (mChangeLisener != null) {
            mChangeLisener.onChanged(date);
        }
    }

    private DateBean getPick() {
        return new DateBean(mStartYear + wv_year.getCurrentItem(), wv_month.getCurrentItem() + 1,
                wv_day.getCurrentItem() + 1);
    }

    private void updateMessage(Date date) {
        // A pattern from setMessageFormat wins over the type's default, and SimpleDateFormat
        // formats in the default locale.
        String format = mMessageFormat != null ? mMessageFormat : mType.getFormat();
        tv_message.setText(new SimpleDateFormat(format).format(date));
    }

    private static Integer[] numbers(int from, int to) {
        // Both ends are included, so numbers(1, 12) has 12 entries.
        Integer[] numbers = new Integer[to - from + 1];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = from + i;
        }
        return numbers;
    }
}
