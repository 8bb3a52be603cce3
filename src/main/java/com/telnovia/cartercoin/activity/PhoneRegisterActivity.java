/*
 * Registers a new account by phone in two steps. onValidateCode validates the number, requests an
 * SMS code, stores the returned code and starts the send-button countdown. It then asks
 * member_getinfo about that number to learn its introducer, and through showReferee either fills
 * and hides the referee field or shows it empty. onRegisterInfo requires the same number, the
 * matching code and a ticked agreement, looks up the referee's mobile with member_getinfo, and
 * opens RegisterInfoActivity with the phone and the referee's ID. The activity also stores itself
 * in MyApplication.maps and finishes when it receives a CLOSE_RECEIVER_KEY broadcast.
 */
package com.telnovia.cartercoin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.telnovia.cartercoin.config.MyApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

// 手机注册页面
public class PhoneRegisterActivity extends BaseActivity {
	/**
	 * Action string that another component can broadcast to close this screen through
	 * CloseReceiver.
	 */
	public static final String CLOSE_RECEIVER_KEY = "com.telnovia.cartercoin.activity.PhoneRegisterActivity.close";
	//推荐人线性布局
	private LinearLayout ll_referee;
	//推荐人输入框
	private EditText tv_referee;

	private CloseReceiver closeReceiver;
	private Button btn_send_code;
	private EditText tv_phone;
	private TextView tv_xiexi;
	/**
	 * Whether the agreement is ticked; onXieyiSeleYes flips it and onRegisterInfo requires it to
	 * be true.
	 */
	private Boolean xieyi = false;
	private String code = "";
	private String phone = "";
	/**
	 * Filled by the introducer lookup in onValidateCode. It keeps its previous value if that
	 * lookup fails or does not report success, and showReferee treats an empty value as no known
	 * introducer.
	 */
	private String introducerid = "";
	private String introducermobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone_register);
		
		//推荐人
		ll_referee = (LinearLayout) this.findViewById(R.id.ll_referee);
		
		tv_referee = (EditText) this.findViewById(R.id.phone_referee);

		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		//手机号输入框
		tv_phone = (EditText) findViewById(R.id.phone_number);
		TextView tv = (TextView) findViewById(R.id.login_main_title_text);
		// 设置字体
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
		tv.setTypeface(tf);

		// 设置加粗
		TextPaint tp = tv.getPaint();
		tp.setFakeBoldText(true);
		// 协议按钮
		tv_xiexi = (TextView) this.findViewById(R.id.tv_xiexi);

		RelativeLayout titleBack = (RelativeLayout) this.findViewById(R.id.title_back);
		titleBack.setOnClickListener(new TitleBack());

		closeReceiver = new CloseReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CLOSE_RECEIVER_KEY);
		// Must stay paired with the unregisterReceiver call in onDestroy, or the receiver outlives
		// the activity.
		registerReceiver(closeReceiver, filter);

		// Stores this instance in a shared map under the key PhoneRegisterActivity.
		MyApplication.maps.put("PhoneRegisterActivity", this);

		tv_xiexi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhoneRegisterActivity.this, LoginXieyiActivity.class);
				PhoneRegisterActivity.this.startActivity(intent);
			}
		});

	}
	/**
	 * 发送验证码，并查询该手机号的推荐人
	 * @param v
	 */
	public void onValidateCode(View v) {
		// Reads from the field cached in onCreate; the number is kept so onRegisterInfo can
		// require it unchanged.
		phone = tv_phone.getText().toString();
		
		if (StringUtils.isNotBlank(phone) && NumberUtils.isNumber(phone) && phone.length() == 11) {
			Map<String, String> par = new HashMap<String, String>();
			par.put("mobile", phone);
			mZProgressHUD.show();
			HttpConnect.post(this, "sms_member_code", par, new Callback() {

				@Override
				public void onResponse(Response arg0) throws IOException {
					JSONObject data = JSONObject.fromObject(arg0.body().string());
					if (data.get("status").equals("success")) {

						code = data.getJSONArray("data").getJSONObject(0).getString("code");

						// The countdown starts as soon as the code arrives, before the introducer
						// lookup below is answered.
						handler.post(thread);

						Map<String, String> par = new HashMap<String, String>();
						par.put("mobile", phone);
						par.put("id", "0");

						HttpConnect.post(PhoneRegisterActivity.this, "member_getinfo", par, new Callback() {

							public void onFailure(Request arg0, IOException arg1) {
								// Both failure and response end in showReferee, and runOnUiThread
								// moves that view update onto the UI thread.
								runOnUiThread(showReferee);
							}

							public void onResponse(Response arg0) throws IOException {
								JSONObject data = JSONObject.fromObject(arg0.body().string());

								if (data.get("status").equals("success")) {
									introducerid = data.getJSONArray("data").getJSONObject(0)
											.getString("introducerid");
									introducermobile = data.getJSONArray("data").getJSONObject(0)
											.getString("introducermobile");
								}
								runOnUiThread(showReferee);
							}
						});

					} else {
						sToast(data.getString("msg"));
					}
					
					
					
					// Cancels the progress HUD without waiting for the nested introducer lookup.
					mZProgressHUD.cancel();
				}
				public void onFailure(Request arg0, IOException arg1) {
					sToast("链接超时！");
					mZProgressHUD.cancel();
				}
			});

		} else {
			sToast("请填入正确的手机号!");
		}
	}
	//推荐人查询有结果后更新推荐人输入框
	private Runnable showReferee = new Runnable() {
		// Example: a lookup that leaves introducerid as "" shows the referee row for manual entry.
		// One that returns a non-empty id hides the row and fills tv_referee with
		// introducermobile, which onRegisterInfo then resolves.
		public void run() {
			if ("".equals(introducerid)) {
				ll_referee.setVisibility(View.VISIBLE);
			} else {
				ll_referee.setVisibility(View.GONE);
				tv_referee.setText(introducermobile);
			}
		}
	};
	/**
	 * 切换是否同意协议
	 * @param v
	 */
	public void onXieyiSeleYes(View v) {
		// The clicked view must be a RelativeLayout whose first child is the ImageView showing the
		// tick state.
		ImageView imageView = (ImageView) ((RelativeLayout) v).getChildAt(0);
		if (xieyi) {
			imageView.setImageResource(R.drawable.xieyi_sele_no);
		} else {
			imageView.setImageResource(R.drawable.xieyi_sele_yes);
		}
		xieyi = !xieyi;
	}

	public void onRegisterInfo(View v) {
		EditText phone_number = (EditText) this.findViewById(R.id.phone_number);
		String phoneNum = phone_number.getText().toString();
		// phone holds the number of the last code request, so a blank number, a different number,
		// or no request yet all give the phone error.
		if (StringUtils.isNotBlank(phoneNum) && phoneNum.equalsIgnoreCase(phone)) {
			EditText phone_code = (EditText) this.findViewById(R.id.phone_code);
			String code = phone_code.getText().toString();
			if (StringUtils.isNotBlank(code) && code.equalsIgnoreCase(this.code)) {
				if (xieyi) {
					
					// Taken from the field whether the user typed it or showReferee filled it.
					String refereePhone = tv_referee.getText().toString();

					Map<String, String> par = new HashMap<String, String>();
					par.put("mobile", refereePhone);
					par.put("id", "0");

					HttpConnect.post(this, "member_getinfo", par, new Callback() {
						public void onFailure(Request arg0, IOException arg1) {
							sToast("链接超时！");
						}

						public void onResponse(Response arg0) throws IOException {
							JSONObject data = JSONObject.fromObject(arg0.body().string());
							// Only the ID of the first data entry is forwarded; any status other
							// than success is reported as a missing referee.
							if (data.get("status").equals("success")) {
								String id = data.getJSONArray("data").getJSONObject(0).getString("ID");
								if (id == null) {
									sToast("您的推荐人不存在");
								} else {
									Intent intent = new Intent(PhoneRegisterActivity.this, RegisterInfoActivity.class);
									// RegisterInfoActivity receives the validated phone and the
									// referee's ID as extras.
									intent.putExtra("phone", phone);
									intent.putExtra("introducerid", id);
									PhoneRegisterActivity.this.startActivity(intent);
								}
							} else {
								sToast("您的推荐人不存在");
							}
						}
					});

				} else {
					sToast("请阅读协议");
				}
			} else {
				sToast("请输入正确的验证码");
			}
		} else {
			sToast("手机号错误，请重新输入");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending callbacks after unregistering stops a countdown tick from updating the
		// button once the activity is destroyed.
		unregisterReceiver(closeReceiver);
		if (handler != null) {
			handler.removeCallbacks(thread);
		}
	}

	@Override
	public void initData() {

	}

	private class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PhoneRegisterActivity.this.finish();
		}
	}

	class TitleBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			PhoneRegisterActivity.this.finish();
		}
	}

	/**
	 * The countdown starts at 60. Each 0x111 message subtracts one and reposts after 1000 ms, so
	 * the button shows 59s down to 1s before it is enabled again and count is reset.
	 */
	private int count = 60;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0x111) {
				count--;
				if (count <= 0) {
					btn_send_code.setTextColor(0xFFFF3300);
					btn_send_code.setText("发送验证码");
					btn_send_code.setClickable(true);
					count = 60;
					handler.removeCallbacks(thread);
				} else {
					btn_send_code.setTextColor(0x66000000);
					btn_send_code.setText(" （" + count + "s) ");
					btn_send_code.setClickable(false);
					postDelayed(thread, 1000);
				}
			}
		};
	};

	/**
	 * Used only as a Runnable that handler posts; it is never started as a thread.
	 */
	Thread thread = new Thread() {
		public void run() {
			handler.sendEmptyMessage(0x111);
		}
	};
}
