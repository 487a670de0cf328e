/*
 * Shows follow-up comments in the nurse log row layout: the date in the time slot, the name with a
 * role prefix, and the content. Items live in the adapter's own list and change only through clear
 * and addAll. Neither method notifies the list view, so the caller must call notifyDataSetChanged
 * after changing the contents.
 */
package com.yj.nurse.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yj.nurse.R;
import com.yj.nurse.model.AddAppend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 追评列表
 */
public class CustomAppendListAdapter extends BaseAdapter {
	private final Context context;
	private final List<AddAppend> list = new ArrayList<AddAppend>();

	public CustomAppendListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AddAppend getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// A row is inflated only when the list has no recycled view to hand back.
			view = View.inflate(context, R.layout.list_nurse_log_item, null);
		}
		AddAppend item = getItem(position);
		((TextView) view.findViewById(R.id.log_time)).setText(item.getDate());
		((TextView) view.findViewById(R.id.log_name)).setText((item.getType() == 2 ? "护士：" : "用户：") + item.getUser_name());
		((TextView) view.findViewById(R.id.log_content)).setText(item.getContent());
		return view;
	}

	public void clear() {
		list.clear();
	}

	public boolean addAll(Collection<? extends AddAppend> collection) {
		return list.addAll(collection);
	}
}
