/*
 * Holds a picked year, a 1-based month and a day, and turns them into a Date. getDate subtracts
 * one from the month because Calendar counts months from 0.
 */
package com.renvato.league.views.timepicker.bean;

import java.util.Calendar;
import java.util.Date;

/**
 * 选中的日期，month 为 1-12
 */
public class DateBean {
    private final int year;
    private final int month;
    private final int day;

    public DateBean(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The picked day at 00:00 local time.
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the hour, minute and second fields that getInstance filled in from now.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }
}
