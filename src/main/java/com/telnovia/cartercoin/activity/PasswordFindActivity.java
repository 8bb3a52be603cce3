/*
 * Lets a user reset a forgotten password by phone. onValidateCode checks the number, asks the
 * server for an SMS code, and keeps both the number and the code the server returns in fields. It
 * then starts a countdown on the send button. onSubmit sends the new password only when the number
 * typed then still matches the stored number and the typed code matches the stored code, and it
 * closes the screen on success. The countdown works by the handler reposting the thread object
 * once a second until count reaches zero, and onDestroy removes any pending post.
 */
package com.telnovia.cartercoin.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.DataManagerTools;
import com.telnovia.cartercoin.config.HttpConnect;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class PasswordFindActivity extends BaseActivity {
	private Button btn_send_code;
	/**
	 * Filled from the server response in onValidateCode and compared, ignoring case, with the
	 * typed code in onSubmit.
	 */
	private String code = "";
	/**
	 * The number the last code request was made for; onSubmit rejects any other number typed
	 * later.
	 */
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password_find);

		TextView tv = (TextView) findViewById(R.id.login_main_title_text);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		// 设置字体
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/FZLTXHK_GBK1_0.TTF");
		tv.setTypeface(tf);
		// 设置加粗
		TextPaint tp = tv.getPaint();
		tp.setFakeBoldText(true);
		RelativeLayout titleBack = (RelativeLayout) this
				.findViewById(R.id.title_back);
		titleBack.setOnClickListener(new TitleBack());

	}

	public void onValidateCode(View v) {
		EditText phone_number = (EditText) this
				.findViewById(R.id.phone_number);
		phone = phone_number.getText().toString();
		// Needs non-blank text that NumberUtils.isNumber accepts and that is exactly 11 characters
		// long; otherwise only a toast is shown and no request is made.
		if (StringUtils.isNotBlank(phone) && NumberUtils.isNumber(phone)
				&& phone.length() == 11) {
			Map<String, String> par = new HashMap<String, String>();
			par.put("mobile", phone);
			mZProgressHUD.show();
			HttpConnect.post(this, "sms_member_code", par,
					new com.squareup.okhttp.Callback() {
						@Override
						public void onResponse(Response arg0) throws IOException {
							JSONObject data = JSONObject.fromObject(arg0.body()
									.string());
							if (data.get("status").equals("success")) {
								// The code comes from the first object of the response's data
								// array; posting thread then starts the button countdown.
								code = data.getJSONArray("data")
										.getJSONObject(0).getString("code");
								handler.post(thread);
							} else {
								sToast(data.getString("msg"));
							}
							mZProgressHUD.cancel();
						}

						@Override
						public void onFailure(Request arg0, IOException arg1) {
							sToast("链接超时！");
							mZProgressHUD.cancel();
						}
					});

		} else {
			sToast("请填入正确的手机号!");
		}
	}

	/**
	 * Ticks left in the send-button countdown; put back to 60 when it runs out so the next request
	 * starts fresh.
	 */
	private int count = 60;

	/**
	 * Built as a field during construction, so its messages are handled on the activity's thread
	 * and may touch btn_send_code. Each 0x111 message lowers count by one: the first turns 60 into
	 * 59 and shows " （59s) " with the button disabled. The message that brings count to 0 restores
	 * the button's label and colour, makes it clickable, resets count to 60 and posts nothing
	 * further, which ends the chain.
	 */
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
	 * Never started; it serves only as a Runnable posted to handler, so run executes on the
	 * handler's thread and just queues the next 0x111 message.
	 */
	Thread thread = new Thread() {
		public void run() {
			handler.sendEmptyMessage(0x111);
		}
	};

	@Override
	public void initData() {

	}

	public void onSubmit(View v) {
		EditText phone_number = (EditText) this
				.findViewById(R.id.phone_number);
		String phoneNum = phone_number.getText().toString();
		// phone is set only by onValidateCode, so before any code request the stored number is
		// empty and every submission ends in the phone-number error.
		if (StringUtils.isNotBlank(phoneNum)
				&& phoneNum.equalsIgnoreCase(phone)) {
			EditText phone_code = (EditText) this
					.findViewById(R.id.phone_code);
			String code = phone_code.getText().toString();
			if (StringUtils.isNotBlank(code) && code.equalsIgnoreCase(this.code)) {
				EditText phone_password = (EditText) this
						.findViewById(R.id.phone_password);
				String password = phone_password.getText().toString();
				if (StringUtils.isBlank(password)) {
					sToast("请输入密码");
				} else {
					Map<String, String> par = new HashMap<String, String>();
					// The number is sent under the name key, together with the typed code and the
					// new password.
					par.put("name", phone);
					par.put("code", code);
					par.put("password", password);
					mZProgressHUD.show();
					HttpConnect.post(this, "member_modify_password_byname", par,
							new com.squareup.okhttp.Callback() {
								@Override
								public void onResponse(Response arg0) throws IOException {
									JSONObject data = JSONObject
											.fromObject(arg0.body().string());
									if (data.get("status").equals("success")) {
										sToast("修改密码成功");
										PasswordFindActivity.this.finish();
									} else {
										sToast(data.getString("msg"));
									}
									mZProgressHUD.cancel();
								}

								@Override
								public void onFailure(Request arg0, IOException arg1) {
									sToast("链接超时！");
									mZProgressHUD.cancel();
								}
							});

				}
			} else {
				sToast("请输入正确的验证码");
			}
		} else {
			sToast("手机号错误，请重新输入");
		}

	}

	/**
	 * Expects the button's parent to be a LinearLayout whose first child is the password EditText,
	 * which DataManagerTools.TextVisiblePassword then toggles.
	 */
	public void onTextVisiblePassword3(View v) {
		ImageButton me = (ImageButton) v;
		EditText editText = (EditText) ((LinearLayout) v.getParent())
				.getChildAt(0);
		DataManagerTools.TextVisiblePassword(me, editText);
	}

	class TitleBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			PasswordFindActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending posts stops a countdown tick from changing the button after the
		// activity is gone.
		if (handler != null) {
			handler.removeCallbacks(thread);
		}
	}
}
