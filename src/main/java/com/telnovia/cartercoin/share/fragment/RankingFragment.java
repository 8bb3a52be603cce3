/*
 * Loads the share ranking from the server once and shows it as a numbered list. The view is
 * inflated and the request sent only on the first onCreateView; later calls return the same view.
 * The response arrives on an OkHttp thread, so the adapter is set through a Handler on the main
 * looper, and rankingAdapter turns the already sorted JSON array into rows.
 */
package com.telnovia.cartercoin.share.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.fragment.base.BaseFragment;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.HttpConnect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 达人排行榜（分享页第2页）：member_share_ranking 按直接下线人数从多到少返回会员。
 */
public class RankingFragment extends BaseFragment {
    private View rankView;
    private ListView lv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 与MyEarningsFragment一样只创建一次视图
        if (rankView == null) {
            rankView = inflater.inflate(R.layout.fragment_ranking, container, false);
            lv = (ListView) rankView.findViewById(R.id.ranking_listview);
            initData();
        }
        return rankView;
    }

    @Override
    public void initData() {
        // this is passed as the IContext that HttpConnect uses to look up the server address; the
        // null map sends an empty form.
        HttpConnect.post(this, "member_share_ranking", null, new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                JSONObject data = JSONObject.fromObject(response.body().string());
                // Any status other than "success" shows the server's msg instead of a list.
                if (data.get("status").equals("success")) {
                    final JSONArray array = data.getJSONArray("data");
                    // Views may only be touched on the main thread, so the adapter is set from
                    // this Handler rather than in onResponse.
                    Handler dataHandler = new Handler(getContext().getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            lv.setAdapter(rankingAdapter(getContext(), array, "count"));
                        }
                    };
                    dataHandler.sendEmptyMessage(0);
                } else {
                    sToast(data.getString("msg"));
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                sToast("链接超时！");
            }
        });
    }

    /**
     * 排行榜的行（名次、名字、所比的值）：服务器已排好序，排名即序号
     * @param valueKey  所比的值在每行数据中的键
     */
    public static SimpleAdapter rankingAdapter(Context context, JSONArray array, String valueKey) {
        // One row per array element, in array order; for three entries the no column reads "1",
        // "2", "3".
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = 0; i < array.size(); i++) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("no", String.valueOf(i + 1));
            row.put("name", array.getJSONObject(i).getString("name"));
            // getString throws if an element lacks name or valueKey.
            row.put("value", array.getJSONObject(i).getString(valueKey));
            rows.add(row);
        }
        return new SimpleAdapter(context, rows, R.layout.item_ranking, new String[]{"no", "name", "value"},
                new int[]{R.id.ranking_item_no, R.id.ranking_item_name, R.id.ranking_item_value});
    }
}
