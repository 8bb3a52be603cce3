/*
 * Runs the account screen. It shows the avatar, a banner, the CNY and CTC balances and a tool
 * grid, and opens other screens from taps. onCreateView binds the views, builds the grid and
 * registers an avatar-change receiver, then sends the banner, wallet and agent-info requests. Each
 * network reply posts its view updates to the main looper through a Handler. The agent reply fills
 * data, status, status2, jsonArr and fail, and grid position 2 reads these fields to pick its
 * target screen. onResume and onHiddenChanged send the wallet and agent requests again, so the
 * figures refresh whenever the screen comes back.
 */
package com.telnovia.cartercoin.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.fragment.base.BaseFragment;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.activity.AddWXKeFu;
import com.telnovia.cartercoin.activity.CNYLogActivity;
import com.telnovia.cartercoin.activity.ChongZhiXianJinActivity;
import com.telnovia.cartercoin.activity.CurrentDaiLiShengQingLevel;
import com.telnovia.cartercoin.activity.DaiLiShenQingActivity;
import com.telnovia.cartercoin.activity.DaiLiShenQing_Pay_Activity;
import com.telnovia.cartercoin.activity.HuiyuanshengjiActivity;
import com.telnovia.cartercoin.activity.InterfaceMainActivity;
import com.telnovia.cartercoin.activity.TiXianActivity;
import com.telnovia.cartercoin.activity.YijiangoumaiActivity;
import com.telnovia.cartercoin.activity.ZhuanChuXuNIBiActivity;
import com.telnovia.cartercoin.broadcastreceiver.ChangePicReceiver;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.share.adapter.ImageAdapter;
import com.telnovia.cartercoin.share.fragment.bean.NewTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Personal screen: shows the avatar, banner, CNY and CTC balances and a seven-cell tool grid, and
 * picks the agent screen from the agent info returned by the server.
 */
