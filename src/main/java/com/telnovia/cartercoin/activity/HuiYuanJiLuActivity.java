/*
 * Lists the logged-in user's upgrade records from member_upgrade_list and lets pending ones be
 * paid or cancelled. getData fills the shared datas list on the network callback, then attaches
 * ListAdapter on the main looper, so the list stays empty until the response arrives. ListAdapter
 * reads datas directly. Rows whose status is "待审" show a cancel label that, after a confirm
 * dialog, calls deleteHuiYuanJiLu. That method removes the row from datas on the main looper once
 * the server reports success. Tapping a pending row opens a payment screen chosen by its paymode.
 */
package com.telnovia.cartercoin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.share.fragment.bean.HuiYuanJiLuBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class HuiYuanJiLuActivity extends BaseActivity{

	private ListView listView;
	/**
	 * Created in initData before any data arrives, and attached to listView only after getData's
	 * response has been loaded.
	 */
	private ListAdapter adapter;
	/**
	 * Shared by the adapter, the item click handler and deletion; indexes into it are list
	 * positions.
	 */
	private List<HuiYuanJiLuBean> datas = new ArrayList<HuiYuanJiLuBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_huiyuanjilu);

		listView = (ListView) findViewById(R.id.listview);
		RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_back);
		titleBack.setOnClickListener(new TitleBack());
		initData();
		setUpView();
	}
	
	 private void setUpView() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose paymode is "微信" open WeixinzhifuActivity and any other paymode opens
				// ZhifubaozhifuActivity; both receive the row's payaccount.
				if(datas.get(position).getAtatus().equals("待审")){ //只有待审的时候才跳转到充值页面
					if(datas.get(position).getPaymode().equals("微信")){
						Intent intent = new Intent(HuiYuanJiLuActivity.this, WeixinzhifuActivity.class);
						intent.putExtra("payaccount", datas.get(position).getPayaccount());
						startActivity(intent);
					}else{
						Intent intent = new Intent(HuiYuanJiLuActivity.this, ZhifubaozhifuActivity.class);
						intent.putExtra("payaccount", datas.get(position).getPayaccount());
						startActivity(intent);
					}
					
				}
			}
		});	
			
	}
	 
	/**
	 * 获取数据
	 */
	@Override
	public void initData() {
		adapter = new ListAdapter(getContext());
		mZProgressHUD.show();
		getData();
	}
	
	/**
	 * 根据列表位置删除相应的数据 
	 * @param position
	 */
	private void deleteHuiYuanJiLu(final int position){
		mZProgressHUD.show();
		Map<String, String> par = new HashMap<String, String>();
		// The server gets the record's id; position is used only to remove the local row
		// afterwards.
		par.put("id", datas.get(position).getId());
		
		HttpConnect.post(HuiYuanJiLuActivity.this, "member_upgrade_delete", par, new com.squareup.okhttp.Callback() {
			
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				mZProgressHUD.cancel();
				sToast("链接超时！");
			}

			@Override
			public void onResponse(Response arg0) throws IOException { 
				final JSONObject data = JSONObject.fromObject(arg0.body().string());
				
				if(data.get("status").equals("success")){ //删除成功
				
					new Handler(getContext().getMainLooper()){

						@Override
						public void handleMessage(Message msg) {
								// Runs on the main looper so that the list change and
								// notifyDataSetChanged both happen on the UI thread. getView then
								// rebinds each row with its new position.
								datas.remove(position);
								adapter.notifyDataSetChanged();	//刷新数据					
						}
						
					}.sendEmptyMessage(0);
					

				}
				else{
					sToast("删除失败");
				}
				mZProgressHUD.cancel();
			}				
		});
		
	}
	
	/**
	 * 获取数据并装载数据
	 */
	private void getData() {
		Map<String, String> par = new HashMap<String, String>();
		par.put("id", LoginUser.getInstantiation(getApplicationContext()).getLoginUser().getUserId());
		
		HttpConnect.post(HuiYuanJiLuActivity.this, "member_upgrade_list", par, new com.squareup.okhttp.Callback() {
			
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				mZProgressHUD.cancel();
				sToast("链接超时！");
			}

			@Override
			public void onResponse(Response arg0) throws IOException { 
				JSONObject data = JSONObject.fromObject(arg0.body().string());
				if(data.get("status").equals("success")){ 
					
					// Each element is read with getString for status, id, newtype, oldtype,
					// paymode, createdate and payaccount.
					JSONArray dataJson = data.getJSONArray("data");
					if(dataJson != null){
						for(int i=0;i<dataJson.size();i++){  //装入数据
							HuiYuanJiLuBean huiYuanJiLuBean = new HuiYuanJiLuBean();
							huiYuanJiLuBean.setAtatus(dataJson.getJSONObject(i).getString("status"));
							huiYuanJiLuBean.setId(dataJson.getJSONObject(i).getString("id"));
							huiYuanJiLuBean.setNewtype(dataJson.getJSONObject(i).getString("newtype"));
							huiYuanJiLuBean.setOldtype(dataJson.getJSONObject(i).getString("oldtype"));
							huiYuanJiLuBean.setPaymode(dataJson.getJSONObject(i).getString("paymode"));
							huiYuanJiLuBean.setCreatedate(dataJson.getJSONObject(i).getString("createdate"));
							huiYuanJiLuBean.setPayaccount(dataJson.getJSONObject(i).getString("payaccount"));
							datas.add(huiYuanJiLuBean);
						}
						// The adapter is set only after datas is filled, and on the UI thread.
						new Handler(getContext().getMainLooper()){

							@Override
							public void handleMessage(Message msg) {
								
								listView.setAdapter(adapter);
								
							}
							
						}.sendEmptyMessage(0);
						
					}
						
				}
				else{
					// Any status other than "success" shows this no-records message.
					sToast("您还没有开通充值记录");
				}
				mZProgressHUD.cancel();
			}				
		});
	}
	/**
	 * Caches a row's five TextViews, filled by child index in getView: jine shows oldtype, time
	 * newtype, mode createdate, state the status, and look the cancel label.
	 */
	public final class ViewHolder {
		public TextView jine;      // 旧类型
		public TextView time ;   // 新类型
		public TextView mode ;  // 创建时间
		public TextView state ; //状态
		public TextView look ; // 取消
	}
	
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// Children are taken by index 0 to 4, so item_huiyuanjilu must keep that child
				// order under a LinearLayout root.
				LinearLayout lin = (LinearLayout) mInflater.inflate(R.layout.item_huiyuanjilu, null);
				holder = new ViewHolder();
				holder.jine = (TextView) lin.getChildAt(0);	 //旧类型
				holder.time = (TextView) lin.getChildAt(1);    //新类型
				holder.mode = (TextView) lin.getChildAt(2);   //交易时间
				holder.state = (TextView) lin.getChildAt(3); //状态
				holder.look = (TextView) lin.getChildAt(4);   //取消
				lin.setTag(holder);
				convertView = lin;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.jine.setText(datas.get(position).getOldtype());
			holder.time.setText(datas.get(position).getNewtype());
			holder.mode.setText(datas.get(position).getCreatedate());
			holder.state.setText(datas.get(position).getAtatus());
			
			// Both branches reset a recycled view: pending rows get a fresh listener bound to this
			// position, and other rows hide look so an old cancel label does not carry over.
			if("待审".equals(datas.get(position).getAtatus())){ //如果状态为待审状态，则显示取消
				holder.look.setVisibility(View.VISIBLE);
				holder.look.setText("取消");
				holder.look.setTag(position);	//设置位置标志
				holder.look.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(HuiYuanJiLuActivity.this)
						.setTitle("提示")
						.setMessage("确定要删除该条记录吗")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteHuiYuanJiLu(position);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create().show();
					}
				});
			}else{
				holder.look.setVisibility(View.INVISIBLE);
			}

			// Stripes rows by position: even positions such as 0 and 2 get #C9C9CA, and odd
			// positions get #EEEFEF.
			convertView.setBackgroundColor(Color.parseColor((position % 2 == 0) ? "#C9C9CA" : "#EEEFEF"));
			return convertView;
		}
	}
	/**
	 * Closes the screen when the title bar's back area is tapped.
	 */
	class TitleBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
