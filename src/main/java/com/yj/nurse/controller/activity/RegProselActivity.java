/*
 * Shows the nurse expertise list from the server as a multi-select list and returns the chosen IDs
 * and names to the caller. A pull-to-refresh layout triggers each load, and one also starts
 * automatically when the screen opens. Selection is kept as a set of list positions shared by the
 * item click handler, the checkbox handler and the adapter. An optional comma-separated ID string
 * from the intent preselects matching items on the first load only. Save joins the selected IDs
 * and names with commas into the OK result.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Prosel;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class RegProselActivity extends Activity implements View.OnClickListener, PtrHandler {

    public static final int REQUEST_CODE = 0x295;

    /**
     * Extra that, when equal to 1, retitles the header to the care-needs title.
     */
    public static final String BOOK_ORDER_IN = "in";
    /**
     * Extra holding comma-separated expertise IDs to preselect, such as "3,7"; it is cleared after
     * the first successful load.
     */
    public static final String REQUEST_JSON = "json";

    private Handler handler = new Handler();
    private PullToRefreshLayout pull;
    private ImageView back;
    private ListView list;
    private Button save;
    private TextView headerTitle;
    private ArrayList<Prosel> items;
    /**
     * Selected positions in items, not IDs, so it stays valid only for the current list; each
     * reload clears it.
     */
    private HashSet<Integer> checked;
    private proadapter adapter;
    private String json;
    private ProselApi proselApi;

    private void assignViews() {
        back = findViewById(R.id.back);
        pull = findViewById(R.id.pull);
        list = findViewById(R.id.list);
        save = findViewById(R.id.save);
        headerTitle = findViewById(R.id.headerTitle);
    }

    private void initViews() {
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        items = new ArrayList<>();
        checked = new HashSet<>();
        pull.setPtrHandler(this);
        // Tapping a row toggles its position in the same set the checkbox uses, then redraws so
        // the checkbox follows.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (checked.contains(i)) {
                    checked.remove(i);
                } else {
                    checked.add(i);
                }
                adapter.notifyDataSetChanged();
            }
        });
        list.setAdapter(adapter = new proadapter());
        // Posted rather than called directly, so the refresh runs after onCreate returns; by then
        // proselApi, created at the end of onCreate, exists for onRefreshBegin.
        pull.post(new Runnable() {
            @Override
            public void run() {
                pull.autoRefresh();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.json = intent.getStringExtra(REQUEST_JSON);
        setContentView(R.layout.activity_reg_prosel);
        assignViews();
        initViews();
        if (intent.getIntExtra(BOOK_ORDER_IN, 0) == 1) {
            headerTitle.setText("护理需求");
        }
        proselApi = new ProselApi(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                save();
                break;
        }
    }

    /**
     * Builds two parallel comma lists in the set's iteration order. With positions 0 and 2
     * selected, holding IDs "4" and "9", pro_skill is "4,9" and pro_skillstr is the two names in
     * the same order. An empty selection returns two empty strings.
     */
    private void save() {
        StringBuffer ids = new StringBuffer();
        StringBuffer names = new StringBuffer();
        for (int i : checked) {
            if (ids.length() > 0) {
                ids.append("," + items.get(i).getExpertise_id());
            } else {
                ids.append(items.get(i).getExpertise_id());
            }

            if (names.length() > 0) {
                names.append("," + items.get(i).getExpertise_name());
            } else {
                names.append(items.get(i).getExpertise_name());
            }
        }
        Intent intent = new Intent();
        intent.putExtra("pro_skill", ids.toString());
        intent.putExtra("pro_skillstr", names.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        proselApi.expertiseList();
    }

    private class ProselApi extends HttpUtil {
        private ProselApi(Context context) {
            super(context);
        }

        private void expertiseList() {
            send(HttpRequest.HttpMethod.GET, "nurse/expertiseList.xhtml");
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // Parses every element into a new list before touching items, so a JSON error leaves
            // the shown list and selection as they were.
            String resultInfo = apiMsg.getResultInfo();
            try {
                JSONArray jsonArray = new JSONArray(resultInfo);

                ArrayList<Prosel> itemsback = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    String o = jsonArray.getString(i);
                    Prosel child = JSON.parseObject(o, Prosel.class);
                    itemsback.add(child);
                }

                items.clear();
                items.addAll(itemsback);

                // Selection always restarts empty; only on the first load does the preselect
                // string mark the positions whose expertise_id equals one of its parts, each item
                // matching at most once.
                checked.clear();
                if (json != null) {

                    if (json.length() > 0) {
                        String[] checkedIds = json.split(",");

                        if (checkedIds.length > 0) {
                            for (int j = 0; j < itemsback.size(); j++) {
                                Prosel prosel = itemsback.get(j);
                                for (String str : checkedIds) {
                                    if (prosel.getExpertise_id().equals(str)) {
                                        checked.add(j);
                                        break;
                                    }
                                }
                            }
                        }

                    }
                    json = null;
                }

                adapter.notifyDataSetChanged();

                // The refresh indicator stays about one second after a successful load.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pull.refreshComplete();
                    }
                }, 1000);

            } catch (JSONException e) {
                e.printStackTrace();
                pull.refreshComplete();
                App.me().toast(apiMsg.getMessage());
            }

        }
    }

    class proadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the holder, so every view property this method changes (text,
         * visibility, checked state, listener) is set again on each call.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            holder h;
            if (view == null) {
                getLayoutInflater();
                view = LayoutInflater.from(RegProselActivity.this.getApplicationContext()).inflate(R.layout.list_reg_pro_item, null);
                h = new holder();
                h.tv = view.findViewById(R.id.book_item_protext);
                h.book_itme_detailed = view.findViewById(R.id.book_itme_detailed);
                h.cb = view.findViewById(R.id.cb);
                h.book_item_picture = view.findViewById(R.id.book_item_picture);
                view.setTag(h);
            } else {
                h = (holder) view.getTag();
            }

            Prosel prosel = items.get(i);
            h.tv.setText(prosel.getExpertise_name());

            h.book_itme_detailed.setVisibility(View.GONE);

            // The old listener, bound to the row's previous position, is removed before the
            // checked state is restored from the set.
            h.cb.setOnClickListener(null);
            h.book_item_picture.setVisibility(View.GONE);
            if (checked.contains(i)) {
                h.cb.setChecked(true);
            } else {
                h.cb.setChecked(false);
            }

            // The new listener captures this call's position i, so a click toggles the item now
            // shown in this row.
            h.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checked.contains(i)) {
                        checked.remove(i);
                    } else {
                        checked.add(i);
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            return view;
        }

        class holder {
            TextView tv, book_itme_detailed;
            CheckBox cb;
            ImageView book_item_picture;
        }
    }


}
