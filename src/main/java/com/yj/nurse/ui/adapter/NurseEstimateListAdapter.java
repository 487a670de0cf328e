/*
 * Shows Estimate entries in the nurse log row layout: service_time, the nurse name with a prefix,
 * and the evaluation text. clear and addAll change only the backing list and do not notify the
 * view. The caller must call notifyDataSetChanged after changing it.
 */
package com.yj.nurse.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yj.nurse.R;
import com.yj.nurse.model.Estimate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 护士评估记录列表
 */
public class NurseEstimateListAdapter extends BaseAdapter {
	private final Context context;
	private final List<Estimate> list = new ArrayList<Estimate>();

	public NurseEstimateListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Estimate getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// A new row is inflated only when the list offers no recycled view.
			view = View.inflate(context, R.layout.list_nurse_log_item, null);
		}
		Estimate item = getItem(position);
		((TextView) view.findViewById(R.id.log_time)).setText(item.getService_time());
		((TextView) view.findViewById(R.id.log_name)).setText("护士：" + item.getNurse_name());
		((TextView) view.findViewById(R.id.log_content)).setText(item.getEvaluate());
		return view;
	}

	public void clear() {
		list.clear();
	}

	public boolean addAll(Collection<? extends Estimate> collection) {
		return list.addAll(collection);
	}
}
