/*
 * Cash top-up screen: the user picks WeChat or Alipay, types a whole-number amount and a payer
 * account, then submits. onZhifuFangshi stores the choice in zhifufangshi ("1" or "2") and swaps
 * the icons and the account hint. onSubmit checks the choice and the amount, then posts id, qty,
 * paymode and payaccount to member_cash_in. On success it opens the payment screen for the chosen
 * mode and closes itself. While the amount is typed, EditChangedListener checks it and previews it
 * with a suffix from Tools.getRandomCount in tv_money and tv_qian.
 */
package com.telnovia.cartercoin.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ChongZhiXianJinActivity extends BaseActivity{
	private EditText shuru;
	/**
	 * Stays null until a payment icon is tapped; onSubmit stops with a toast while it is blank.
	 */
	private String zhifufangshi=null;
	private EditText et_pay_account;
	private String rate="0";
	/**
	 * Shows the typed amount followed by "." and the random suffix; tv_qian shows only the "." and
	 * suffix.
	 */
	private TextView tv_money;

	private TextView tv_qian;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts requestWindowFeature before content is set, so this must come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chongzhixianjin);
		TextView tv=(TextView)findViewById(R.id.login_main_title_text);
		Typeface tf=Typeface.createFromAsset(getAssets(),"fonts/FZLTXHK_GBK1_0.TTF");
		tv.setTypeface(tf);
		TextPaint tp = tv.getPaint();   
		tp.setFakeBoldText(true);
		et_pay_account = (EditText) findViewById(R.id.et_pay_account);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_qian = (TextView) findViewById(R.id.tv_qian);
		RelativeLayout titleBack=(RelativeLayout)findViewById(R.id.title_back);
		titleBack.setOnClickListener(new TitleBack());
		initData();
		// The starting hint reads as WeChat, yet zhifufangshi is still null, so the user must tap
		// an icon before onSubmit will send anything.
		setTextSize("   请输入微信账号",et_pay_account);
		// 1、获取页面中输入的购买数量
		shuru = (EditText) findViewById(R.id.yijiangoumai_shuru);
		setTextSize("   充值金额在50至100000之间",shuru);
		shuru.addTextChangedListener(new EditChangedListener());
	}
	
	/**
	 * 充值方式
	 */
	public void onZhifuFangshi(View v){
		((ImageView) findViewById(R.id.zhifu_weixin_image)).setImageResource(R.drawable.weixinpay01);
		((ImageView) findViewById(R.id.zhifu_zhifubao_image)).setImageResource(R.drawable.zhifubao01);
		// Both icons were reset to their first image just above, so only the tapped one ends up in
		// the selected state.
		switch (v.getId()) {
		case R.id.zhifu_weixin_image:
			((ImageView) v).setImageResource(R.drawable.weixipay02);
			setTextSize("   请输入微信账号",et_pay_account);
			zhifufangshi="1";
			break;
		case R.id.zhifu_zhifubao_image:
			((ImageView) v).setImageResource(R.drawable.zhifubao02);
			setTextSize("   请输入支付宝账号",et_pay_account);
			zhifufangshi="2";
			break;
		}
	}
	/**
	 * 提交
	 */
	public void onSubmit(View v){
		// Checks run in order: mode chosen, amount not empty, no decimal point, at most 100000, at
		// least 100. E.g. "150" passes, "99" fails the last check, and "1.5" is stopped at the dot
		// check before any parsing.
		if (StringUtils.isBlank(zhifufangshi)) {
			sToast("请选择支付方式");
			return;
		}else if(TextUtils.isEmpty(shuru.getText().toString().trim())) {
			sToast("请输入购买金额");
			return;
		}else if(shuru.getText().toString().trim().indexOf(".") !=-1){
			sToast("购买金额输入不合法");
			return;
		}else if (Double.valueOf(((EditText) findViewById(R.id.yijiangoumai_shuru)).getText().toString())>100000) {
			sToast("单笔购买不能超过100000人民币");
			return ;
		} else if (Double.valueOf(((EditText) findViewById(R.id.yijiangoumai_shuru)).getText().toString())<100) {
			sToast("单笔购买不能少于100人民币");
			return ;
		}
		EditText eText = (EditText) findViewById(R.id.yijiangoumai_shuru);
		String shuru = eText.getText().toString();
		// 2、判断购买数量是否为空
		if (StringUtils.isBlank(shuru)
				|| Double.valueOf(shuru) == 0) {
			sToast("请正确输入充值金额");
			return;
		}else
		// 3、判断付款账号是否为空
		if (et_pay_account.getText().toString().equals("")) {
			sToast("请输入付款账号");
			return;
		}else{
			// The progress HUD is cancelled in both callbacks.
			mZProgressHUD.show();
			// 将需要判断的数据传入后台
			Map<String, String> par = new HashMap<String, String>();
			par.put("id", LoginUser.getInstantiation(getApplicationContext())
					.getLoginUser().getUserId());
			// qty is the field text as typed, not trimmed.
			par.put("qty", shuru);
			par.put("paymode", zhifufangshi);
			par.put("payaccount", et_pay_account.getText().toString().trim());
			HttpConnect.post(ChongZhiXianJinActivity.this, "member_cash_in", par,
					new Callback() {

						@Override
						public void onResponse(Response arg0) throws IOException {
							JSONObject data = JSONObject.fromObject(arg0.body().string());
							if ((data.get("status")).equals("success")) {
								// Mode "1" goes to WeixinzhifuActivity, any other mode to
								// ZhifubaozhifuActivity, and both get the trimmed account under
								// "payaccount".
								if (zhifufangshi.equals("1")) {
									Intent intent = new Intent(
											ChongZhiXianJinActivity.this,
											WeixinzhifuActivity.class);
									intent.putExtra("payaccount", et_pay_account.getText().toString().trim());
									startActivity(intent);
								} else {
									Intent intent = new Intent(
											ChongZhiXianJinActivity.this,
											ZhifubaozhifuActivity.class);
									intent.putExtra("payaccount", et_pay_account.getText().toString().trim());
									startActivity(intent);
								}
								// Closing this screen means going back from the payment screen
								// skips the form.
								finish();
							} else {
								// On failure the server's "msg" is shown and the form stays open
								// for another try.
								sToast(data.getString("msg"));
							}
							mZProgressHUD.cancel();
						}
						
						@Override
						public void onFailure(Request arg0, IOException arg1) {
							mZProgressHUD.cancel();
							sToast("链接超时！");
						}
					});
		}
		
		
	}
	/**
	 * 购买记录
	 */
	public void buyJiLu(View view){
		Intent intent=new Intent(this, ChongzhiXianJinjiluActivity.class);
		startActivity(intent);
	}
		
	/**
	 * Wraps the whole hint in a 12dp size span (true means dip), so the hint can be smaller than
	 * the typed text.
	 */
	public void setTextSize(String text, EditText editText) {
		SpannableString ss = new SpannableString(text);// 定义hint的值
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);// 设置字体大小
		ss.setSpan(ass, 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setHint(new SpannedString(ss));
	}
	@Override
	public void initData() {
		
	}
	
	  private class EditChangedListener implements TextWatcher {
	        @Override 
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
	        } 
	        @Override 
	        public void onTextChanged(CharSequence s, int start, int before, int count) { 
	        } 
	        @Override 
	        public void afterTextChanged(Editable s) { 
	        	// Text containing a dot only gets a toast, and the preview is left as it was.
	        	if (s.toString().trim().indexOf(".") !=-1) {
	        		sToast("输入的购买金额不合法");
				}else{
		            if(StringUtils.isNotBlank(s.toString())){
		                dealStr(s.toString());
		            }
		            try {
		                if(s.toString()!=null){  
		                    // Long.parseLong throws on empty or non-digit text, which is caught
		                    // and falls through to the code after the try. E.g. "150" shows
		                    // "150.<suffix>元" and returns here.
		                    if((Long.parseLong(s.toString()))>100000){  
		                    	sToast("单笔充值不能超过100000人民币");
		                        // Sets the field's maximum length to the current length, and the
		                        // filter stays after this edit; e.g. "100001" limits the field to
		                        // 6 characters.
		                        shuru.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.toString().length())});  
		                    } else if (Long.parseLong(s.toString()) < 100) {
		                    	sToast("单笔充值不能少于100人民币");
							}
		                    // A fresh suffix is drawn on every edit, so the preview changes as the
		                    // user types.
		                    String random_money=Tools.getRandomCount(99, 10);
		                	tv_money.setText(s.toString().trim()+"."+random_money+"元");
		                	tv_qian.setText("."+random_money);
		                    return;  
		                }     
		            } catch (Exception e) {  
		            } 
		            String random_money=Tools.getRandomCount(99, 10);
		        	tv_money.setText(s.toString().trim()+"."+random_money+"元");
		        	tv_qian.setText("."+random_money);
		        	// An empty field ends up showing "0.00元" and an empty tv_qian.
		        	if (TextUtils.isEmpty(s.toString().trim())) {
		        		tv_money.setText("0.00元");
						tv_qian.setText("");
					}
				}
	        } 
	        /**
	         * Keeps at most two digits after the last dot, e.g. "12.345" becomes "12.34". It then
	         * writes the result back and moves the cursor to the end. That setText fires
	         * afterTextChanged again with the shortened text.
	         */
	        public String dealStr(String s) { 
	            String newText = s;
	            int index = newText.lastIndexOf(".");  
	            EditText eText;
	            if (index > -1 && newText.substring(index + 1).length() > 2) {  
	            	newText = newText.substring(0, index + 3);  
					eText = (EditText) findViewById(R.id.yijiangoumai_shuru);  
					eText.setText(newText);  
					eText.setSelection(newText.length()); 
					sToast("人民币最多两位小数");
	            }  
	            return  newText;
	        } 
	  }
	  
	// 返回
	class TitleBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
