/*
 * Shows a logged-in member's earnings screen: a list header with totals and a list of downline
 * entries, each filled from its own HTTP post. onCreateView inflates the layout only once and
 * keeps it in earnView; init binds the six header TextViews and wires pull-to-refresh, and
 * initData starts both requests. The response callbacks never touch widgets directly; each hands
 * its result to a Handler on the main looper. onEarn ends the list's refresh state after both
 * success and failure.
 */
package com.telnovia.cartercoin.share.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.fragment.base.BaseFragment;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.share.adapter.MyEarningsFragmentAdapter;
import com.telnovia.cartercoin.share.fragment.bean.EarningData;
import com.telnovia.cartercoin.share.fragment.bean.EarningHeaderData;
import com.telnovia.cartercoin.view.AutoListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MyEarningsFragment extends BaseFragment {
	private View earnView;
	private AutoListView lv;
	private TextView tv1, tv2, tv3, tv4, tv5, tv6;
	private MyEarningsFragmentAdapter adapter;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflating only when earnView is null keeps one view across repeated onCreateView calls,
		// so init and initData run once per fragment instance and later reloads come from
		// pull-to-refresh.
		if (earnView == null) {
			earnView = inflater.inflate(R.layout.fragment_myearnings,
					container, false);
			lv = (AutoListView) earnView.findViewById(R.id.lv_myearn);
			// The header is added here, before onEarn first calls lv.setAdapter; the final false
			// makes the header row not selectable.
			lv.addHeaderView(LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_myearnings_item_header, null),null,false);
			init();
			initData();
		}
		return earnView;
	}

	private void init() {
		tv1 = (TextView) earnView.findViewById(R.id.header_text_1);
		tv2 = (TextView) earnView.findViewById(R.id.header_text_2);
		tv3 = (TextView) earnView.findViewById(R.id.header_text_3);
		tv4 = (TextView) earnView.findViewById(R.id.header_text_4);
		tv5 = (TextView) earnView.findViewById(R.id.header_text_5);
		tv6 = (TextView) earnView.findViewById(R.id.header_text_6);
		lv.setonRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// doInBackground does no work; the task's only effect is calling initData from
				// onPostExecute, which starts both requests again.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						initData();
					}
				}.execute(null, null, null);
			}
		});
	}
/**
 * 刷新头部数据
 * @param earningHeaderData 头部显示的数据
 */
	private void infoText1(EarningHeaderData earningHeaderData) {
		// Values are shown as received, with a unit suffix appended, so a missing counter that
		// inText defaulted to "0" appears as "0位".
		tv1.setText(earningHeaderData.getBonusTotalReal() + "元");
		tv2.setText(earningHeaderData.getTotalNetPoint() + "位");
		tv3.setText(earningHeaderData.getTotalNetPoint1() + "位");
		tv4.setText(earningHeaderData.getTotalNetPoint2() + "位");
		tv5.setText(earningHeaderData.getTotalNetPoint3() + "位");
		tv6.setText(earningHeaderData.getPower()+"M");
	}

	/**
	 * Posts the user id to member_income_info and turns each element of the data array into an
	 * EarningHeaderData. Each element sends its own header update, and the updates run in order,
	 * so with two elements the second one ends up on screen.
	 */
	private void inText() {
		Map<String, String> par1 = new HashMap<String, String>();
		par1.put("id", LoginUser.getInstantiation(
				getActivity().getApplicationContext()).getLoginUser().getUserId()
				);
		HttpConnect.post(this, "member_income_info", par1, new Callback() {

					@Override
					public void onResponse(Response response) throws IOException {
						JSONObject object = JSONObject.fromObject(response
								.body().string());
						// Any status other than "success" shows the server's msg as a toast and
						// leaves the header unchanged.
						if (object.get("status").equals("success")) {
							JSONArray array = object.getJSONArray("data");
							for (int i = 0; i < array.size(); i++) {
								JSONObject object2 = array.getJSONObject(i);
								final EarningHeaderData earningHeaderData = new EarningHeaderData();
								// The four counters and BonusTotalReal fall back to "0" when
								// absent, so the header never shows "null".
								if (object2.containsKey("BonusTotalReal"))
									earningHeaderData
											.setBonusTotalReal(object2
													.getString("BonusTotalReal"));
								else
									earningHeaderData.setBonusTotalReal("0");
								if (object2.containsKey("TotalNetPoint"))
									earningHeaderData.setTotalNetPoint(object2
											.getString("TotalNetPoint"));
								else
									earningHeaderData.setTotalNetPoint("0");
								if (object2.containsKey("TotalNetPoint1"))
									earningHeaderData.setTotalNetPoint1(object2
											.getString("TotalNetPoint1"));
								else
									earningHeaderData.setTotalNetPoint1("0");
								if (object2.containsKey("TotalNetPoint2"))
									earningHeaderData.setTotalNetPoint2(object2
											.getString("TotalNetPoint2"));
								else
									earningHeaderData.setTotalNetPoint2("0");
								if (object2.containsKey("TotalNetPoint3"))
									earningHeaderData.setTotalNetPoint3(object2
											.getString("TotalNetPoint3"));
								else
									earningHeaderData.setTotalNetPoint3("0");
								// power is read without a containsKey check, unlike the fields
								// above.
								earningHeaderData.setPower(object2.getString("power"));
								// A new Handler on the main looper per element runs infoText1 on
								// the UI thread with that element's final object.
								Handler dataHandler = new Handler(getContext()
										.getMainLooper()) {
									@Override
									public void handleMessage(
											Message msg) {
										infoText1(earningHeaderData);
									}
								};
								dataHandler.sendEmptyMessage(0);
							}

						} else {
							sToast(object.getString("msg"));
						}
					}

					@Override
					public void onFailure(Request request, IOException e) {
						/* 网络超时 */
						sToast("链接超时！");
					}
				});
	}
