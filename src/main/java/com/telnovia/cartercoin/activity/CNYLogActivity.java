/*
 * Shows a paged, pull-to-refresh list of wallet log entries for the logged-in user, in one of two
 * kinds chosen by the "type" intent extra ("CNY" or "CTC"). init picks the title and request code
 * from type and asks the server for the current page. The OkHttp callback parses the JSON into
 * StreamLog objects and posts them to the handler, which appends them to the shared list and
 * refreshes the adapter. onRefresh clears the list and resets page to 1 before fetching, while
 * onLoadMore advances page first and the handler's 273 branch rolls that back.
 */
package com.telnovia.cartercoin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.share.adapter.MyAdapter;
import com.telnovia.cartercoin.share.fragment.bean.StreamLog;
import com.telnovia.cartercoin.view.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CNYLogActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * 1-based page number sent as the "page" parameter; it only changes in onRefresh, onLoadMore
     * and the handler's 273 branch.
     */
    private int page = 1;
    /**
     * Holds every page loaded since the last refresh, in arrival order; the adapter is given this
     * same list each time it changes.
     */
    private ArrayList<StreamLog> list = null;
    private XListView listView;
    /**
     * Must not be null, since init calls type.equals; a value other than "CNY" or "CTC" sets no
     * title and sends no request.
     */
    private String type;
    private MyAdapter adapter;
    private TextView tv;
    /**
     * Network callbacks run off the main thread, so results come back here and the list and
     * adapter only change on the main thread. 0 carries a page in msg.obj. 273 means no data or a
     * failure: the page is asked for again next time, and the spinners stop.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                list.addAll((ArrayList<StreamLog>) msg.obj);
                adapter.ChangeAdapter(list);
                onLoad();
            } else if (msg.what == 273) {
                // Only pages above 1 are rolled back, so a failed first load or refresh leaves
                // page at 1; e.g. load-more moves 3 to 4, the request fails, and page returns to 3
                // so the next pull asks for page 4 again.
                if (page > 1) {
                    page--;
                }
                onLoad();
            }

        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cny_log);
        list = new ArrayList<StreamLog>();
        tv = (TextView) findViewById(R.id.login_main_title_text);
        listView = (XListView) findViewById(R.id.listview);
        RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new TitleBack());

        type = getIntent().getStringExtra("type");
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // The first request starts before the adapter exists; the handler runs its messages on the
        // main thread only after onCreate returns, so adapter is set by the time a page is
        // delivered.
        init();
        adapter = new MyAdapter(getContext());
        adapter.ChangeAdapter(list);
        listView.setAdapter(adapter);

    }

    @Override
    public void initData() {

    }

    private void init() {
        if (type.equals("CNY")) {
            tv.setText("人民币流水记录");
            getDate("member_wallet_cash_log", page + "");
        } else if (type.equals("CTC")) {
            tv.setText("卡特币流水记录");
            getDate("member_wallet_ctc_log", page + "");
        }
    }

    /*
     * 
     * 获取数据
     */

    private void getDate(String code, String page) {
        Map<String, String> par = new HashMap<String, String>();
        // Each request carries the user id from LoginUser and the page as a string.
        par.put("id", LoginUser.getInstantiation(getApplicationContext())
                .getLoginUser().getUserId());
        par.put("page", page);
        HttpConnect.post(this, code, par, new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response arg0) throws IOException {
                // Runs on the OkHttp worker thread, so it only parses and posts; list and views
                // are left to the handler.
                JSONObject data = JSONObject.fromObject(arg0.body().string());
                // Any status other than "success" is treated like an empty result: a toast, then
                // 273.
                if ((data.get("status")).equals("success")) {
                    JSONArray dataJson = data.getJSONArray("data");
                    ArrayList<StreamLog> pageLogs = new ArrayList<StreamLog>();
                    // Each entry's money, createdate and remark become the StreamLog's price, time
                    // and remark.
                    for (int i = 0; i < dataJson.size(); i++) {
                        StreamLog log = new StreamLog();
                        log.setPrice(dataJson.getJSONObject(i).getString(
                                "money"));
                        log.setTime(dataJson.getJSONObject(i).getString(
                                "createdate"));
                        log.setBeiZhu(dataJson.getJSONObject(i)
                                .getString("remark"));
                        pageLogs.add(log);
                    }
                    handler.obtainMessage(0, pageLogs).sendToTarget();
                } else {
                    sToast("暂无数据");
                    handler.sendEmptyMessage(273);
                }
            }

            @Override
            public void onFailure(Request arg0, IOException arg1) {
                sToast("链接超时！");
                handler.sendEmptyMessage(273);
            }
        });
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // The list empties here, but the adapter is only handed the new contents when a response
        // reaches the handler.
        list.clear();
        page = 1;
        init();
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request so init sends the next page; e.g. after pages 1 and 2 are
        // shown, this asks for 3.
        page = page + 1;
        init();
    }

    // 返回
    class TitleBack implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }
}
