/*
 * Shows NurseLog rows whose content column is chosen by type, which is fixed in the constructor.
 * Every row shows helptime and the nurse name with a prefix. clear and addAll change only the
 * backing list without notifying, so the caller must call notifyDataSetChanged afterwards.
 */
package com.yj.nurse.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yj.nurse.R;
import com.yj.nurse.model.NurseLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 护理记录列表: type 0 显示护理日志, 1 显示护理评估
 */
public class NurseLogListAdapter extends BaseAdapter {
	private final Context context;
	private final int type;
	private final List<NurseLog> list = new ArrayList<NurseLog>();

	public NurseLogListAdapter(Context context, String status, int type) {
		this.context = context;
		// Fixed for the adapter's lifetime, so one instance never mixes logs and evaluations.
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NurseLog getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// A row is inflated only when no recycled view is available.
			view = View.inflate(context, R.layout.list_nurse_log_item, null);
		}
		NurseLog item = getItem(position);
		((TextView) view.findViewById(R.id.log_time)).setText(item.getHelptime());
		((TextView) view.findViewById(R.id.log_name)).setText("护士：" + item.getNurse_name());
		((TextView) view.findViewById(R.id.log_content)).setText(type == 0 ? item.getNurse_log() : item.getEvaluate());
		return view;
	}

	public void clear() {
		list.clear();
	}

	public boolean addAll(Collection<? extends NurseLog> collection) {
		return list.addAll(collection);
	}
}
