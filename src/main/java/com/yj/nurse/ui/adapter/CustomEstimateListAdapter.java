/*
 * Shows Eecord entries in the nurse log row layout: helptime, the nurse name with a prefix, and
 * the evaluation text. clear and add change only the backing list and do not notify, so the caller
 * must call notifyDataSetChanged afterwards. Unlike the sibling adapters, it takes one item at a
 * time.
 */
package com.yj.nurse.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yj.nurse.R;
import com.yj.nurse.model.Eecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户查看的护理评估记录列表
 */
public class CustomEstimateListAdapter extends BaseAdapter {
	private final Context context;
	private final List<Eecord> list = new ArrayList<Eecord>();

	public CustomEstimateListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Eecord getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// A row is inflated only when no recycled view is passed in.
			view = View.inflate(context, R.layout.list_nurse_log_item, null);
		}
		Eecord item = getItem(position);
		((TextView) view.findViewById(R.id.log_time)).setText(item.getHelptime());
		((TextView) view.findViewById(R.id.log_name)).setText("护士：" + item.getNurse_name());
		((TextView) view.findViewById(R.id.log_content)).setText(item.getEvaluate());
		return view;
	}

	public void clear() {
		list.clear();
	}

	public boolean add(Eecord object) {
		return list.add(object);
	}
}
