/*
 * Picker kinds, each carrying the SimpleDateFormat pattern its dialog shows by default.
 */
package com.renvato.league.views.timepicker.bean;

/**
 * 选择器类型，带默认的日期显示格式
 */
public enum DateType {
    // 年月日
    TYPE_YMD("yyyy-MM-dd");

    private final String format;

    DateType(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
