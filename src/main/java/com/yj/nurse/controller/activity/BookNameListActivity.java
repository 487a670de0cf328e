/*
 * Lists the logged-in user's patients, fetched from custom/patientList.xhtml, and sends the chosen
 * one onward. onCreate reads the booking extras, creates the two HttpUtil subclasses and requests
 * the list. NameListApi.onSuccess rebuilds items and patientNames and records the patient flagged
 * as default in App. When type is 0, a tap opens BookMakeActivity for a result, and the returned
 * order is handed back to this screen's caller; any other type opens BookorderActivity with the
 * patient's details. A long press asks for confirmation, then posts custom/deletePatient.xhtml,
 * and DelPhotoApi updates App's default patient and count before reloading.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.NameList;
import com.yj.nurse.model.Patient;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookNameListActivity extends Activity implements View.OnClickListener ,PtrHandler{

    public static final String REQUEST_JSON = "json";
    public static final int    REQUEST_CODE = 844;
    private String          expertise_id;
    private String expertisename;
    private ImageView back;
    private PullToRefreshLayout pull;
    private ListView            list;
    private Button              save;
    private proadapter          adapter;
    private ArrayList<NameList> items;
    /**
     * A scratch field that getView overwrites with the row it is drawing; it holds no selection.
     */
    private NameList            nameList;
    private TextView            agreement;
    private NameListApi         nameListApi;
    private String json;
    /**
     * Rebuilt on each successful load. It stays null until the first load succeeds, so save called
     * before then puts a null extra.
     */
    private ArrayList<String>   patientNames;
    private String[]            name;
    private String              pro_skillstr;
    /**
     * Read from the intent in readExtras. A missing extra gives 0, which is the booking flow.
     */
    private int                 type =0;

    /**
     * Used only to end the refresh indicator one second after onRefreshBegin.
     */
    private Handler handler = new Handler();
    private DelPhotoApi delphoto;
    private void assignViews() {
        back = findViewById(R.id.back);
        pull = findViewById(R.id.pull);
        list = findViewById(R.id.list);
        save = findViewById(R.id.save);
        agreement = findViewById(R.id.agreement);
    }

    private void initViews() {
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        agreement.setOnClickListener(this);
        // Created before the adapter is set, because getCount reads items.size().
        items = new ArrayList<>();
        pull.setPtrHandler(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NameList name = items.get(position);
                // Forwards the booking extras read in readExtras together with the chosen patient. The
                // result comes back under request code 841 in onActivityResult.
                if(type==0){
                    Intent intent = new Intent(BookNameListActivity.this,BookMakeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name",name.getPatient_name());
                    bundle.putString("patient_id",name.getPatient_id());
                    bundle.putString("expertisename",expertisename);
                    bundle.putDouble("money",money);
                    bundle.putString("moneystr",moneystr);
                    bundle.putString("moneyid",moneyid);
                    bundle.putDouble("coupon_money",coupon_money);
                    bundle.putString("coupon_id",coupon_id);
                    bundle.putString("pro_skillstr",pro_skillstr);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,841);
                }else {
                    Intent intent = new Intent(BookNameListActivity.this,BookorderActivity.class);
                    intent.putExtra("book_order_name",name.getPatient_name());
                    intent.putExtra("book_order_phone",name.getPatient_phone());
                    intent.putExtra("book_order_sex",name.getPatient_sex());
                    intent.putExtra("book_order_age",name.getPatient_age());
                    intent.putExtra("book_order_address",name.getPatient_address());
                    // Latitude and longitude are joined with a comma; for example, 30.5 and 114.3
                    // give "30.5,114.3".
                    intent.putExtra("book_order_latlon",name.getAddress_lat()+","+name.getAddress_lon());
                    intent.putExtra("book_order_info",name.getPatient_description());
                    intent.putExtra("is_default",name.getIs_default());
                    intent.putExtra("patient_id",name.getPatient_id());
                    intent.putExtra("hedical_insurance_name",name.getHedical_insurance_name());
                    intent.putExtra("id_card",name.getId_card());
                    intent.putExtra("nursing_needs",name.getNursing_needs());
                    intent.putExtra("nursing_needids",name.getNursing_needs_ids());
                    // This path sends 1, while save sends 0 together with the list of names
                    // instead of one patient's details.
                    intent.putExtra("book_order_cid",1);

                    startActivity(intent);
                }
            }
        });
        list.setAdapter(adapter = new proadapter());
        pull.post(new Runnable() {
            @Override
            public void run() {
                pull.autoRefresh();
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the row for DelPhotoApi.onSuccess and asks whether to delete it.
                // Returning true consumes the press, so no click follows.
                poi=position;
                del(items.get(position));
                return true;
            }
        });
    }
    /**
     * -1 until the first long press. After that it holds the index of the last long-pressed row,
     * which DelPhotoApi.onSuccess reads and removes from items.
     */
    private  int poi=-1;
    /**
     * Nothing changes on screen when the user confirms; local state is updated only after the
     * server reports success in DelPhotoApi.onSuccess.
     */
    private void del(final NameList nr){
        AlertDialog.Builder  builder = new AlertDialog.Builder(this);
        builder.setTitle("您是否删除被服务人？");
        builder.setMessage("点击删除后，将删除该被服务人所有相关信息（如：订单，护理方案，护理日志）");
        builder.setPositiveButton("删除",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the logged-in user's uuid and the patient id of the row that was pressed.
                delphoto.delapi(App.me().getLoginUser().getUuid(),nr.getPatient_id());
            }
        });
        builder.setNegativeButton("取消",null);
        builder.show();
    }
    //删除
    private class DelPhotoApi extends HttpUtil {
        public DelPhotoApi(Context context) {
            super(context);
        }
        private void delapi(String uuid,String patient_id) {
            send(HttpRequest.HttpMethod.POST, "custom/deletePatient.xhtml", "uuid", uuid,"patient_id",patient_id);
        }
        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                NameList nameList = items.get(poi);
                Patient p = App.me().getDePat();
                if (p != null){
                    // If the removed patient was App's default, the default is replaced by a
                    // Patient with an empty id and name rather than set to null.
                    if (p.getId().equals(nameList.getPatient_id())){
                        Patient p2 = new Patient();
                        p2.setId("");//置为空
                        p2.setName("");//置为空
                        App.me().setDePat(p2);//重设
                    }
                }

                int size = App.me().getPatient_size();
                // App's patient count drops by exactly one for each delete the server confirms.
                App.me().setPatient_size(size - 1);//减一
                items.remove(poi);

                // When rows remain, the first one becomes the default whatever its is_default flag
                // says. For example, deleting A from [A, B, C] makes B the default until the
                // reload below runs and NameListApi.onSuccess may set the patient the server
                // flags.
                if (items.size()>0){
                    NameList nl = items.get(0);
                    Patient patient = new Patient();
                    patient.setId(nl.getPatient_id());// 获取默认
                    patient.setName(nl.getPatient_name());// 获取默认
                    App.me().setDePat(patient);
                }
                adapter.notifyDataSetChanged();
                // Reloads from the server so the list matches the server after the local removal.
                if (pull != null){
                    pull.autoRefresh();
                }
            }else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        assignViews();
        initViews();
        // readExtras must run before any row is tapped, because the click handler uses the fields it
        // fills. nameListApi is created after initViews. The posted autoRefresh only runs after
        // onCreate returns, so it is set by then.
        readExtras();
        // Created here, so it exists before any long press can reach the confirm button.
        delphoto = new DelPhotoApi(this);
        nameListApi = new NameListApi(this);
        // The list can be requested up to three times at startup: here, by the posted autoRefresh
        // and by onStart. Each successful response clears items first, so rows are not duplicated.
        nameListApi.getnameListPic(App.me().getLoginUser().getUuid());
        App.me().setFirst("Name");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                save();
                break;
            case R.id.agreement:
                agreement();
                break;
            case R.id.back:
                finish();
                break;
        }
    }
    private void agreement(){
        startActivity(new Intent(BookNameListActivity.this,BookDescriptionActivity.class));
    }
    @Override
    protected void onStart() {
        // Reloads whenever the screen becomes visible, for example after returning from
        // BookorderActivity. On the first start the null check is passed and the refresh runs as
        // well.
        if(pull!=null){
            pull.autoRefresh();
        }
        super.onStart();
    }

    private String moneystr;
    private String moneyid;
    private String coupon_id;
    private double money;
    private double coupon_money;
    /**
     * A missing key gives 0 for getDouble and getInt and null for getString.
     */
    private void readExtras(){
        Bundle bundle =getIntent().getExtras();
        expertise_id = bundle.getString("expertise_id");
        expertisename =bundle.getString("expertisename");
        pro_skillstr = bundle.getString("pro_skillstr");
        money = bundle.getDouble("money");
        moneystr = bundle.getString("moneystr");
        moneyid = bundle.getString("moneyid");
        coupon_id = bundle.getString("coupon_id");
        coupon_money =bundle.getDouble("coupon_money");
        type = bundle.getInt("type");
    }

    private void save() {
        // Opens BookorderActivity with cid 0 and every loaded patient name, not with a single
        // patient.
        Intent intent = new Intent(BookNameListActivity.this, BookorderActivity.class);
        intent.putExtra("book_order_cid",0);
        intent.putExtra("book_name",patientNames);
        startActivity(intent);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is allowed only when the list content is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        User user = App.me().getLoginUser();
        if(user!=null){
            // The request runs asynchronously. The notifyDataSetChanged below redraws the current
            // items, and the new data is drawn later by NameListApi.onSuccess.
            nameListApi.getnameListPic(App.me().getLoginUser().getUuid());
        }
        adapter.notifyDataSetChanged();
        // The indicator closes after one second, whether or not the server has answered.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull.refreshComplete();
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(null==data){
            return;
        }
        // Only a successful result from BookMakeActivity (request 841) is handled. Its order_id
        // and orderFlag are passed back to this screen's caller, and the screen closes. A null
        // data intent returns before this check.
        if(841 == requestCode&&Activity.RESULT_OK==resultCode){
            String order_id = data.getStringExtra("order_id");
            boolean flag = data.getBooleanExtra("orderFlag",false);
            Intent intent = new Intent();
            intent.putExtra("order_id",order_id);
            intent.putExtra("orderFlag",flag);
            setResult(Activity.RESULT_OK,intent);
            finish();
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder viewHolder = null;
            if (convertView == null) {
                getLayoutInflater();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_book_name_item, null);
                viewHolder = new holder();
                viewHolder.book_item_name = convertView.findViewById(R.id.book_item_name);
                viewHolder.book_item_age = convertView.findViewById(R.id.book_item_age);
                viewHolder.book_item_sex = convertView.findViewById(R.id.book_item_sex);
                viewHolder.book_item_description = convertView.findViewById(R.id.book_item_description);
                viewHolder.book_name_item_depat = convertView.findViewById(R.id.book_name_item_depat);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (holder) convertView.getTag();
            }
            // Rows are bound by index into items, so the order of the rows follows the order of
            // the server's patient_list.
            nameList = items.get(position);
            viewHolder.book_item_name.setText(nameList.getPatient_name());
            viewHolder.book_item_age.setText(nameList.getPatient_age());
            String sexText = nameList.getPatient_sex();
            viewHolder.book_item_description.setText(nameList.getPatient_description());

            // "1" shows the boy icon and "2" the girl icon. Other values and null show no icon.
            viewHolder.book_item_sex.setBackgroundResource(0);
            if (sexText != null) {
                if (sexText.equals("1")) {
                    viewHolder.book_item_sex.setBackgroundResource(R.drawable.iconboy);
                } else if (sexText.equals("2")) {
                    viewHolder.book_item_sex.setBackgroundResource(R.drawable.icongirl);
                }
            }
            // "1" shows the default badge; any other value or none hides it.
            if(!"1".equals(nameList.getIs_default())){
                viewHolder.book_name_item_depat.setVisibility(View.GONE);
            }else {
                viewHolder.book_name_item_depat.setVisibility(View.VISIBLE);

            }


            return convertView;
        }


        class holder {
            TextView  book_item_name;
            TextView  book_item_age;
            ImageView book_item_sex;
            ImageView book_name_item_depat;
            TextView  book_item_description;

        }
    }


    private class NameListApi extends HttpUtil {

        private NameListApi(Context context) {
            super(context);
        }
        private void getnameListPic(String uuid) {
            send(HttpRequest.HttpMethod.POST, "custom/patientList.xhtml","uuid",uuid);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                // items may still be null if a response arrives before initViews has created it;
                // this creates it or else empties it.
                if (items==null){
                    items = new ArrayList<>();
                }else {
                    items.clear();
                }

                try {
                    JSONObject jsonObject = new JSONObject(resultInfo);
                    JSONArray patientList = jsonObject.getJSONArray("patient_list");
                    // An empty server list is reported to App. items and patientNames still end up empty.
                    if (patientList.length()<=0){
                        App.me().clearPatients();
                    }
                    patientNames = new ArrayList<>();
                    for (int i = 0; i < patientList.length(); i++) {
                        String o = patientList.getString(i);
                        // Each array element is read as a JSON string and parsed into a NameList
                        // with fastjson.
                        NameList child = JSON.parseObject(o, NameList.class);
                        patientNames.add(child.getPatient_name());
                        items.add(child);

                        // Each flagged row overwrites App's default, so if several rows carry "1",
                        // the last one in the array wins.
                        if (child.getIs_default()!= null) {
                            if (child.getIs_default().equals("1")){
                                Patient patient = new Patient();
                                patient.setId(child.getPatient_id());// 获取默认
                                patient.setName(child.getPatient_name()); // 获取默认
                                App.me().setDePat(patient);
                            }
                        }
                    }

                } catch (JSONException e) {

                    // On a parse error, rows parsed before the failure stay in items and
                    // notifyDataSetChanged still runs below.
                    e.printStackTrace();

                }
                adapter.notifyDataSetChanged();

            } else {
                App.me().toast(apiMsg.getMessage());
            }



        }
    }


}
