/*
 * Builds the announcement tab: a title, a header avatar updated by a "pic" broadcast receiver, and
 * a ViewPager whose only page is a HuoDongFragment. onCreateView only inflates the layout.
 * onActivityCreated then runs init, setUpView and initData in that order, because the later two
 * use the pager and avatar that init looks up. Two title buttons swap highlight colours on a tap
 * or a swipe, and the receiver registered in init is unregistered in onDestroyView.
 */
package com.telnovia.cartercoin.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnovia.android.fragment.base.BaseFragment;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.activity.InterfaceMainActivity;
import com.telnovia.cartercoin.broadcastreceiver.ChangePicReceiver;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.find.fragment.HuoDongFragment;
import com.telnovia.cartercoin.share.adapter.Find_Vp_Adapter;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private ViewPager vp;
    private Button btn_news;
    private Button btn_huodong;
    /**
     * Page list given to the pager adapter; it holds a single HuoDongFragment.
     */
    private List<Fragment> vp_data = new ArrayList<>();
    private HuoDongFragment huoDongFragment;

    private ImageView iv_touxaing;
    private TextView tv_test;

    private ChangePicReceiver receiver;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the returned view is kept in view for init to
        // search.
        view = View.inflate(getActivity(), R.layout.fragment_find, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must come first: setUpView attaches to vp, and initData loads into iv_touxaing,
        // both set by init.
        init();
        setUpView();
        initData();
    }
    private void init() {
        ((TextView) view.findViewById(R.id.fragment_share_title_text)).setText("公告");
        tv_test = (TextView) view.findViewById(R.id.tv_test);
        if ("http://203.0.113.10:85/Api/".equalsIgnoreCase("http://203.0.113.10:85/Api/")){
            tv_test.setVisibility(View.GONE);
        }else {
            tv_test.setVisibility(View.VISIBLE);
        }
        iv_touxaing = (ImageView) view.findViewById(R.id.title_touxiang);
        btn_news = (Button) view.findViewById(R.id.btn_title_news);
        btn_huodong = (Button) view.findViewById(R.id.btn_title_huodong);
        vp = (ViewPager) view.findViewById(R.id.find_frag_viewpager);
        btn_news.setOnClickListener(this);
        btn_huodong.setOnClickListener(this);
        receiver = new ChangePicReceiver(iv_touxaing, (InterfaceMainActivity) getActivity());
        IntentFilter filter = new IntentFilter("pic");
        // Updates the avatar on a "pic" broadcast. It is unregistered in onDestroyView.
        getActivity().registerReceiver(receiver, filter);

        huoDongFragment = new HuoDongFragment();
        // vp_data is a field that outlives a rebuilt view, so the pages added before are dropped.
        vp_data.clear();
        vp_data.add(huoDongFragment);
        // The adapter gets the fragment manager and the page list, which then holds one page.
        vp.setAdapter(new Find_Vp_Adapter(getFragmentManager(), vp_data));
    }

    @Override
    public void initData() {
        // The avatar is loaded only for a logged-in user; otherwise the placeholder layout image
        // stays.
        if(LoginUser.getInstantiation(getActivity().getApplicationContext()).isLogin()) {
            Log.e("hreadUrl1",LoginUser.getInstantiation(getActivity().getApplicationContext()).getLoginUser().getHeadUrl());
            Glide.with(getContext()).load(LoginUser.getInstantiation(getActivity().getApplicationContext()).getLoginUser().getHeadUrl()).placeholder(R.drawable.title_touxiang_03).into(iv_touxaing);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // receiver is set only once init has run, so this check skips the unregister call when it
        // is still null.
        if (receiver != null){
            getActivity().unregisterReceiver(receiver);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The activity page is the only page, so the page does not change and the tap sets
            // the colours itself.
            case R.id.btn_title_news:
                vp.setCurrentItem(0);
                btn_news.setBackgroundColor(0xff0099ff);
                btn_huodong.setBackgroundColor(0xffcccccc);
                break;
            case R.id.btn_title_huodong:
                // indexOf finds the page by identity in vp_data, which gives 0 for the single
                // page.
                vp.setCurrentItem(vp_data.indexOf(huoDongFragment));
                btn_news.setBackgroundColor(0xffcccccc);
                btn_huodong.setBackgroundColor(0xff0099ff);
                break;
        }
    }

    private void setUpView() {
       // Keeps the button highlight in step with swipes: position 0 marks the news button, and
       // position 1 marks the huodong button.
       vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           @Override
           public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

           }

           @Override
           public void onPageSelected(int position) {
               switch (position){
                   case 0:
                       btn_news.setBackgroundColor(0xff0099ff);
                       btn_huodong.setBackgroundColor(0xffcccccc);
                       break;
                   case 1:
                       btn_news.setBackgroundColor(0xffcccccc);
                       btn_huodong.setBackgroundColor(0xff0099ff);
                       break;
               }
           }

           @Override
           public void onPageScrollStateChanged(int state) {

           }
       });

    }
}
