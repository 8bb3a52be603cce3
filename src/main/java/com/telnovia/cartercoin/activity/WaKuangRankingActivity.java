/*
 * Loads the mining ranking once when the screen opens and shows it in a ListView. The request goes
 * through HttpConnect with no parameters; the JSON array from a successful response is turned into
 * an adapter by RankingFragment's builder. Because OkHttp callbacks run off the UI thread, the
 * adapter is set from a Handler on the main looper.
 */
package com.telnovia.cartercoin.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.share.fragment.RankingFragment;

import java.io.IOException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 挖矿排行榜：member_mine_ranking 按挖到的CTC从高到低返回会员，列表显示排名、昵称、挖矿数量。
 */
public class WaKuangRankingActivity extends BaseActivity {

    /**
     * Assigned in onCreate before initData runs, since the response handler uses it.
     */
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wakuang_ranking);
        TextView tv = (TextView) findViewById(R.id.login_main_title_text);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
        tv.setTypeface(tf);
        TextPaint tp = tv.getPaint();
        tp.setFakeBoldText(true);

        listView = (ListView) findViewById(R.id.ranking_listview);
        RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new TitleBack());
        initData();
    }

    @Override
    public void initData() {
        // Opened before the request and closed in both callbacks.
        mZProgressHUD.show();
        // A null parameter map: the request carries no form fields.
        HttpConnect.post(this, "member_mine_ranking", null, new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                JSONObject data = JSONObject.fromObject(response.body().string());
                if (data.get("status").equals("success")) {
                    // 服务器已按挖矿数量排好序
                    final JSONArray array = data.getJSONArray("data");
                    // A Handler on the main looper runs handleMessage on the UI thread, where the
                    // adapter may be set; a new one is created per response.
                    Handler dataHandler = new Handler(getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // The array is passed as received, so list order is the server's
                            // order; "bonustotal" is the key handed to the shared adapter builder.
                            listView.setAdapter(RankingFragment.rankingAdapter(getContext(), array, "bonustotal"));
                        }
                    };
                    // The message content is unused; handleMessage ignores what and only sets the
                    // adapter.
                    dataHandler.sendEmptyMessage(0);
                } else {
                    sToast(data.getString("msg"));
                }
                // May run before the list is filled, since the adapter is set later from the
                // queued message.
                mZProgressHUD.cancel();
            }

            @Override
            public void onFailure(Request request, IOException e) {
                mZProgressHUD.cancel();
                sToast("链接超时！");
            }
        });
    }

    /**
     * 标题的返回的监听事件
     */
    class TitleBack implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
