/*
 * Shows the level passed in the "level" extra as a title and picture, and offers an apply button
 * only for level "10". The button opens DaiLiShenQingActivity and closes this screen.
 */
package com.telnovia.cartercoin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;

public class CurrentDaiLiShengQingLevel extends BaseActivity {
	private ImageView iv_daili_level_pic;
	private TextView tv_level;
	private String level;
	private Button btn_dailishenqing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_daili_shengqing_level);

		initData();
		setUpView();
	}

	@Override
	public void initData() {
		iv_daili_level_pic = (ImageView) findViewById(R.id.iv_daili_level_pic);
		tv_level = (TextView) findViewById(R.id.tv_level);
		btn_dailishenqing = (Button) findViewById(R.id.btn_dailishenqing);

		// The caller must supply this extra, since the comparison below calls equals on it.
		level = getIntent().getStringExtra("level");

		// Only the exact string "10" gives 副主任 with the visible button; any other value shows 主任
		// and removes the button.
		if (level.equals("10")) {
			btn_dailishenqing.setVisibility(View.VISIBLE);
			tv_level.setText("副主任");
			iv_daili_level_pic.setImageResource(R.drawable.fuzhuren_pic);
		} else {
			btn_dailishenqing.setVisibility(View.GONE);
			tv_level.setText("主任");
			iv_daili_level_pic.setImageResource(R.drawable.zhiren_pic);
		}

	}

	private void setUpView() {
		btn_dailishenqing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CurrentDaiLiShengQingLevel.this,
						DaiLiShenQingActivity.class);
				// Passes the extra "shengzhuren" with the value "hh" to the next screen.
				intent.putExtra("shengzhuren", "hh");
				startActivity(intent);
				// Finishing here means leaving the next screen does not return to this one.
				finish();
			}
		});

	}

	// 返回上一页
	public void back(View v) {
		finish();
	}

}
