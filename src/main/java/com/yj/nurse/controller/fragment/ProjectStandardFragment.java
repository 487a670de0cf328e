/*
 * Shows a pull-to-refresh list of expertise entries fetched with a GET to
 * "nurse/expertiseList.xhtml", and opens BookInfoActivity for the tapped row. onViewCreated wires
 * the views and posts an autoRefresh; the pull layout then calls onRefreshBegin, which sends the
 * request through ProselApi. ProselApi.onSuccess parses the JSON array into Prosel objects,
 * replaces the contents of the shared items list and notifies proadapter, which renders each row
 * with Picasso. The click listener, the adapter and the response handler all read the same items
 * list, so its positions must match the rows on screen.
 */
package com.yj.nurse.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.BookInfoActivity;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Prosel;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProjectStandardFragment extends PagerFragment implements PtrHandler,
		View.OnClickListener {

	public static final int REQUEST_CODE = 0x2f7;
	private Handler handler = new Handler();
	private PullToRefreshLayout pull;
	private ListView list;
	/**
	 * Built once in initViews and only refilled in place, so the adapter and the click listener
	 * keep pointing at the same list object.
	 */
	private ArrayList<Prosel> items;
	private proadapter adapter;
	private ProselApi proselApi;
	private ImageButton phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_project_standard, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		assignViews(view);
		initViews();
		// Created after initViews, but the autoRefresh posted there runs only after this method
		// returns, so onRefreshBegin always finds proselApi set.
		proselApi = new ProselApi(getActivity());
	}

	private void assignViews(View root) {
		pull = root.findViewById(R.id.pull);
		list = root.findViewById(R.id.list);
		phone = root.findViewById(R.id.phone);

	}

	private void initViews() {
		items = new ArrayList<>();
		pull.setPtrHandler(this);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The row position indexes items directly, the same way proadapter.getItem does.
				Prosel prosel = items.get(i);
				Intent intent = new Intent(getActivity(), BookInfoActivity.class);
				intent.putExtra("expId", prosel.getExpertise_id());
				intent.putExtra("expertisename", prosel.getExpertise_name());
				intent.putExtra("comeFrom", "serve");
				intent.putExtra("flag", true);
				startActivityForResult(intent, 428);
				adapter.notifyDataSetChanged();
			}
		});


		list.setAdapter(adapter = new proadapter(getActivity()));

		// Posting defers the first refresh until the current main-thread work, including the rest
		// of onViewCreated, has finished.
		pull.post(new Runnable() {

			@Override
			public void run() {
				pull.autoRefresh();
			}
		});
		for (View view : new View[]{phone}) {
			view.setOnClickListener(this);
		}

	}

	@Override
	protected void onPageSelected(boolean first) {
		// Every selection of this page starts a new refresh; the null check skips it when the view
		// has not been created yet.
		super.onPageSelected(first);
		if (pull != null) {
			pull.autoRefresh();
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// A pull starts a refresh only when the list content cannot be pulled down any further,
		// that is, when it is scrolled to the top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		proselApi.getproselapi();

	}

	private class ProselApi extends HttpUtil {
		private ProselApi(Context context) {
			super(context);
		}

		private void getproselapi() {
			send(HttpRequest.HttpMethod.GET, "nurse/expertiseList.xhtml");
		}

		@Override
		public void onSuccess(ApiMsg apiMsg) {
			// resultInfo must be a JSON array; each element is read back as a string and mapped to
			// a Prosel by fastjson.
			String json = apiMsg.getResultInfo();

			try {
				JSONArray array = new JSONArray(json);
				// Results are collected in a separate list first, so a JSONException partway
				// through leaves the shown items unchanged.
				ArrayList<Prosel> itemsback = new ArrayList<>();
				String row;
				Prosel child;
				for (int i = 0; i < array.length(); i++) {
					row = array.getString(i);
					child = JSON.parseObject(row, Prosel.class);
					itemsback.add(child);
				}

				items.clear();
				items.addAll(itemsback);
				adapter.notifyDataSetChanged();

				// On success the refresh header is closed after 1000 ms; on the parse-failure path
				// below it closes at once.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pull.refreshComplete();
					}
				}, 1000);

			} catch (JSONException exception) {
				exception.printStackTrace();
				App.me().toast("数据解析失败");
				pull.refreshComplete();
			}
		}

	}

	/**
	 * Row ids are plain positions, so they change whenever items is reloaded.
	 */
	class proadapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public proadapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			holder holder;
			// A recycled row already carries its holder as a tag, so findViewById runs only when a
			// row is first inflated.
			if (view == null) {

				view = mInflater.inflate(R.layout.list_reg_reference_itme, null);
				holder = new holder();
				holder.protext = view.findViewById(R.id.book_item_protext);
				holder.book_itme_detailed = view.findViewById(R.id.book_itme_detailed);
				holder.book_item_picture = view.findViewById(R.id.book_item_picture);
				view.setTag(holder);
			} else
				holder = (holder) view.getTag();
			Prosel prosel = items.get(i);
			holder.protext.setText(prosel.getExpertise_name());
			holder.book_itme_detailed.setText(prosel.getExpertise_brief());
			String url = HttpUtil.getImageUrl(prosel.getExpertise_logo());
			// When getImageUrl returns null, no image load is started for this row; a pending one is
			// cancelled and the launcher icon shown.
			if (url != null) {
				Picasso.with(App.me())
						.load(url)
						.fit()
						.placeholder(R.drawable.ic_launcher)
						.into(holder.book_item_picture);
			} else {
				// A recycled row may still have a load running for the row it showed before, and
				// that load could replace the launcher icon after it is set.
				Picasso.with(App.me()).cancelRequest(holder.book_item_picture);
				holder.book_item_picture.setImageResource(R.drawable.ic_launcher);
			}
			return view;
		}

		class holder {
			TextView protext;
			TextView book_itme_detailed;
			ImageView book_item_picture;
		}

	}

	@Override
	public void onClick(View view) {
		// phone is the only view registered with this listener, in initViews.
		int id = view.getId();
		switch (id) {
			case R.id.phone:
				App.me().call(getActivity());
				break;
		}

	}

}
