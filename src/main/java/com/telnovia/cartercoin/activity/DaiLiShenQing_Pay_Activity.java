/*
 * Collects a payment mode and payment account for a fee passed in by the previous screen, then
 * submits them with an amount built from that fee plus a random fractional suffix. onCreate binds
 * views and builds the amount in initData, wires listeners in setUpView, and then calls
 * getDaiLiInfo, which may rebind the submit button according to the server's records. Tapping one
 * of the two payment images sets zhifufangshi to "1" or "2" and changes the input hint. daiLiPay
 * posts id, amount, mode and account to memmber_agent_pay and, on success, opens the screen for
 * the chosen mode. Network callbacks post their UI work through a Handler on the main looper.
 */
package com.telnovia.cartercoin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.config.Tools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class DaiLiShenQing_Pay_Activity extends BaseActivity implements View.OnClickListener {

	private ImageView zhifu_weixin_image,zhifu_zhifubao_image;
	/**
	 * Null until a payment image is tapped, then "1" for zhifu_weixin_image or "2" for
	 * zhifu_zhifubao_image; both submit paths check it before sending or navigating.
	 */
	private String zhifufangshi=null;
	private EditText et_pay_account;
	private Button btn_commitshenqing;
	private String feiyong; //从前一页面传来的费用 3000/5000/.......
	/**
	 * Sent as totalpay; initData sets it only when feiyong is "3000", "5000" or "2000".
	 */
	private String money; //付款金额
	private TextView tv_money,tv_tishi_money;
	private String msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daili_shengqing_pay);
		initData();
		setUpView();
		// getDaiLiInfo runs after setUpView so that any listener it installs on btn_commitshenqing
		// replaces the default one that calls daiLiPay.
		getDaiLiInfo();
	}
	
	@Override
	public void initData() {
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_tishi_money = (TextView) findViewById(R.id.tv_tishi_money);
		btn_commitshenqing = (Button) findViewById(R.id.btn_huiyuanshenji);
		zhifu_weixin_image = (ImageView) findViewById(R.id.zhifu_weixin_image);
		zhifu_zhifubao_image = (ImageView) findViewById(R.id.zhifu_zhifubao_image);
		et_pay_account = (EditText) findViewById(R.id.et_pay_account);
		// Starts with the hint for zhifu_weixin_image; onClick swaps the hint when the mode
		// changes.
		setTextSize("请输入微信账号",et_pay_account);
		feiyong = getIntent().getStringExtra("feiyong");
		// The suffix goes after a decimal point: a suffix of 37 with feiyong "3000" shows
		// 3000.37元, sets money to "3000.37", and tv_tishi_money shows only .37.
		String random_money = Tools.getRandomCount(99,10);
		if(feiyong.equals("3000")){
			tv_money.setText("3000."+random_money+"元");
			tv_tishi_money.setText("."+random_money);
			money = "3000."+random_money;
		}else if(feiyong.equals("5000")){
			tv_money.setText("5000."+random_money+"元");
			tv_tishi_money.setText("."+random_money);
			money = "5000."+random_money;
		}else if(feiyong.equals("2000")){
			tv_money.setText("2000."+random_money+"元");
			tv_tishi_money.setText("."+random_money);
			money = "2000."+random_money;
		}	
	}

	private void setUpView() {
		

		btn_commitshenqing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				daiLiPay();
			}

			
		});
		zhifu_weixin_image.setOnClickListener(this);
		zhifu_zhifubao_image.setOnClickListener(this);
	}
	/**
	 * 提交代理申请的支付信息
	 */
	public void daiLiPay() {
		// Both checks must pass before the progress HUD is shown; a blank mode or a blank trimmed
		// account only shows a toast.
		if (StringUtils.isBlank(zhifufangshi)) {
			sToast("请选择支付方式");
		}else if(StringUtils.isBlank(et_pay_account.getText().toString().trim())) {
			sToast("请输入支付账号");  
		}else{
			mZProgressHUD.show();
			Map<String, String> par = new HashMap<String, String>();
			par.put("id", LoginUser.getInstantiation(getApplicationContext()).getLoginUser().getUserId());
			par.put("totalpay",money);
			par.put("paymode", zhifufangshi);
			par.put("payaccount", et_pay_account.getText().toString().trim());
			HttpConnect.post(DaiLiShenQing_Pay_Activity.this, "memmber_agent_pay", par, new com.squareup.okhttp.Callback() {
				
				@Override
				public void onFailure(Request arg0, IOException arg1) {
					mZProgressHUD.cancel();
					sToast("链接超时！");
				}

				@Override
				public void onResponse(Response arg0) throws IOException {
					// The body is read once and parsed as JSON; a status of "success" decides
					// between navigating and showing the server's msg.
					JSONObject data = JSONObject.fromObject(arg0.body().string());
					if(data.get("status").equals("success")){	
						// The callback runs off the UI thread, so starting the next activity is
						// posted to a Handler on the main looper.
						new Handler(getContext().getMainLooper()){

							@Override
							public void handleMessage(Message msg) {
								// No screen opens if zhifufangshi is neither "1" nor "2".
								if(zhifufangshi.equals("1")){
									Intent intent = new Intent(DaiLiShenQing_Pay_Activity.this, WeixinzhifuActivity.class);
									startActivity(intent);
								}else if(zhifufangshi.equals("2")){
									Intent intent = new Intent(DaiLiShenQing_Pay_Activity.this, ZhifubaozhifuActivity.class);
									startActivity(intent);
								}
							}							
						}.sendEmptyMessage(0);
					
					}else{
						sToast(data.getString("msg"));
					}
					mZProgressHUD.cancel();
				}
				
			});
		}
	}
	@Override
	public void onClick(View v) {
		//點擊支付方式，還原圖片
		zhifu_weixin_image.setImageResource(R.drawable.weixinpay01);
		zhifu_zhifubao_image.setImageResource(R.drawable.zhifubao01);
		switch (v.getId()) {
			
			case R.id.zhifu_weixin_image:
				zhifufangshi = "1";
				zhifu_weixin_image.setImageResource(R.drawable.weixipay02);
				setTextSize("请输入微信账号",et_pay_account);
				break;
			case R.id.zhifu_zhifubao_image:
				zhifu_zhifubao_image.setImageResource(R.drawable.zhifubao02);
				setTextSize("请输入支付宝账号",et_pay_account);
				zhifufangshi = "2";
				break;
			default:
				break;
		}
	}
	

	/**
	 * Sets the hint of editText, not its text, wrapping it in a 12dp AbsoluteSizeSpan across the
	 * whole string so only the hint is resized.
	 */
	public void setTextSize(String hint,EditText editText){
		SpannableString ss = new SpannableString(hint);
	    //设置字体大小 true表示单位是dp
	    AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12,true);
	    ss.setSpan(ass, 0, ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    editText.setHint(new SpannedString(ss));
	}
	/**
	 * Finishes the activity; the View parameter gives it the shape of a click handler.
	 */
	public void back(View v){
		finish();
	}
	/**
	 * 获取代理申请信息
	 */
	private void getDaiLiInfo() {
		// The HUD shown here is closed in both callbacks below.
		mZProgressHUD.show();
		Map<String, String> par = new HashMap<String, String>();
		par.put("id", LoginUser.getInstantiation(getApplicationContext()).getLoginUser().getUserId());
		HttpConnect.post(DaiLiShenQing_Pay_Activity.this, "memmber_agent_info", par, new com.squareup.okhttp.Callback() {
			
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				mZProgressHUD.cancel();
				sToast("链接超时！");
			}

			@Override
			public void onResponse(Response arg0) throws IOException {
				final JSONObject jsonobj = JSONObject.fromObject(arg0.body().string());
				if(jsonobj.get("status").equals("success")){	
					final JSONArray data = jsonobj.getJSONArray("data");
					// An empty or missing data array leaves the button as setUpView set it up.
					if(data!=null && data.size()!=0){
						new Handler(getContext().getMainLooper()){
							private String status2;
							@Override
							public void handleMessage(Message msg) {
								// Two cases install a re-pay listener: record 0 with status "1"
								// followed by a record 1 with status "3", or record 0 itself with
								// status "3". The new listener runs the same input checks but
								// skips the memmber_agent_pay request and goes straight to the
								// payment screen for the chosen mode.
								String status = data.optJSONObject(0).optString("status");
								if(status.equals("1")){
									JSONObject jsonObj = data.optJSONObject(1);
									if(jsonObj != null){
										String status2  = jsonObj.optString("status");
										if(status2 != null && status2.equals("3")){
											// The label uses the second record's statusname, the
											// record whose status chose this branch.
											btn_commitshenqing.setText(jsonObj.getString("statusname")+",点击可重新支付");
											btn_commitshenqing.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													if (StringUtils.isBlank(zhifufangshi)) {
														sToast("请选择支付方式");
													}else if(StringUtils.isBlank(et_pay_account.getText().toString().trim())) {
														sToast("请输入支付账号"); 
													}else {
														if(zhifufangshi.equals("1")){
															Intent intent = new Intent(DaiLiShenQing_Pay_Activity.this, WeixinzhifuActivity.class);
															startActivity(intent);
														}else if(zhifufangshi.equals("2")){
															Intent intent = new Intent(DaiLiShenQing_Pay_Activity.this, ZhifubaozhifuActivity.class);
															startActivity(intent);
														}
													}
												}
											});

										}
									}
									
									
								}
								else if(status.equals("3")) { // 状态为3时可重新支付
									btn_commitshenqing.setText(data.optJSONObject(0).getString("statusname")+",点击可重新支付");
									btn_commitshenqing.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											if (StringUtils.isBlank(zhifufangshi)) {
												sToast("请选择支付方式");
											}else if(StringUtils.isBlank(et_pay_account.getText().toString().trim())) {
												sToast("请输入支付账号"); 
											}else {
												if(zhifufangshi.equals("1")){
													Intent intent = new Intent(DaiLiShenQing_Pay_Activity.this, WeixinzhifuActivity.class);
													startActivity(intent);
												}else if(zhifufangshi.equals("2")){
													Intent intent = new Intent(DaiLiShenQing_Pay_Activity.this, ZhifubaozhifuActivity.class);
													startActivity(intent);
												}
											}
										}
									});
								}
							}							
						}.sendEmptyMessage(0);
					
					}
				}else{
					sToast(jsonobj.getString("msg"));
				}
				// Reached after both outcomes, so the HUD can close before the posted handler has
				// run.
				mZProgressHUD.cancel();
			}
			
		});
	}
}
