/*
 * Loads the logged-in user's cash recharge records from the "member_cash_in_list" endpoint and
 * lists them, one row per record, through the inner ListAdapter. The datas list is the shared
 * state: the request callback fills it, the adapter and both click handlers read it by row
 * position, and a confirmed delete removes one entry after the server reports success. Work from
 * the network callbacks reaches the ListView through a Handler on the main looper. Tapping a row
 * whose status is "未审" opens WeixinzhifuActivity or ZhifubaozhifuActivity with that record's
 * payaccount.
 */
package com.telnovia.cartercoin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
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

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.share.fragment.bean.ChongZhiJiLuBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ChongzhiXianJinjiluActivity extends BaseActivity {
	private ListView listView;
	/**
	 * A row's position in the ListView is its index in this list, so adapter rows, item clicks and
	 * deletes all address records by the same index.
	 */
	private List<ChongZhiJiLuBean> datas = new ArrayList<ChongZhiJiLuBean>();
	private ListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chongzhijilu);
		
		TextView tv = (TextView) findViewById(R.id.login_main_title_text);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
		tv.setTypeface(tf);
		TextPaint tp =tv.getPaint(); 
	    tp.setFakeBoldText(true); 	
	    
	    listView = (ListView) findViewById(R.id.listview);
	    
	    RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_back);
	    // The adapter is built before initData runs because the load callback later attaches this
	    // same instance to the ListView.
	    adapter = new ListAdapter(getContext());
	    titleBack.setOnClickListener(new TitleBack());
	    initData();
	    setUpView();
	}
	
	private void setUpView() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Rows with any other status do nothing when tapped.
				if(datas.get(position).getStatus().equals("未审")){
					// Any pay mode other than "微信", an empty one included, leads to
					// ZhifubaozhifuActivity.
					if(datas.get(position).getPaymode().equals("微信")){
						Intent intent = new Intent(ChongzhiXianJinjiluActivity.this, WeixinzhifuActivity.class);
						intent.putExtra("payaccount", datas.get(position).getPayaccount());
						startActivity(intent);
					}else{
						Intent intent = new Intent(ChongzhiXianJinjiluActivity.this, ZhifubaozhifuActivity.class);
						intent.putExtra("payaccount", datas.get(position).getPayaccount());
						startActivity(intent);
					}
				}
			}
		});
		
	}
	@Override
	public void initData() {
		// The progress HUD shown here is cancelled on each path of both callbacks below.
		mZProgressHUD.show();
		Map<String, String> par = new HashMap<String, String>();
		// The server picks the records by the logged-in user's id.
		par.put("id", LoginUser.getInstantiation(getApplicationContext()).getLoginUser().getUserId());
		HttpConnect.post(this, "member_cash_in_list", par, new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				JSONObject data =JSONObject.fromObject(response.body().string());
				// Only a status of exactly "success" counts; any other value falls through to the
				// no-records toast.
				if(data.get("status").equals("success")){
					JSONArray dataJson = data.getJSONArray("data");
					if(dataJson != null){
						for (int i = 0; i < dataJson.size(); i++) {
							ChongZhiJiLuBean chongzhijulu = new ChongZhiJiLuBean();
							chongzhijulu.setCreatedate(dataJson.getJSONObject(i).getString("createdate"));
							// The amount shown in the row comes from the "qty" key and is stored
							// in the bean's totalpay field.
							chongzhijulu.setTotalpay(dataJson.getJSONObject(i).getString("qty"));
							chongzhijulu.setPaymode(dataJson.getJSONObject(i).getString("paymode"));
							chongzhijulu.setStatus(dataJson.getJSONObject(i).getString("status"));
							chongzhijulu.setId(dataJson.getJSONObject(i).getString("id"));
							chongzhijulu.setPayaccount(dataJson.getJSONObject(i).getString("payaccount"));
							// Records are appended in the server's order; nothing here clears
							// datas first.
							datas.add(chongzhijulu);
						}
						// The ListView is touched only inside handleMessage, which runs on the
						// main looper rather than on the thread that delivered the response.
						Handler mHand = new Handler(getContext().getMainLooper()){
							@Override
							public void handleMessage(Message msg) {
								// The adapter is attached after the loop, so the list first
								// appears with every parsed record already in datas.
								listView.setAdapter(adapter);
							}
						};
						mHand.sendEmptyMessage(0);
					}
					
				}else{
					sToast("您还没有充值记录");
				}
				mZProgressHUD.cancel();
			}
			
			@Override
			public void onFailure(Request request, IOException exception) {
				mZProgressHUD.cancel();
				sToast("链接超时！");
			}
		});
		
	}
	
	

	/**
	 * 删除充值记录
	 */
	private void deleteChongZhiJiLu(final int poi) {
		mZProgressHUD.show();
		Map<String, String> par = new HashMap<String, String>();
		// The server deletes by the record id, not by row position.
		par.put("id", datas.get(poi).getId());
		
		HttpConnect.post(this, "member_cash_in_delete", par, new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				JSONObject data =JSONObject.fromObject(response.body().string());
				
				if(data.get("status").equals("success")){
					Handler mHand = new Handler(getContext().getMainLooper()){
						@Override
						public void handleMessage(Message msg) {
							sToast("删除成功");
							// Removing index poi shifts each later row up by one;
							// notifyDataSetChanged then redraws them with their new positions and
							// colours.
							datas.remove(poi);
							adapter.notifyDataSetChanged();
						}
					};
					mHand.sendEmptyMessage(0);
				}else{
					sToast("删除失败");
				}
				mZProgressHUD.cancel();
			}
			
			@Override
			public void onFailure(Request request, IOException exception) {
				mZProgressHUD.cancel();
				sToast("链接超时！");
			}
		});
	}
	
	// 返回上一页
	class TitleBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when no recycled view is passed in; otherwise the
			// ViewHolder kept in its tag is reused.
			if (convertView == null) {
				LinearLayout linearLayout = (LinearLayout) mInflater.inflate(
						R.layout.item_chongzhijilu, null);

				holder = new ViewHolder();
				
				// Children are taken by index, so item_chongzhijilu must keep these five TextViews
				// first and in this order.
				holder.jine = (TextView) linearLayout.getChildAt(0);//充值金额
				holder.time = (TextView) linearLayout.getChildAt(1);//充值时间
				holder.mode = (TextView) linearLayout.getChildAt(2);//充值方式
				holder.state = (TextView) linearLayout.getChildAt(3);//充值状态
				holder.caozuo = (TextView) linearLayout.getChildAt(4);//操作
				
				linearLayout.setTag(holder);
				convertView = linearLayout;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.jine.setText(datas.get(position).getTotalpay());
			holder.time.setText(datas.get(position).getCreatedate());
			holder.mode.setText(datas.get(position).getPaymode());
			holder.state.setText(datas.get(position).getStatus());
			// The action text appears only for "未审" records; a fresh click listener is set on each
			// bind so it holds this row's current position.
			if("未审".equals(datas.get(position).getStatus())){
				holder.caozuo.setVisibility(View.VISIBLE);
				holder.caozuo.setText("取消");
				holder.caozuo.setTag(position);
				holder.caozuo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ChongzhiXianJinjiluActivity.this)
						.setTitle("提示")
						.setMessage("确定要删除该条记录吗")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletion starts only after the user confirms in the dialog.
								deleteChongZhiJiLu(position);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.create()
						.show();
					}
				});
			}else{
				// INVISIBLE rather than GONE keeps the action column's width, so rows stay
				// aligned.
				holder.caozuo.setVisibility(View.INVISIBLE);
			}
			// Rows alternate by position: rows 0 and 2 get #C9C9CA, rows 1 and 3 get #EEEFEF.
			String color = position % 2 == 0 ? "#C9C9CA" : "#EEEFEF";
			convertView.setBackgroundColor(Color.parseColor(color));
			return convertView;
		}
	}
	/**
	 * Caches the five row TextViews so getView skips the child lookups on recycled views.
	 */
	public final class ViewHolder {
		public TextView mode;// 充值方式
		public TextView jine;// 充值金额
		public TextView time;// 充值时间
		public TextView state;//充值状态
		public TextView caozuo;//操作
	}
}
