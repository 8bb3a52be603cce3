/*
 * Shows a member-upgrade screen with three level rows, two payment-method images and a pay-account
 * field, then submits the chosen upgrade. onCreate binds the views and calls initData, which posts
 * the logged-in user's id to member_getinfo and, on the main looper, marks the current level and
 * makes its row and every lower row unclickable. The click handlers onZhifuLevel and
 * onZhifuFangshi fill the shared fields type, money and zhifufangshi. onSubmit checks those
 * fields, posts them to member_upgrade and opens the matching payment screen. currentLevel, set
 * from the member_getinfo response, decides which rows onZhifuLevel resets.
 */
package com.telnovia.cartercoin.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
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

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 会员升级
 */
public class HuiyuanshengjiActivity extends BaseActivity{
	/**
	 * Rows for the three levels; initData disables the row of the current level and the rows below
	 * it.
	 */
	private LinearLayout ll1, ll2, ll3;
	private EditText et_pay_account;
	private TextView tv1, tv2, tv3, tv_money,tv_tishi_money;
	private ImageView iv1, iv2, iv3;
	/**
	 * Sent as paymode: "1" after zhifu_weixin_image is tapped, "2" after zhifu_zhifubao_image; it
	 * stays null until one is tapped, and onSubmit rejects that.
	 */
	private String zhifufangshi = null;
	/**
	 * type holds the level code "10", "20" or "30" and money the amount string sent as totalpay;
	 * only onZhifuLevel sets them.
	 */
	private String type = null,money;//会员类型
	/**
	 * Stays 0 until member_getinfo answers, then becomes 1, 2 or 3 for codes "10", "20" and "30".
	 */
	private int currentLevel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_huiyuanshengji);
		//字体
		TextView tv = (TextView) findViewById(R.id.login_main_title_text);
		tv1 = (TextView) findViewById(R.id.tv_level1);
		tv2 = (TextView) findViewById(R.id.tv_level2);
		tv3 = (TextView) findViewById(R.id.tv_level3);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		
		iv1 = (ImageView) findViewById(R.id.zhifu_level1);
		iv2 = (ImageView) findViewById(R.id.zhifu_level2);
		iv3 = (ImageView) findViewById(R.id.zhifu_level3);
		tv_tishi_money = (TextView) findViewById(R.id.tv_tishi_money);
		tv_money = (TextView) findViewById(R.id.tv_money);
		et_pay_account = (EditText) findViewById(R.id.et_pay_account);
		// The first hint applies before any payment method is tapped; onZhifuFangshi swaps it
		// later.
		setTextSize("   请输入微信账号", et_pay_account);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
		tv.setTypeface(tf);
		TextPaint tp = tv.getPaint();
		tp.setFakeBoldText(true);
		
		RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_back);
		titleBack.setOnClickListener(new TitleBack());
		
		initData();
	}
	
	/**
	 * 会员级别
	 * @param v
	 */
	public void onZhifuLevel(View v){
		// Resets only the two rows that are not the member's current level, so the green
		// current-level marker set in initData stays. currentLevel is 0 until that response arrives,
		// which falls to the else branch.
		if(currentLevel == 1){
			//小队长会员
			iv2.setImageResource(R.drawable.unchecked);
			iv3.setImageResource(R.drawable.unchecked);
			tv2.setText(" 中队长");
			tv2.setTextColor(0x88000000);
			tv3.setText(" 大队长");
			tv3.setTextColor(0x88000000);
		}else if(currentLevel == 2){
			//中队长会员
			iv1.setImageResource(R.drawable.unchecked);
			iv3.setImageResource(R.drawable.unchecked);
			tv1.setText(" 小队长");
			tv1.setTextColor(0x88000000);
			tv3.setText(" 大队长");
			tv3.setTextColor(0x88000000);
		}else{
			//普通会员
			iv1.setImageResource(R.drawable.unchecked);
			iv2.setImageResource(R.drawable.unchecked);
			tv1.setText(" 小队长");
			tv1.setTextColor(0x88000000);
			tv2.setText(" 中队长");
			tv2.setTextColor(0x88000000);
		}
		// Marks the tapped row red and sets its code and amount. For ll2, if getRandomCount
		// returned "37", tv_money would show "100.37元", money would be "100.37" and the tip would
		// show ".37".
		switch (v.getId()){
		case R.id.ll1:
			iv1.setImageResource(R.drawable.checked);
			tv1.setText(" 小队长 【我将要升级的级别】");
			tv1.setTextColor(0xffff0000);
			type = "10";
			// The first level costs 0.00, so the tip text is cleared.
			tv_money.setText("0.00元");
			money = "0.00";
			tv_tishi_money.setText("");
			break;
		case R.id.ll2:
			iv2.setImageResource(R.drawable.checked);
			tv2.setText(" 中队长 【我将要升级的级别】");
			tv2.setTextColor(0xffff0000);
			type = "20";
			String randomMoney = Tools.getRandomCount(99, 10);
			tv_money.setText("100."+randomMoney+"元");
			money = "100."+randomMoney;
			tv_tishi_money.setText("."+randomMoney);
			break;
		case R.id.ll3:
			iv3.setImageResource(R.drawable.checked);
			tv3.setText(" 大队长 【我将要升级的级别】");
			tv3.setTextColor(0xffff0000);
			type = "30";
			String randomMoney1 = Tools.getRandomCount(99, 10);
			tv_money.setText("300."+randomMoney1+"元");
			money = "300."+randomMoney1;
			tv_tishi_money.setText("."+randomMoney1);
			break;
		}
	}
	/**
	 * 支付方式
	 * @param v
	 */
	public void onZhifuFangshi(View v){
		((ImageView) findViewById(R.id.zhifu_weixin_image)).setImageResource(R.drawable.weixinpay01);
		((ImageView) findViewById(R.id.zhifu_zhifubao_image)).setImageResource(R.drawable.zhifubao01);
		switch (v.getId()){
		case R.id.zhifu_weixin_image:
			((ImageView) v).setImageResource(R.drawable.weixipay02);
			setTextSize("   请输入微信账号", et_pay_account);
			zhifufangshi = "1";
			break;
		case R.id.zhifu_zhifubao_image:
			((ImageView) v).setImageResource(R.drawable.zhifubao02);
			setTextSize("   请输入支付宝账号", et_pay_account);
			zhifufangshi = "2";
			break;
		}
	}
	public void onZhifuZhifubao(View v){
		
	}
	@Override
	public void initData() {
		// Runs only for a logged-in user. Otherwise currentLevel stays 0 and no row is disabled.
		if(LoginUser.getInstantiation(getApplicationContext()).isLogin()){
			// The HUD is cancelled in onFailure, in the non-success branch, or at the end of
			// handleMessage.
			mZProgressHUD.show();
			Map<String, String> par = new HashMap<String, String>();
			par.put("id", LoginUser.getInstantiation(getApplicationContext()).getLoginUser().getUserId());
			par.put("totalpay", money);
			HttpConnect.post(this, "member_getinfo", par, new Callback(){
				@Override
				public void onFailure(Request arg0, IOException arg1){
					mZProgressHUD.cancel();
					sToast("链接超时！");
				}
				@Override
				public void onResponse(Response arg0) throws IOException {
					final JSONObject data = JSONObject.fromObject(arg0.body().string());
					if(data.get("status").equals("success")){
						// OkHttp delivers this callback off the UI thread, so the view updates are
						// posted through a Handler bound to the main looper.
						new Handler(getContext().getMainLooper()){
							@Override
							public void handleMessage(Message msg){
								// Only the first element of the data array is read. A code other
								// than 10, 20 or 30 leaves currentLevel at 0 and changes no row.
								String type = data.getJSONArray("data").getJSONObject(0).getString("type");
								switch (type){
								case "10":
									//小队长会员
									currentLevel = 1;
									iv1.setImageResource(R.drawable.checked1);
									tv1.setText(" 小队长 【我的当前级别】");
									tv1.setTextColor(0xff309f39);
									ll1.setClickable(false);
									break;
								case "20":
									//中队长会员
									currentLevel = 2;
									iv2.setImageResource(R.drawable.checked1);
									tv2.setText(" 中队长 【我的当前级别】");
									tv2.setTextColor(0xff309f39);
									// Rows at or below the current level become unclickable, so
									// onZhifuLevel can only be reached from higher levels.
									ll1.setClickable(false);
									ll2.setClickable(false);
									// Only the displayed amount is set here. money is still
									// assigned only in onZhifuLevel.
									String randomMoney = Tools.getRandomCount(99, 10);
									tv_money.setText("100."+randomMoney+"元");
									break;
								case "30":
									//大队长会员
									currentLevel = 3;
									iv3.setImageResource(R.drawable.checked1);
									tv3.setText(" 大队长 【我的当前级别】");
									tv3.setTextColor(0xff309f39);
									ll1.setClickable(false);
									ll2.setClickable(false);
									ll3.setClickable(false);
									String randomMoney1 = Tools.getRandomCount(99, 10);
									tv_money.setText("300."+randomMoney1+"元");
									break;
								}
								mZProgressHUD.cancel();
							}
						}.sendEmptyMessage(0);
					}else{
						sToast(data.getString("msg"));
						mZProgressHUD.cancel();
					}
				}
			});
		}
	}
	
	/**
	 * 提交
	 * @param v
	 */
	public void onSubmit(View v){
		// The checks run in a fixed order: payment mode, then level, then account. The first
		// missing one is toasted and nothing is sent.
		if(StringUtils.isBlank(zhifufangshi)){
			sToast("请选择支付方式");
		}else if(StringUtils.isBlank(type)){
			sToast("请选择会员级别");
		}else if(StringUtils.isBlank(et_pay_account.getText().toString().trim())){
			sToast("请输入支付账号");
		}else{
			mZProgressHUD.show();
			Map<String, String> par = new HashMap<String, String>();
			par.put("id", LoginUser.getInstantiation(getApplicationContext()).getLoginUser().getUserId());
			par.put("type", type);
			par.put("paymode", zhifufangshi);
			// The trimmed account is sent here and passed on again as the payaccount extra after
			// success.
			par.put("payaccount", et_pay_account.getText().toString().trim());
			par.put("totalpay", money);
			HttpConnect.post(this, "member_upgrade", par, new Callback(){
				@Override
				public void onFailure(Request arg0, IOException arg1){
					mZProgressHUD.cancel();
					sToast("链接超时！");
				}
				@Override
				public void onResponse(Response arg0) throws IOException {
					final JSONObject data = JSONObject.fromObject(arg0.body().string());
					if(data.get("status").equals("success")){
						//按支付方式跳转至微信或支付宝支付页面
						if(zhifufangshi.equals("1")){
							Intent intent = new Intent(HuiyuanshengjiActivity.this, WeixinzhifuActivity.class);
							intent.putExtra("payaccount", et_pay_account.getText().toString().trim());
							startActivity(intent);
						}else{
							Intent intent = new Intent(HuiyuanshengjiActivity.this, ZhifubaozhifuActivity.class);
							intent.putExtra("payaccount", et_pay_account.getText().toString().trim());
							startActivity(intent);
						}
						sToast("提交成功！");
						finish();
					}else{
						sToast(data.getString("msg"));
					}
					// Reached on both the success and error branches, so the HUD always closes
					// once a response is parsed.
					mZProgressHUD.cancel();
				}
			});
		}
	}
	
	class TitleBack implements OnClickListener{
		@Override
		public void onClick(View v){
			finish();
		}
	}
	/**
	 * 会员记录
	 * @param view
	 */
	public void huiYuanJiLu(View view){
		// Opens the membership record list without passing any extras.
		startActivity(new Intent(HuiyuanshengjiActivity.this, HuiYuanJiLuActivity.class));
	}
	/**
	 * Sets the field's hint to text sized 12 dip across its full length, so the hint stays small
	 * while typed text keeps the field's own size.
	 */
	public void setTextSize(String text, EditText editText) {
		SpannableString ss = new SpannableString(text);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setHint(new SpannedString(ss));
	}
}
