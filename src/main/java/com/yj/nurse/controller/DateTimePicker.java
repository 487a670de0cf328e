/*
 * Builds a dialog with two side-by-side NumberPickers: one for seven consecutive days and one for
 * the bookable half-hour times of the selected day. The constructor picks the first day, fills the
 * day list, then calls showTimes(0). Each change of day calls showTimes again, which runs times()
 * to rebuild the shared times and slots lists, so those lists always describe the day currently
 * shown. onClick reads both picker positions against those lists and passes the chosen day and
 * time to the listener.
 */
package com.yj.nurse.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 预约时间选择框: 日期 (7 天) 和时间 (上午 08:00-11:30, 下午 13:00-17:30, 晚上 18:00-20:30, 每半小时)。
 * 当天只能选两小时以后的时间; 首次下单 (firstOrder: 没有已完成的订单) 且不是再次预约 (rebooking: 订单 accountStatus 为 "0") 时从明天起。
 * 确定后回调 onDateSet(年, 月 (从 0 起), 日, 时段下标 (0 上午, 1 下午, 2 晚上), "HH:mm")。
 */
public class DateTimePicker extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DateTimePicker dialog, int year, int monthOfYear, int dayOfMonth, int timeOfIndex, String time);
    }

    private static final String[] SLOTS = {"上午", "下午", "晚上"};
    /**
     * Each pair is a start hour and an exclusive end hour, so {8, 12} yields 08:00 through 11:30
     * in half-hour steps and the evening stops at 20:30.
     */
    private static final int[][] HOURS = {{8, 12}, {13, 18}, {18, 21}};
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because that field counts Sunday as 1.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final OnDateSetListener listener;
    /**
     * These lists are filled in place; times and slots run in parallel, with slots holding the
     * period index of the time at the same position.
     */
    private final List<Calendar> days = new ArrayList<>();
    private final List<String> times = new ArrayList<>();
    private final List<Integer> slots = new ArrayList<>();
    private final NumberPicker dayPicker;
    private final NumberPicker timePicker;

    public DateTimePicker(Context context, OnDateSetListener listener, boolean firstOrder, boolean rebooking) {
        super(context);
        this.listener = listener;
        Calendar day = Calendar.getInstance();
        // Moving past today when no time is left keeps the first day from having an empty list;
        // later days always have times because their 08:00 lies beyond the two-hour cutoff even
        // late at night. This call also fills times and slots, which showTimes(0) rebuilds
        // afterwards.
        if ((firstOrder && !rebooking) || times(day).isEmpty()) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        String[] labels = new String[7];
        for (int i = 0; i < labels.length; i++) {
            // Cloned so each stored day stays fixed while the loop advances the working calendar.
            days.add((Calendar) day.clone());
            labels[i] = String.format(Locale.CHINA, "%d月%d日 周%s", day.get(Calendar.MONTH) + 1,
                    day.get(Calendar.DAY_OF_MONTH), WEEK[day.get(Calendar.DAY_OF_WEEK) - 1]);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        dayPicker = new NumberPicker(context);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(labels.length - 1);
        dayPicker.setDisplayedValues(labels);
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showTimes(newVal);
            }
        });
        timePicker = new NumberPicker(context);
        layout.addView(dayPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(timePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        showTimes(0);
        setTitle("选择预约时间");
        setView(layout);
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    /** 某天可选的时间 "HH:mm" 及其时段 */
    private List<String> times(Calendar day) {
        times.clear();
        slots.clear();
        Calendar earliest = Calendar.getInstance();
        // A time must be strictly after now plus two hours: at 10:10 the cutoff is 12:10, so the
        // morning is empty and the first choice is 13:00.
        earliest.add(Calendar.HOUR_OF_DAY, 2);
        for (int slot = 0; slot < HOURS.length; slot++) {
            for (int minutes = HOURS[slot][0] * 60; minutes < HOURS[slot][1] * 60; minutes += 30) {
                // The clone keeps the date of the given day while the hour and minute are
                // replaced.
                Calendar time = (Calendar) day.clone();
                time.set(Calendar.HOUR_OF_DAY, minutes / 60);
                time.set(Calendar.MINUTE, minutes % 60);
                if (time.after(earliest)) {
                    times.add(String.format(Locale.CHINA, "%02d:%02d", minutes / 60, minutes % 60));
                    slots.add(slot);
                }
            }
        }
        return times;
    }

    private void showTimes(int dayIndex) {
        times(days.get(dayIndex));
        String[] labels = new String[times.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = SLOTS[slots.get(i)] + " " + times.get(i);
        }
        // Clearing the old labels before changing the range keeps NumberPicker from checking the
        // new range against the previous day's label array, which may be shorter.
        timePicker.setDisplayedValues(null);
        timePicker.setMinValue(0);
        timePicker.setMaxValue(labels.length - 1);
        timePicker.setDisplayedValues(labels);
        // Resetting to the first entry keeps the index read in onClick inside the new lists.
        timePicker.setValue(0);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Calendar day = days.get(dayPicker.getValue());
        int index = timePicker.getValue();
        if (listener != null) {
            // monthOfYear is Calendar's zero-based month; the period index and the "HH:mm" text
            // come from the same position in the parallel lists.
            listener.onDateSet(this, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), slots.get(index), times.get(index));
        }
    }
}
