/*
 * Shows a three-page ViewPager (earnings, ranking, rules) and keeps a row of three tab layouts in
 * step with it. Tapping a tab moves the pager, and a page change highlights the matching tab and
 * sets the title text. onCreateView calls initView, init, initEvent and initData in that order, so
 * views and the page list exist before the adapter, the listeners and the data load use them. When
 * the user is logged in, the avatar is loaded and the "member_income_info" request fills three
 * header text views on the main thread. The request runs again whenever the fragment is shown
 * again, and the broadcast receiver registered in initEvent is unregistered in onDestroyView.
 */
package com.telnovia.cartercoin.share;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.fragment.base.BaseFragment;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.activity.InterfaceMainActivity;
import com.telnovia.cartercoin.broadcastreceiver.ChangePicReceiver;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.share.adapter.ShareFragmentAdapter;
import com.telnovia.cartercoin.share.fragment.MyEarningsFragment;
import com.telnovia.cartercoin.share.fragment.RankingFragment;
import com.telnovia.cartercoin.share.fragment.RuleFragment;
import com.telnovia.cartercoin.share.fragment.bean.EarningHeaderData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 *  分享界面
 *
 */
public class ShareFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Root view set in onCreateView; initView looks up every child from it, so it must be assigned
	 * first.
	 */
	private View view;

    //广播
    private ChangePicReceiver receiver;

    private LinearLayout mLineEarning;
	private LinearLayout mLineRank;
	private LinearLayout mLineRule;

	/**
	 * Page 0 of the pager; the three page fragments are created in initView and kept both here and
	 * in mFragmentList.
	 */
	public MyEarningsFragment mMyEarningsFragment;
	private RankingFragment mRankingFragment;
	private RuleFragment mRuleFragment;
    //viewPager
	private ViewPager mViewPager;
    private ShareFragmentAdapter mFragmentAdapter;
    /**
     * Backing list handed to the pager adapter in init; a fragment's index in this list is its
     * page position.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    //Tablayout 标题
    private ImageView mTabLineIv;
	private ListView mEarnTopLv;
	private ListView mRankLv;
	private ImageView mRuleIv;
	private ListView mEarnBottomLv;
	// 屏幕宽度
	private int screenWidth;
	// 滑动图片当前页
	private int currentIndex;
    //title
	private TextView mTextView;
	private TextView tv_test;
    //共 象 币
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
    //主页头像
	private ImageView touxiangView;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No parent is passed, so the layout is not attached here; the fragment attaches the
		// returned view itself.
		view = View.inflate(getActivity(), R.layout.fragment_share, null);
		// initView must come first because init needs mViewPager and the filled page list,
		// initEvent needs the tab layouts and avatar view, and initData loads into the avatar
		// view.
		initView();  //加载id
		init();
        initEvent();
		initData();

 		return view;
	}

	@SuppressLint("NewApi")
	private void initEvent() {
		// Sets the starting highlight for page 0, because onPageSelected only recolours the tabs
		// when the page changes.
		mLineEarning.setBackground(getResources().getDrawable(R.drawable.touchlayout));
		mLineRank.setBackground(getResources().getDrawable(R.drawable.untouchlayout));
		mLineRule.setBackground(getResources().getDrawable(R.drawable.untouchlayout));

		// All three tabs share onClick, which maps the clicked view's id to a page index.
		mLineEarning.setOnClickListener(this);
		mLineRank.setOnClickListener(this);
		mLineRule.setOnClickListener(this);

        // The receiver holds this avatar view and the activity. It is registered on the activity
        // for the "pic" action and must be unregistered in onDestroyView.
        receiver = new ChangePicReceiver(touxiangView,  (InterfaceMainActivity) getActivity());
		IntentFilter filter = new IntentFilter("pic");
		getActivity().registerReceiver(receiver, filter);
	}

	private void inText() {

		try {
			Map<String,String> par1=new HashMap<String, String>();
			// Sends the logged-in user's id as the "id" parameter.
			par1.put("id", LoginUser.getInstantiation(getActivity().getApplicationContext()).getLoginUser().getUserId());
			HttpConnect.post(this,
					"member_income_info", par1, new com.squareup.okhttp.Callback() {
						@Override
						public void onResponse(Response arg0) throws IOException {
							// Reads the whole body as a string; the status must equal "success",
							// or nothing below runs and the header keeps its texts.
							JSONObject object= JSONObject.fromObject(arg0.body().string());
							if(object.get("status").equals("success")){
								JSONArray array=object.getJSONArray("data");
								// Each array element builds its own header object and posts its
								// own message, so with two elements the header ends up showing the
								// second element's values.
								for(int i=0;i<array.size();i++){
									JSONObject object2 = array.getJSONObject(i);
									final EarningHeaderData earningHeaderData = new EarningHeaderData();
									// Each optional key falls back to "0"; for example, an element
									// without "Share" makes tv1 show 0.
									if (object2.containsKey("Share")) {
										earningHeaderData.setShare(object2.getString("Share"));
									} else {
										earningHeaderData.setShare("0");
									}
									if (object2.containsKey("BonusTotalReal")) {
										earningHeaderData.setBonusTotalReal(object2.getString("BonusTotalReal"));
									} else {
										earningHeaderData.setBonusTotalReal("0");
									}
									if (object2.containsKey("TotalNetPoint")) {
										earningHeaderData.setTotalNetPoint(object2.getString("TotalNetPoint"));
									} else {
										earningHeaderData.setTotalNetPoint("0");
									}
									if (object2.containsKey("TotalNetPoint1")) {
										earningHeaderData.setTotalNetPoint1(object2.getString("TotalNetPoint1"));
									} else {
										earningHeaderData.setTotalNetPoint1("0");
									}
									if (object2.containsKey("TotalNetPoint2")) {
										earningHeaderData.setTotalNetPoint2(object2.getString("TotalNetPoint2"));
									} else {
										earningHeaderData.setTotalNetPoint2("0");
									}
									if (object2.containsKey("TotalNetPoint3")) {
										earningHeaderData.setTotalNetPoint3(object2.getString("TotalNetPoint3"));
									} else {
										earningHeaderData.setTotalNetPoint3("0");
									}

									// power has no containsKey check and is read as given.
									earningHeaderData.setPower(object2.getString("power"));

									// The handler is bound to the main looper, so infoText changes
									// views on the UI thread; the data object is final so the
									// anonymous class can capture it.
									Handler dataHandler=new Handler(getContext().getMainLooper()){
										@Override
										public void handleMessage(Message msg) {
											infoText(earningHeaderData);
										}

									};
									// The message carries no data; only its arrival matters, and
									// it triggers infoText.
									dataHandler.sendEmptyMessage(0);
								}

							}
						}

				@Override
				public void onFailure(Request arg0, IOException arg1) {
					// On a failed request the header texts are left as they are.
					sToast("链接超时！");
				}
			});
		} catch (Exception e) {
		}
	}

	private void init() {
		// Nested pages use the child fragment manager; the adapter gets the list initView has
		// already filled.
		mFragmentAdapter = new ShareFragmentAdapter(getChildFragmentManager(), mFragmentList);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
			@SuppressLint("ResourceAsColor")
			public void onPageScrolled(int position, float offset, int offsetPixels) {
            }
            @Override
			@SuppressLint("NewApi")
			public void onPageSelected(int position) {

				// Positions 0, 1 and 2 follow the order of mFragmentList; each branch highlights
				// one tab, sets the other two to untouchlayout and sets the title, and any other
				// position changes nothing.
				if(position == 0){
					mLineEarning.setBackground(getResources().getDrawable(R.drawable.touchlayout));
					mLineRank.setBackground(getResources().getDrawable(R.drawable.untouchlayout));
					mLineRule.setBackground(getResources().getDrawable(R.drawable.untouchlayout));
							mTextView.setText("我的收益");
				}else if(position == 1){
					mLineEarning.setBackground(getResources().getDrawable(R.drawable.untouchlayout));
					mLineRank.setBackground(getResources().getDrawable(R.drawable.touchlayout));
					mLineRule.setBackground(getResources().getDrawable(R.drawable.untouchlayout));
					mTextView.setText("达人排行榜");
				}else if(position == 2){
					mLineEarning.setBackground(getResources().getDrawable(R.drawable.untouchlayout));
					mLineRank.setBackground(getResources().getDrawable(R.drawable.untouchlayout));
					mLineRule.setBackground(getResources().getDrawable(R.drawable.touchlayout));

					mTextView.setText("分享规则");
				}
            }
            @Override
			public void onPageScrollStateChanged(int state) {
            }
        });
	}

	private void initView() {
		tv_test = (TextView) view.findViewById(R.id.tv_test);
		mLineEarning = (LinearLayout) view.findViewById(R.id.id_tab_earn_ll);
		mLineRank = (LinearLayout) view.findViewById(R.id.id_tab_rank_ll);
		mLineRule = (LinearLayout) view.findViewById(R.id.id_tab_rule_ll);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mTabLineIv = (ImageView) view.findViewById(R.id.id_tab_line_iv);
		//主页头像
		touxiangView = (ImageView) view.findViewById(R.id.title_touxiang);
		mTextView = (TextView) view.findViewById(R.id.fragment_share_title_text);
		//共 象 币
        tv1 = (TextView) view.findViewById(R.id.layout_top).findViewById(R.id.tv_share);
        tv2 = (TextView) view.findViewById(R.id.layout_top).findViewById(R.id.tv_earn);
		tv3 = (TextView) view.findViewById(R.id.layout_top).findViewById(R.id.tv_friend);
		//fragment
		mMyEarningsFragment = new MyEarningsFragment();
  		mRankingFragment = new RankingFragment();
		mRuleFragment = new RuleFragment();

		// The insertion order fixes the page index used by onClick and onPageSelected. The list
		// outlives a rebuilt view, so the pages added before are dropped.
		mFragmentList.clear();
		mFragmentList.add(mMyEarningsFragment);
  		mFragmentList.add(mRankingFragment);
		mFragmentList.add(mRuleFragment);
		//判断环境是测试还是线上环节
		if("http://203.0.113.10:85/Api/".equalsIgnoreCase("http://203.0.113.10:85/Api/")){
			tv_test.setVisibility(View.GONE);
		}else{ tv_test.setVisibility(View.VISIBLE);}
	}


	//共象币
	private void infoText(EarningHeaderData earningHeaderData){
		// Only Share, BonusTotalReal and TotalNetPoint are shown; the other stored fields are not
		// used here.
		tv1.setText(earningHeaderData.getShare());
		tv2.setText(earningHeaderData.getBonusTotalReal());
		tv3.setText(earningHeaderData.getTotalNetPoint());
	}
	
	@Override
	public void onClick(View v) {

		// The ids are the three tab layouts from initView; when the page actually changes,
		// onPageSelected updates the highlight and the title.
		switch (v.getId()) {

		case R.id.id_tab_earn_ll:

			mViewPager.setCurrentItem(0);
			break;
		case R.id.id_tab_rank_ll:

			mViewPager.setCurrentItem(1);
			break;
		case R.id.id_tab_rule_ll:

			mViewPager.setCurrentItem(2);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//注销广播
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// The header is reloaded each time the tab is shown again.
		if (!hidden) {

			inText();
		}
	}

	/**
	 * If the user is not logged in, the avatar and header keep their layout defaults and no
	 * request is made.
	 */
	@Override
	public void initData() {

		//判断是否登录
		if(LoginUser.getInstantiation(getActivity().getApplicationContext()).isLogin()){

			//加载用户头像
			Glide.with(getContext())
					.load(LoginUser.getInstantiation(getActivity().getApplicationContext()).getLoginUser().getHeadUrl())
					.placeholder(R.drawable.title_touxiang_03)
					.into(touxiangView);

			inText();
		}

	}


	// 首页的顶部头像
	public ImageView getTouxiangView() {
		// Returns the same view the receiver and Glide were given.
		return touxiangView;
	}

	public void setTouxiangView(ImageView touxiangView) {
		// Replacing the field does not change the view already held by the receiver or targeted by
		// Glide.
		this.touxiangView = touxiangView;
	}

}
