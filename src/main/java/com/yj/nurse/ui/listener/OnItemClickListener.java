/*
 * Callback receiving a clicked item's position together with a string id.
 */
package com.yj.nurse.ui.listener;

public interface OnItemClickListener {
    void onItemClick(int position, String id);
}
