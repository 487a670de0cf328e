/*
 * Backs a list view of nurse orders: rows are inflated or reused in getView and filled from each
 * NurseOrder. The accept button's label, visibility and enabled state, the status label and the
 * highlighted chosen-time block depend on three things: the order status code, the logged-in
 * user's type, and the state string last passed to addAll. The list is filled only through clear,
 * add and addAll. Each accept button carries its order as a tag, and onClick hands that order to
 * the registered OnAcceptClickListener.
 */
package com.yj.nurse.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.NurseOrder;
import com.yj.nurse.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NurseOrderListAdapter extends BaseAdapter implements View.OnClickListener {
	private final Context context;
	private final List<NurseOrder> list;
	

	private OnAcceptClickListener listener;
	/**
	 * A null state, which is the default and can also be passed to addAll, renders every order not
	 * in status "0001" as already taken, with its row and button disabled.
	 */
	private String state=null;
	
	/**
	 * Read once in the constructor, so a login change made later is not reflected in rows built by
	 * this adapter.
	 */
	User user;
	public NurseOrderListAdapter(final Context context) {
		this.context = context;
		this.list = new ArrayList<NurseOrder>();
		user=App.me().getLoginUser();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public NurseOrder getItem(final int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position serves as the id, so an id follows the slot, not the order, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row keeps the texts and visibilities of its previous order, so each branch
		// below sets the optional parts again.
		if (view == null) {
			view = View.inflate(this.context, R.layout.list_nurse_order_item, null);
		}
		final NurseOrder item = this.getItem(position);
		final TextView orderNumber = view.findViewById(R.id.orderNumber);
		final TextView startTime = view.findViewById(R.id.startTime);
		final TextView orderStatus = view.findViewById(R.id.orderStatus);
		final TextView patientName = view.findViewById(R.id.patientName);
		final TextView bookTime = view.findViewById(R.id.bookTime);
		final TextView accept=view.findViewById(R.id.accept);
		final ImageView img=view.findViewById(R.id.img);
		final LinearLayout selectnur=view.findViewById(R.id.selectnur);
		final TextView selectTime=view.findViewById(R.id.selectTime);
		orderNumber.setText(item.getOrder_number());
		 
		startTime.setText(item.getStartTime());
		// Example: with a null state, an order in status "0002" shows the taken label; with any
		// non-null state it shows getOrderStatusText().
		if(state==null&&!item.getOrder_status().equals("0001")){
			orderStatus.setText("已被抢");
		}else{
			orderStatus.setText(item.getOrderStatusText());
		}
		patientName.setText(item.getPatient_name());
		bookTime.setTextColor(context.getResources().getColor(R.color.Black));
		bookTime.setTextSize(14);
		if(item.getOrder_time()!=null){
			try{
				// Example: "0003" parses to 3 and enables the chosen-time block. A non-numeric
				// status throws, and the catch shows the same booking text but hides the block.
				int status=Integer.parseInt(item.getOrder_status());
				   bookTime.setText(String.format("%s %s %s", item.getBook_date(),item.getBookTimeText(),item.getOrder_time()));
				if(status==3){
					// Joins the book date and order time for App's formatter; a null result hides
					// the block instead of showing empty text.
					String time=App.me().getFormatedDateTime(String.format("%s %s",item.getBook_date(), item.getOrder_time()));
					if(time!=null){
						selectTime.setText(time);
						selectTime.setTextColor(context.getResources().getColor(R.color.reg));
						selectTime.setTextSize(18);
						selectnur.setVisibility(View.VISIBLE);
					}else {
						selectnur.setVisibility(View.GONE);
					}
					
				}else {
					selectnur.setVisibility(View.GONE);
				}
			}catch(Exception e){
				bookTime.setText(String.format("%s %s %s", item.getBook_date(),item.getBookTimeText(),item.getOrder_time()));
				selectnur.setVisibility(View.GONE);
			}
				
		}else{
			bookTime.setText(String.format("%s %s", item.getBook_date(),item.getBookTimeText()));
			selectnur.setVisibility(View.GONE);
		}
				
	
		// The tag lets the single shared onClick recover which row's order was pressed.
		accept.setTag(item);
		accept.setOnClickListener(this);
		// For "0001" orders, user types 1 and 2 override the status label set above; other types
		// keep it.
		if(user!=null){
			if(user.getType()==1){
				if(item.getOrder_status().equals("0001")){
					orderStatus.setText("请选择护士");
				}
			}else if(user.getType()==2){
				if(item.getOrder_status().equals("0001")){
					orderStatus.setText("等待抢单");
				}
			}
		}
		 // Only a "0001" order seen by a type 2 user gets a visible grab button.
		 if(item.getOrder_status().equals("0001")){
			 if(user!=null&&user.getType()==2){
				 accept.setText("抢单");
				 accept.setVisibility(View.VISIBLE);
			 }else{
				 accept.setVisibility(View.GONE);
			 }
			 view.setEnabled(true);
			 accept.setEnabled(true);
			 img.setVisibility(View.GONE);
			
		 }else{
			 // For "0002" the button is made visible. The state check below then decides: a null
			 // state forces it visible and disabled, while a non-null state keeps this visibility
			 // and labels it as accept.
			 if(item.getOrder_status().equals("0002")){
				 accept.setVisibility(View.VISIBLE);
			 }else{
				 accept.setVisibility(View.GONE);
			 }
			 if(state==null){
				 accept.setText("已被抢");
				 accept.setVisibility(View.VISIBLE);
				 accept.setEnabled(false);
				 view.setEnabled(false);
				 img.setVisibility(View.GONE);
			 }else{
				 accept.setText("接受订单");
				 accept.setEnabled(true);
				 view.setEnabled(true);
				 img.setVisibility(View.VISIBLE);
			 }
			
		 }
		  
		return view;

	}

	/**
	 * Leaves the stored state untouched; only addAll replaces it.
	 */
	public void clear() {
		this.list.clear();
	}

	/**
	 * The new state applies to every row on the next redraw, including rows added earlier.
	 */
	public boolean addAll(final Collection<? extends NurseOrder> collection, String state) {
		this.state=state;
		return this.list.addAll(collection);
	}

	public boolean add(final NurseOrder object) {
		return this.list.add(object);
	}
	
	
	public interface OnAcceptClickListener {
		void onAcceptClick(View v, NurseOrder order);
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while no listener is registered.
		if (listener != null) {
			listener.onAcceptClick(v, (NurseOrder) v.getTag());
		}
	}
	
	public void setOnAcceptClickListener(OnAcceptClickListener listener) {
		this.listener = listener;
	}
}