/**
 * Listview数据
 */
	public void onEarn() {
		// Posts the user id to member_downline_list and builds a new list on each call, so a
		// refresh replaces the previous rows rather than appending to them.
		Map<String, String> par = new HashMap<String, String>();
		par.put("id", LoginUser.getInstantiation(
				getActivity().getApplicationContext()).getLoginUser().getUserId()
				);
		final List<EarningData> earningDatas = new ArrayList<EarningData>();
		HttpConnect.post(this, "member_downline_list", par, new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				JSONObject object = JSONObject.fromObject(response.body()
						.string());
				// When status is not "success" no toast is shown; the list stays empty and the
				// handler below still installs it, clearing the rows.
				if (object.get("status").equals("success")) {
					JSONArray array = object.getJSONArray("data");
					for (int i = 0; i < array.size(); i++) {
						JSONObject object2 = array.getJSONObject(i);
						EarningData earningData = new EarningData();
						// The response keys pic, joindate and Bonus are stored as imgUrl, date and
						// num.
						earningData.setId(object2.getString("id"));
						earningData.setImgUrl(object2.getString("pic"));
						earningData.setName(object2.getString("name"));
						earningData.setDate(object2.getString("joindate"));
						earningData.setLevel(object2.getString("level"));
						earningData.setNum(object2.getString("Bonus"));
						earningDatas.add(earningData);

					}
				}
				// 更新Listview控件
				Handler dataHandler = new Handler(getContext().getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						// The first response creates the adapter and attaches it; later ones swap
						// in the new list and notify the adapter.
						if (adapter == null) {
							adapter = new MyEarningsFragmentAdapter(
									getContext(), earningDatas);
							lv.setAdapter(adapter);
						} else {
							adapter.setList(earningDatas);
							adapterChanged();
						}
						lv.onRefreshComplete();
					}
				};
				dataHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(Request request, IOException e) {
				sToast("链接超时！");
				Handler dataHandler = new Handler(
						getContext().getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						lv.onRefreshComplete();
					}
				};
				dataHandler.sendEmptyMessage(0);
			}
		});
	}

	/** 通知数据源改变 */
	private void adapterChanged() {
		// Guards against being called before onEarn has created the adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initData() {
		// Nothing is requested unless LoginUser reports a login. When it does, both requests start
		// back to back and each updates its own part of the screen, in no fixed order.
		if (LoginUser.getInstantiation(getActivity().getApplicationContext()).isLogin()) {
			inText();
			onEarn();
		}
	}

}
