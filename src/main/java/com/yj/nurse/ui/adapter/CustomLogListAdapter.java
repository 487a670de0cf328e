/*
 * Adds nothing of its own; the constructor passes all three arguments to NurseLogListAdapter, so
 * the two behave identically.
 */
package com.yj.nurse.ui.adapter;

import android.content.Context;

/**
 * 用户查看的护理记录列表, 与护士端相同: type 0 显示护理日志, 1 显示护理评估
 */
public class CustomLogListAdapter extends NurseLogListAdapter {

    public CustomLogListAdapter(Context context, String status, int type) {
        super(context, status, type);
    }
}
