/*
 * Signs a user in with a phone number and a password. onLogin checks that both fields are filled
 * and posts them to member_login. On success it reads ID, pic, nickname and type from the first
 * entry of the response's data array and passes them, with the phone number, to LoginUser. It then
 * removes the activity stored as LoginMainActivity, opens InterfaceMainActivity and closes itself.
 * Other handlers open the password-recovery screen, toggle password visibility, and close the
 * screen from the title bar's back area.
 */
package com.telnovia.cartercoin.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.DataManagerTools;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.config.MyApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class PhoneLoginActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone_login);

		TextView tv = (TextView) findViewById(R.id.login_main_title_text);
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

	/**
	 * Expects the button's parent to be a LinearLayout with the password EditText as its first
	 * child.
	 */
	public void onTextVisiblePassword(View v) {
		ImageButton me = (ImageButton) v;
		EditText editText = (EditText) ((LinearLayout) v.getParent())
				.getChildAt(0);
		DataManagerTools.TextVisiblePassword(me, editText);
	}

	public void onOpenPasswordFind(View v) {
		Intent intent = new Intent(this, PasswordFindActivity.class);
		startActivity(intent);
	}

	public void onLogin(View v) {
		EditText phone_number = (EditText) this
				.findViewById(R.id.phone_number);
		// Final so the response callback can pass it to LoginUser.login.
		final String phone = phone_number.getText().toString();
		EditText phone_password = (EditText) this
				.findViewById(R.id.phone_password);
		String password = phone_password.getText().toString();
		// Phone is checked before password, so when both are blank only the phone prompt appears.
		if (StringUtils.isBlank(phone)) {
			sToast("请输入手机号");
		} else if (StringUtils.isBlank(password)) {
			sToast("请输入密码");
		} else {
			Map<String, String> par = new HashMap<String, String>();
			par.put("name", phone);
			par.put("password", password);
			mZProgressHUD.show();
			HttpConnect.post(this, "member_login", par, new Callback() {
				public void onResponse(Response arg0) throws IOException {
					JSONObject data = JSONObject.fromObject(arg0.body()
							.string());
					// Any status other than success gives the same wrong-name-or-password toast,
					// whatever msg the server returned.
					if (data.get("status").equals("success")) {
						String id = data.getJSONArray("data")
								.getJSONObject(0).getString("ID");
						String headUrl = data.getJSONArray("data")
								.getJSONObject(0).getString("pic");
						String nickName = data.getJSONArray("data")
								.getJSONObject(0).getString("nickname");
						String type = data.getJSONArray("data")
								.getJSONObject(0).getString("type");
						sToast("登录成功");
						LoginUser
								.getInstantiation(getApplicationContext())
								.login(id, headUrl, nickName, phone, type);
						// Called only after LoginUser.login has received the user's fields.
						sendBroadcastRegisterDone();
					} else {
						sToast("您的登录名或密码错误");
					}
					mZProgressHUD.cancel();
				}
				public void onFailure(Request arg0, IOException arg1) {
					sToast("链接超时！");
					mZProgressHUD.cancel();
				}
			});
		}
	}

	@Override
	public void initData() {

	}

	/**
	 * Calling finish after startActivity leaves InterfaceMainActivity on top without this screen
	 * beneath it; deleteActivity is given the key LoginMainActivity.
	 */
	private void sendBroadcastRegisterDone()
	{
		MyApplication.deleteActivity("LoginMainActivity");
		Intent intent = new Intent(this,  InterfaceMainActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	class TitleBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			PhoneLoginActivity.this.finish();
		}

	}

}