public class PresonalFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private TextView tv_test;
    private ImageView touxiangView, iv_banner;

    /**
     * Status strings of the first and second agent records; status2 is null when the reply holds
     * one record.
     */
    private String status, status2;
    private LinearLayout ll_cny, ll_ctc;
    /**
     * ctc holds the latest CTC balance from the wallet reply; agenttype and agenttype1 are read
     * from the agent records when grid cell 2 is tapped.
     */
    private String agenttypeid, ctc, agenttype, agenttype1;
    /**
     * data is assigned on the callback thread as soon as an agent reply arrives; jsonArr gets the
     * same array later, on the main thread.
     */
    private JSONArray data, jsonArr;

    private GridView gview;
    private ArrayList<NewTools> data_list;
    private ImageAdapter sim_adapter;
    private ChangePicReceiver receiver;
    // 图片封装为一个数组
    private int[] icon = {R.drawable.my01, R.drawable.my02,
            R.drawable.dailishenqingpic, R.drawable.my04, R.drawable.my05, R.drawable.weixinkefupic, R.drawable.my03};
    /**
     * Index i of icon and of text together make grid cell i, and that index is the position
     * handled in onItemClick, so reordering either array changes what a cell opens.
     */
    private String[] text = {"会员升级", "一键购买", "代理申请", "虚拟币转出", "\t人民币提现", "微信客服", "现金充值"};


    /**
     * The argument is stored under the key "agrs1".
     */
    public static PresonalFragment newInstance(String param1) {
        PresonalFragment fragment = new PresonalFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    public PresonalFragment() {

    }

    /**
     * Showing a hidden fragment does not call onResume, so it is called here by hand to reload the
     * agent info and the balances.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onResume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_personal, container, false);

        getArguments();


        tv_test = (TextView) view.findViewById(R.id.tv_test);

        if ("http://203.0.113.1:85/Api/".equalsIgnoreCase("http://203.0.113.1:85/Api/")) {
            tv_test.setVisibility(View.GONE);
        } else {
            tv_test.setVisibility(View.VISIBLE);
        }

        iv_banner = (ImageView) view.findViewById(R.id.iv_banner);
        // iv_banner must be bound first, since the banner reply's handler draws into it.
        getBanner();

        ll_cny = (LinearLayout) view.findViewById(R.id.ll_cny);
        ll_ctc = (LinearLayout) view.findViewById(R.id.ll_ctc);

        ll_cny.setOnClickListener(this);
        ll_ctc.setOnClickListener(this);

        TextView titleText = (TextView) view.findViewById(R.id.fragment_share_title_text);
        titleText.setText("我的");
        touxiangView = (ImageView) view.findViewById(R.id.title_touxiang);
        /*
         *绑定布局资源
         */
        gview = (GridView) view.findViewById(R.id.my_gridview);
        /*
         * 新建一个数组，并将对应图片以数值的方式传入数组
         */
        data_list = new ArrayList<NewTools>();
        // This must run before the adapter is built. Each call appends seven more items, so a second
        // call would double the grid.
        getData();
        //新建适配器
        sim_adapter = new ImageAdapter(getContext(), data_list);
        gview.setAdapter(sim_adapter);
        gview.setOnItemClickListener(new OnItemClickListener());

        // The cast throws ClassCastException if the host activity is not an InterfaceMainActivity.
        receiver = new ChangePicReceiver(touxiangView, (InterfaceMainActivity) getActivity());

        IntentFilter filter = new IntentFilter(
                "pic");
        // Registered here and unregistered in onDestroyView. The two calls are a pair.
        getActivity().registerReceiver(receiver, filter);
        // initData loads the avatar and balances only for a logged-in user; onResume, which runs
        // after onCreateView, sends the wallet and agent requests again.
        initData();

        getDaiLiInfo();

        return view;
    }

    /**
     * True when the last agent reply was empty or not "success"; then cell 2 opens the application
     * screen whatever status holds. It is set true on the callback thread but reset to false only
     * in the main-thread handler.
     */
    private boolean fail = false;


    /*
     *
     * 在循环中给点击的每个格子事件
     */
    private class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Positions 0 to 6 follow the order of the icon and text arrays; any other position
            // leaves intent null.
            Intent intent = null;
            switch (position) {
                case 0:
                    intent = new Intent(getContext(), HuiyuanshengjiActivity.class);
                    break;
                case 1:
                    intent = new Intent(getContext(), YijiangoumaiActivity.class);
                    break;
                case 2:
                    if (fail) {
                        intent = new Intent(getContext(), DaiLiShenQingActivity.class);
                        break;
                    }
                    // Before the first agent reply is handled, status is null, so status.equals
                    // throws, the catch shows a toast and nothing opens.
                    try {
                        // An empty status, which optString gives when the key is missing, matches
                        // no branch and leaves intent null.
                        if (status.equals("1")) {
                            // status2 is set from the second record, and is null when the latest
                            // reply has only one.
                            if (!TextUtils.isEmpty(status2)) {
                                if (status2.equals("0")) {
                                    intent = new Intent(getContext(), DaiLiShenQingActivity.class);
                                } else if (status2.equals("1")) {
                                    intent = new Intent(getContext(), CurrentDaiLiShengQingLevel.class);
                                    // Level "20" goes with 主任 and "10" with 副主任; any other type
                                    // opens the screen with no level extra.
                                    agenttype1 = jsonArr.getJSONObject(1).getString("agenttype");
                                    if (agenttype1.equals("主任")) {
                                        intent.putExtra("level", "20");
                                    } else if (agenttype1.equals("副主任")) {
                                        intent.putExtra("level", "10");
                                    }

                                } else if (status2.equals("2") || status2.equals("3")) {
                                    // Status 2 or 3 on the second record always sends the fee
                                    // "2000", whatever the agent type.
                                    intent = new Intent(getContext(), DaiLiShenQing_Pay_Activity.class);
                                    intent.putExtra("feiyong", "2000");
                                }
                            } else {
                                // With one record, the level comes from that record's agenttype by
                                // the same 主任/副主任 rule.
                                intent = new Intent(getContext(), CurrentDaiLiShengQingLevel.class);
                                if (jsonArr.getJSONObject(0).getString("agenttype").equals("主任")) {
                                    intent.putExtra("level", "20");
                                } else if (jsonArr.getJSONObject(0).getString("agenttype").equals("副主任")) {
                                    intent.putExtra("level", "10");
                                }
                            }
                        } else if (status.equals("0")) {
                            // 未申请
                            intent = new Intent(getContext(), DaiLiShenQingActivity.class);
                        } else if (status.equals("3") || status.equals("2")) {
                            intent = new Intent(getActivity(), DaiLiShenQing_Pay_Activity.class);
                            // The fee is "5000" for 主任 and "3000" for 副主任; any other type opens
                            // the pay screen with no fee extra.
                            agenttype = data.optJSONObject(0).getString("agenttype");
                            if (agenttype.equals("主任")) {
                                intent.putExtra("feiyong", "5000");
                            } else if (agenttype.equals("副主任")) {
                                intent.putExtra("feiyong", "3000");
                            }
                        }
                    } catch (Exception e) {
                        // If the exception comes after an Intent was built, as when getString
                        // finds no agenttype key, the break below still lets that screen open
                        // after the toast, without the extra.
                        sToast("请检查你的网络状态");
                    }
                    break;
                case 3:
                    intent = new Intent(getContext(), ZhuanChuXuNIBiActivity.class);
                    break;
                case 4:
                    intent = new Intent(getContext(), TiXianActivity.class);
                    break;
                case 5:
                    intent = new Intent(getActivity(), AddWXKeFu.class);
                    break;
                case 6:
                    intent = new Intent(getActivity(), ChongZhiXianJinActivity.class);
                    break;
            }
            if (null != intent) {
                startActivity(intent);
            }
        }

    }

    /**
     * 数据源
     *
     * @return
     */
    public ArrayList<NewTools> getData() {
        //cion和itemName的长度是相同的，这里任选其一都可以
        for (int i = 0; i < icon.length; i++) {
            // Each item pairs one drawable id with its label.
            NewTools tools = new NewTools();
            tools.setImage(icon[i]);
            tools.setText(text[i]);
            data_list.add(tools);
        }
        return data_list;
    }

    @Override
    public void initData() {
        // The avatar view shows the placeholder drawable until the head URL loads.
        if (LoginUser.getInstantiation(getActivity().getApplicationContext()).isLogin()) {
            Log.e("hreadUrl1", LoginUser.getInstantiation(getActivity().getApplicationContext()).getLoginUser().getHeadUrl());
            Glide.with(getContext()).load(LoginUser.getInstantiation(getActivity().getApplicationContext()).getLoginUser().getHeadUrl()).placeholder(R.drawable.title_touxiang_03).into(touxiangView);

            loadWodezichan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getDaiLiInfo();
        loadWodezichan();
    }

    /**
     * 我的资产
     */
    private void loadWodezichan() {

        // The wallet request is keyed by the logged-in user's id.
        Map<String, String> par = new HashMap<String, String>();
        par.put("id", LoginUser.getInstantiation(getActivity().getApplicationContext()).getLoginUser()
                .getUserId());
        // A failed request is ignored, so the balance labels keep their previous text.
        HttpConnect.post(this, "member_wallet_total", par, new Callback() {
            @Override
            public void onFailure(Request arg0, IOException arg1) {

            }

            @Override
            public void onResponse(Response arg0) throws IOException {

                // A reply such as {"status":"success","data":[{"money":"12.5","ctc":"3"}]} ends as
                // "CNY：12.5" and "CTC：3"; any other status changes nothing.
                JSONObject data = JSONObject.fromObject(arg0.body().string());
                if (data.get("status").equals("success")) {
                    final String money = data.getJSONArray("data").getJSONObject(0).getString("money");
                    ctc = data.getJSONArray("data").getJSONObject(0).getString("ctc");
                    // The CTC balance is kept in the "kezhuanxunibu" preferences under "xunibi".
                    // commit writes synchronously on this background thread. mActivity is kept
                    // after the screen is gone, when getActivity() is null.
                    mActivity.getSharedPreferences("kezhuanxunibu", mActivity.MODE_PRIVATE).edit().putString("xunibi", ctc).commit();
                    // The reply is handled off the main thread, so the label updates are posted to
                    // the main looper, where view is read when the message runs.
                    Handler dataHandler = new Handler(getContext().getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            ((TextView) view.findViewById(R.id.renminbi)).setText("CNY：" + money);
                            ((TextView) view.findViewById(R.id.ctc)).setText("CTC：" + ctc);
                        }
                    };
                    dataHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cny:
                startActivity(new Intent(getActivity(), CNYLogActivity.class)
                        .putExtra("type", "CNY"));
                break;
            case R.id.ll_ctc:
                startActivity(new Intent(getActivity(), CNYLogActivity.class)
                        .putExtra("type", "CTC"));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering the receiver stops further "pic" broadcasts from reaching the destroyed
        // avatar view.
        getActivity().unregisterReceiver(receiver);
    }

    private void getBanner() {
        // The banner request sends no parameters; a failure or a non-"success" reply shows the
        // bundled my_image_02 drawable instead.
        HttpConnect.post(this, "ad_banner", null, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                new Handler(getContext().getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        iv_banner.setImageResource(R.drawable.my_image_02);
                    }
                }.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                JSONObject data = JSONObject.fromObject(response.body().string());
                if (data.get("status").equals("success")) {
                    // Only the first banner record's "pic" URL is used.
                    final String banner_pic = data.getJSONArray("data").getJSONObject(0).getString("pic");

                    Handler dataHandler = new Handler(getContext().getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // The application's context: the screen may be gone when the reply comes.
                            Glide.with(getContext().getApplicationContext()).load(banner_pic).placeholder(null).into(iv_banner);
                        }
                    };
                    dataHandler.sendEmptyMessage(0);

                } else {
                    Handler dataHandler = new Handler(getContext().getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            iv_banner.setImageResource(R.drawable.my_image_02);
                        }
                    };
                    dataHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 获取代理信息
     */
    private void getDaiLiInfo() {
        //创建集合封装请求参数
        Map<String, String> par = new HashMap<String, String>();
        par.put("id", LoginUser.getInstantiation(getActivity().getApplicationContext()).getLoginUser()
                .getUserId());
        // A failed request only shows a timeout toast, leaving status, status2 and fail as they
        // were.
        HttpConnect.post(this, "memmber_agent_info", par, new Callback() {
            @Override
            public void onFailure(Request arg0, IOException arg1) {

                sToast("链接超时！");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                JSONObject jsonobj = JSONObject.fromObject(response.body().string());
                if (jsonobj.get("status").equals("success")) {
                    // data is replaced before the empty check, while status and status2 change
                    // only when the handler runs, so a click in between reads the old statuses.
                    data = jsonobj.getJSONArray("data");
                    // An empty list sets fail but keeps the old statuses; fail takes priority at
                    // the next click.
                    if (data == null || data.size() == 0) {
                        // 未申请
                        fail = true;
                    } else {
                        Handler dataHandler = new Handler(getContext().getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                fail = false;
                                // optJSONObject and optString yield null or "" rather than
                                // throwing when the first record or its key is missing.
                                status = data.optJSONObject(0).optString("status");

                                JSONObject obj = data.optJSONObject(1);
                                if (obj != null) {
                                    // The second record needs a "status" key here: getString
                                    // throws when it is absent.
                                    status2 = data.optJSONObject(1).getString("status");
                                } else {
                                    status2 = null;
                                }

                                // jsonArr is set after both statuses, so onItemClick reads records
                                // that match them.
                                jsonArr = data;
                            }
                        };
                        dataHandler.sendEmptyMessage(0);
                    }
                } else {
                    // Any status other than "success" makes cell 2 open the application screen.
                    fail = true;
                }
            }
        });
    }
}
