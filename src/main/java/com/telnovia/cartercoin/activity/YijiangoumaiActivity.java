/*
 * Screen for buying coins with RMB. On creation it posts "member_rate" to load today's rate into
 * the shared rate field. Tapping a payment image sets zhifufangshi and the account hint. As the
 * amount is typed, a text watcher shows it with a random fractional suffix and writes amount
 * divided by rate into the quantity field. onSubmit validates the amount and posts it with that
 * quantity, the mode and the account to "member_ctc_buy", then opens the payment screen for the
 * chosen mode and closes.
 */
package com.telnovia.cartercoin.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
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
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class YijiangoumaiActivity extends BaseActivity {

	private TextView tv_money;
	/**
	 * Null until a payment image is tapped, then "1" for WeChat or "2" for Alipay; onSubmit
	 * rejects null and picks the next screen by this value.
	 */
	private String zhifufangshi = null;
	/**
	 * Rate text from the server, parsed as a BigDecimal by the watcher; it starts at "0" so no
	 * quantity is written until the rate has loaded.
	 */
	private String rate = "0";
	private EditText shuru;
	/**
	 * Shows only the random fractional suffix, while tv_money shows the whole amount.
	 */
	private TextView tv_qian;
	private EditText et_pay_account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yijiangoumai);
		TextView tv = (TextView) findViewById(R.id.login_main_title_text);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/FZLTXHK_GBK1_0.TTF");
		tv.setTypeface(tf);
		TextPaint tp = tv.getPaint();
		tp.setFakeBoldText(true);
		et_pay_account = (EditText) findViewById(R.id.et_pay_account);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_qian = (TextView) findViewById(R.id.tv_qian);
		RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_back);
		titleBack.setOnClickListener(new TitleBack());
		initData();
		// The WeChat hint is shown at start, but zhifufangshi stays null until an image is
		// actually tapped.
		setTextSize("   请输入微信账号", et_pay_account);

		shuru = (EditText) findViewById(R.id.yijiangoumai_shuru);
		shuru.addTextChangedListener(new EditChangedListener());
	}

	class TitleBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * 支付方式选择事件
	 */
	public void onZhifuFangshi(View v) {
		((ImageView) findViewById(R.id.zhifu_weixin_image))
				.setImageResource(R.drawable.weixinpay01);
		((ImageView) findViewById(R.id.zhifu_zhifubao_image))
				.setImageResource(R.drawable.zhifubao01);
		// Both icons were reset to unselected just above, so only the tapped one ends up
		// highlighted; any other view id leaves the mode as it was.
		switch (v.getId()) {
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
		default:
			break;
		}
	}

	/**
	 * 加载数据
	 */
	@Override
	public void initData() {
		loadJiage();
	}

	/**
	 * 加载卡特币今日价格
	 */
	private void loadJiage() {
		// The progress HUD is cancelled in every callback path, on success, server error and
		// failure alike.
		mZProgressHUD.show();
		HttpConnect.post(this, "member_rate", null, new Callback() {
			@Override
			public void onResponse(final Response response) throws IOException {
				// OkHttp runs this callback off the main thread, so the label is updated through a
				// Handler on the main looper; rate is assigned before the message is sent, so the
				// handler reads the new value.
				JSONObject data = JSONObject.fromObject(response.body().string());
				if (data.get("status").equals("success")) {
					JSONArray array = data.getJSONArray("data");
					// Only the first element of the data array supplies the rate.
					rate = array.getJSONObject(0).getString("rate");
					Handler dataHandler = new Handler(getContext()
							.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							TextView text = (TextView) findViewById(R.id.yijiangoumai_jiage);
							text.setText("卡特币今日价格：" + rate);
						}
					};
					dataHandler.sendEmptyMessage(0);
				} else {
					sToast(data.getString("msg"));
				}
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
	 * 提交事件
	 */
	public void onSubmit(View v) {
		// Checks run in this order and the first failing one shows its toast; the amount must be a
		// whole number from 100 to 5000 inclusive, so 99 and 5001 are rejected while 100 and 5000
		// pass.
		if (StringUtils.isBlank(zhifufangshi))
			sToast("请选择支付方式");
		else if (TextUtils.isEmpty(shuru.getText().toString().trim()))
			sToast("请输入购买金额");
		else if (shuru.getText().toString().trim().indexOf(".") != -1)
			sToast("购买金额输入不合法");
		else if (Double
				.valueOf(((EditText) findViewById(R.id.yijiangoumai_shuru))
						.getText().toString()) > 5000)
			sToast("单笔购买不能超过5000人民币");
		else if (Double
				.valueOf(((EditText) findViewById(R.id.yijiangoumai_shuru))
						.getText().toString()) < 100)
			sToast("单笔购买不能少于100人民币");

		else {
			EditText eText = (EditText) findViewById(R.id.yijiangoumai_shuru);
			String shuru = eText.getText().toString();
			if (StringUtils.isBlank(shuru) || Double.valueOf(shuru) == 0) {
				sToast("请正确输入购买价格");
			} else {
				// The quantity is read from the field the watcher fills, so it is amount divided
				// by rate as of the last edit.
				String jieguo = ((EditText) findViewById(R.id.yijiangoumai_jieguo))
						.getText().toString();

				mZProgressHUD.show();

				Map<String, String> par = new HashMap<String, String>();
				par.put("id", LoginUser.getInstantiation(getApplicationContext())
						.getLoginUser().getUserId());
				par.put("totalpay", shuru);
				par.put("qty", jieguo);
				par.put("paymode", zhifufangshi);
				par.put("payaccount", et_pay_account.getText().toString()
						.trim());

				HttpConnect.post(this, "member_ctc_buy", par,
						new Callback() {
							@Override
							public void onResponse(final Response response)
									throws IOException {
								JSONObject data = JSONObject.fromObject(response
										.body().string());
								if (data.get("status").equals("success")) {
									// Any mode other than "1" goes to the Alipay screen; finish()
									// then removes this form from the back stack.
									if (zhifufangshi.equals("1")) {
										Intent intent = new Intent(
												YijiangoumaiActivity.this,
												WeixinzhifuActivity.class);
										intent.putExtra("payaccount", et_pay_account.getText().toString().trim());
										startActivity(intent);
									} else {
										Intent intent = new Intent(
												YijiangoumaiActivity.this,
												ZhifubaozhifuActivity.class);
										intent.putExtra("payaccount", et_pay_account.getText().toString().trim());
										startActivity(intent);
									}
									finish();
								} else {
									sToast(data.getString("msg"));
								}
								mZProgressHUD.cancel();
							}

							@Override
							public void onFailure(Request request, IOException e) {
								mZProgressHUD.cancel();
								sToast("链接超时！");
							}
						});
			}
		}
	}

	/**
	 * 购买金额输入监听，计算可购买数量
	 */
	private class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Input containing a dot returns here, so neither the money display nor the quantity
			// is updated for it.
			if (s.toString().trim().indexOf(".") != -1) {
				sToast("输入的购买金额不合法");
				return;
			}
			String shuru = "0";
			if (StringUtils.isNotBlank(s.toString())) {
				// Because dotted input already returned above, the text reaching this call has no
				// dot and comes back unchanged.
				shuru = dealStr(s.toString()); // 限制最多两位小数
			}
			try {
				if (s.toString() != null) {
					// Long.parseLong throws for empty or non-digit text; the catch swallows that,
					// and control passes through finally to the lines after the try.
					if (Long.parseLong(s.toString()) > 5000) {
						sToast("单笔购买不能超过5000人民币");
						// Fixing the length filter at the current length blocks further digits
						// once the amount exceeds 5000. For example, "6000" locks the field to
						// four characters until another filter replaces it.
						YijiangoumaiActivity.this.shuru
								.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										s.toString().length()) });
					} else if (Long.parseLong(s.toString()) < 100)
						sToast("单笔购买不能少于100人民币");
					// The shown amount is the typed integer plus "." plus the suffix from
					// Tools.getRandomCount, so "200" shows as "200.", then the suffix, then "元".
					String random_money = Tools.getRandomCount(99, 10);
					tv_money.setText(s.toString().trim() + "." + random_money
							+ "元");
					tv_qian.setText("." + random_money);
					// This return takes effect only after finally has written the quantity, so the
					// code below runs only when parsing failed.
					return;
				} else {
					tv_money.setText("0.00元");
					tv_qian.setText("");
					YijiangoumaiActivity.this.shuru
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									10) });
				}
			} catch (Exception e) {
				// 输入无法解析为数字时，按下方默认方式显示
			} finally {
				// For blank input shuru is still "0", so the quantity written is "0".
				BigDecimal b1 = new BigDecimal(shuru);
				BigDecimal b2 = new BigDecimal(rate);
				EditText et = (EditText) findViewById(R.id.yijiangoumai_jieguo);
				// Three decimal places rounded half up; amount 100 at rate 3 gives
				// 33.333. Without today's rate there is no quantity yet.
				if (b2.signum() != 0)
					et.setText(new DecimalFormat("#.###").format(b1
							.divide(b2, 3, BigDecimal.ROUND_HALF_UP).doubleValue()));
			}
			// Reached only after a parse failure. For empty text the money resets to "0.00元" and
			// the quantity is recomputed from "0".
			String random_money = Tools.getRandomCount(99, 10);
			tv_money.setText(s.toString().trim() + "." + random_money
					+ "元");
			tv_qian.setText("." + random_money);
			if (TextUtils.isEmpty(s.toString().trim())) {
				tv_money.setText("0.00元");
				tv_qian.setText("");
			}
			BigDecimal b1 = new BigDecimal(shuru);
			BigDecimal b2 = new BigDecimal(rate);
			EditText et = (EditText) findViewById(R.id.yijiangoumai_jieguo);
			if (b2.signum() != 0)
				et.setText(new DecimalFormat("#.###").format(b1
						.divide(b2, 3, BigDecimal.ROUND_HALF_UP).doubleValue()));
		}

		/**
		 * Cuts the text to two digits after the last dot, writes it back, moves the cursor to the
		 * end and warns; "12.345" becomes "12.34". Writing the text back fires the watcher again
		 * with the shorter value.
		 */
		public String dealStr(String s) {
			int index = s.lastIndexOf(".");
			if (index > -1) {
				if (s.substring(index + 1).length() > 2) {
					s = s.substring(0, index + 3);
					EditText eText = (EditText) findViewById(R.id.yijiangoumai_shuru);
					eText.setText(s);
					eText.setSelection(s.length());
					sToast("人民币最多两位小数");
				}
			}
			return s;
		}
	}

	/**
	 * 打开充值记录页面
	 */
	public void buyJiLu(View view) {
		// Opens the recharge record screen without closing this one.
		startActivity(new Intent(this, ChongzhijiluActivity.class));
	}

	/**
	 * Sets the whole hint at 12 units, with true meaning density-independent pixels, so the hint
	 * can be smaller than the typed text.
	 */
	public void setTextSize(String text, EditText editText) {
		SpannableString ss = new SpannableString(text);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setHint(new SpannedString(ss));
	}
}
