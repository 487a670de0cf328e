package com.yj.nurse.ui.listener;

public interface OnItemClickListener {
    void OnItemClick(int position, String id);
}
