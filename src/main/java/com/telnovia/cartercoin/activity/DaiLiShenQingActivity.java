/*
 * Collects an agent application (name, birthday, phone, ID number, sex and level) from the
 * logged-in user and posts it to the server, or shows and locks an application the server already
 * holds. onCreate finds the views and builds the popups before wiring listeners. Each onResume
 * either fixes the level to 主任 from an intent extra or queries the server; the answer can lock the
 * form and rebind the submit button to open the payment screen. The level code in level_type is
 * shared by the level popup, onResume, the server query and commitShenQing, and views are only
 * touched on the UI thread.
 */
package com.telnovia.cartercoin.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import util.AddSpaceTextWatcher;
import util.PopBirthHelper;
import util.PopBirthHelper.OnClickOkListener;

/**
 * 代理申请控制器
 */
public class DaiLiShenQingActivity extends BaseActivity {
    /**
     * Shows the logged-in user's phone number as plain text, not an editable field; commitShenQing
     * still checks it is not empty.
     */
    private TextView tv_mobile;
    private EditText et_name, et_idnumber;
    private Button btn_nan, btn_nv, btn_quxiao_sel_sex;
    private TextView tv_sex, tv_sel_daili_level, tv_birthday;
    private PopBirthHelper popBirthHelper;
    /**
     * level_type holds "10" for 副主任 or "20" for 主任 and stays null until a level is picked or set
     * by onResume; commitShenQing refuses to submit while it is empty. msg carries the server
     * message from the network callback into the UI runnable that toasts it.
     */
    private String feiYong, msg, level_type;
    private Button btn_commitshenqing;
    /**
     * The watcher groups the ID number with spaces as the user types, which is why every later
     * read of et_idnumber strips spaces before counting or sending.
     */
    private AddSpaceTextWatcher[] asEditTexts = new AddSpaceTextWatcher[1];
    // popupwindow
    private Button btn_zhuren, btn_fuzhuren, btn_quxiao;
    /**
     * Both popup contents are inflated once in initData and reused; a new PopupWindow wraps the
     * same view on each tap.
     */
    private View view, view_sex;
    /**
     * Rebuilt on each tap of the level or sex field; the dismiss and choice buttons sit inside
     * these popups, so they can only be pressed once the matching window exists.
     */
    private PopupWindow window, window_sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run after setContentView so findViewById finds the layout, and before
        // setUpView, which attaches listeners to the views it stores.
        setContentView(R.layout.activity_daili_shengqing);
        initData();
        setUpView();
    }

    @Override
    public void initData() {
        et_name = (EditText) findViewById(R.id.et_name);
        tv_sex = (TextView) findViewById(R.id.et_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        et_idnumber = (EditText) findViewById(R.id.et_shenfenzheng_Num);
        tv_mobile = (TextView) findViewById(R.id.et_phone_num);
        btn_commitshenqing = (Button) findViewById(R.id.btn_commitshenqing);
        tv_sel_daili_level = (TextView) findViewById(R.id.tv_sel_daili_level);
        // The watcher is bound to et_idnumber here, before any hint or text is set on it.
        asEditTexts[0] = new AddSpaceTextWatcher(et_idnumber, 21);
        asEditTexts[0].setSpaceType(AddSpaceTextWatcher.SpaceType.IDCardNumberType);

        // Hints are drawn at 12dp through setTextSize; the EditText overload is chosen for
        // et_idnumber and et_name, the TextView one for the rest.
        setTextSize("  请输入您的身份证号", et_idnumber);
        setTextSize("  请选择性别", tv_sex);
        setTextSize("  请输入您的手机号", tv_mobile);
        setTextSize("  姓名", et_name);
        setTextSize("  请选择代理级别", tv_sel_daili_level);
        setTextSize("  请选择出生日期", tv_birthday);
        // 选择代理级别
        view = View.inflate(this, R.layout.daili_level_popupwindow_item, null);
        btn_fuzhuren = (Button) view.findViewById(R.id.photo_popupwindow_item_photo);
        btn_zhuren = (Button) view.findViewById(R.id.photo_popupwindow_item_camera);
        btn_quxiao = (Button) view.findViewById(R.id.photo_popupwindow_item_look);
        // 选择性别
        view_sex = View.inflate(this, R.layout.sel_sex_popupwindow_item, null);
        btn_nan = (Button) view_sex.findViewById(R.id.btn_nan);
        btn_nv = (Button) view_sex.findViewById(R.id.btn_nv);
        btn_quxiao_sel_sex = (Button) view_sex.findViewById(R.id.btn_quxiao_sel_sex);
        // 获取用户的手机号
        tv_mobile.setText(LoginUser.getInstantiation(getApplicationContext()).getLoginUser().getPhoneNum());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to this screen, so the server query repeats, for example
        // after coming back from the payment screen. A non-empty "shengzhuren" extra skips the
        // query and locks the level to 主任 with code "20".
        String shengzhuren = getIntent().getStringExtra("shengzhuren");
        if (TextUtils.isEmpty(shengzhuren) == false) {
            tv_sel_daili_level.setText("主任");
            tv_sel_daili_level.setClickable(false);
            level_type = "20";
        } else {
            getDaiLiInfo();
        }

    }

    private void setUpView() {
        // The birthday picker reports the chosen date as a string, which goes straight into
        // tv_birthday and is later sent unchanged.
        popBirthHelper = new PopBirthHelper(this);
        popBirthHelper.setOnClickOkListener(new OnClickOkListener() {

            @Override
            public void onClickOk(String birthday) {
                tv_birthday.setText(birthday);
            }
        });
        btn_quxiao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        btn_fuzhuren.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Level choices write the code first, then close the popup and show the matching
                // label; the code, not the label, is what gets submitted.
                level_type = "10";
                window.dismiss();
                tv_sel_daili_level.setText("副主任");
            }
        });

        btn_zhuren.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                level_type = "20";
                window.dismiss();
                tv_sel_daili_level.setText("主任");
            }
        });
        btn_quxiao_sel_sex.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                window_sex.dismiss();
            }
        });
        btn_nan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                window_sex.dismiss();
                tv_sex.setText("男");
            }
        });
        btn_nv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                window_sex.dismiss();
                tv_sex.setText("女");
            }
        });
        tv_sel_daili_level.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup spans the screen width, slides in with the custom animation and is
                // anchored to the bottom of the window through the submit button. The translucent
                // black background (alpha 0xb0) is what lets taps outside dismiss it.
                window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                window.setOutsideTouchable(true);
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                window.setBackgroundDrawable(dw);
                window.setAnimationStyle(R.style.Mypopwindow_anim_style);
                window.showAtLocation((View) findViewById(R.id.btn_commitshenqing), Gravity.BOTTOM, 0, 0);

            }
        });

        tv_sex.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same construction as the level popup, using the sex content view.
                window_sex = new PopupWindow(view_sex, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                window_sex.setOutsideTouchable(true);
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                window_sex.setBackgroundDrawable(dw);
                window_sex.setAnimationStyle(R.style.Mypopwindow_anim_style);
                window_sex.showAtLocation((View) findViewById(R.id.btn_commitshenqing), Gravity.BOTTOM, 0, 0);
            }
        });
        // This listener is the default; getDaiLiInfo replaces it for server states "2" and "3" so
        // the same button opens payment instead.
        btn_commitshenqing.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                commitShenQing();
            }
        });
        tv_birthday.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popBirthHelper.show(tv_birthday);
            }
        });
    }

    /**
     * 提交申请
     */
    private void commitShenQing() {
        // Checks run in this order and only the first failing one is shown. The ID must be exactly
        // 18 characters once the watcher's grouping spaces are removed.
        if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            // Checks are in field order, so with name and birthday both empty only the name toast
            // appears.
            sToast("姓名不能为空");
        } else if (TextUtils.isEmpty(tv_birthday.getText().toString().trim())) {
            sToast("出身日期不能为空");
        } else if (TextUtils.isEmpty(tv_mobile.getText().toString().trim())) {
            sToast("手机号不能为空");
        } else if (TextUtils.isEmpty(et_idnumber.getText().toString().trim())) {
            sToast("身份证号不能为空");
        } else if (et_idnumber.getText().toString().replace(" ", "").length() != 18) {
            sToast("身份证号输入不合法");
        } else if (TextUtils.isEmpty(level_type)) {
            sToast("未选择要代理申请的级别");
        } else if (TextUtils.isEmpty(tv_sex.getText().toString().trim())) {
            sToast("请选择性别");
        } else {
            Map<String, String> par = new HashMap<>();
            // The application is keyed by the logged-in user's id, the same id getDaiLiInfo
            // queries with.
            String id = LoginUser.getInstantiation(getApplicationContext()).getLoginUser().getUserId();
            par.put("id", id);
            par.put("name", et_name.getText().toString().trim());
            // The label maps to a code, 男 to "1" and 女 to "0"; the popup only ever writes those
            // two labels, so the validated non-empty text always yields a sex key.
            if (tv_sex.getText().toString().trim().equals("男")) {
                par.put("sex", "1");
            } else if (tv_sex.getText().toString().trim().equals("女")) {
                par.put("sex", "0");
            }
            par.put("birthday", tv_birthday.getText().toString().trim());
            par.put("mobile", tv_mobile.getText().toString().trim());
            par.put("idnumber", et_idnumber.getText().toString().replace(" ", ""));
            par.put("agenttype", level_type);
            // The success and error branches below switch to the UI thread with runOnUiThread
            // before touching views.
            HttpConnect.post(this, "memmber_agent_add", par, new Callback() {

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body is trimmed before parsing, and "msg" is read before the status
                    // check so the error branch can toast it.
                    JSONObject data = JSONObject.fromObject(response.body().string().trim());
                    msg = data.getString("msg");

                    if (data.get("status").equals("success")) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // On success the button is greyed (0xffaaaaaa), disabled and shows
                                // 审核中, matching how getDaiLiInfo displays a status "0" record on
                                // the next resume.
                                btn_commitshenqing.setText("审核中");
                                btn_commitshenqing.setClickable(false);
                                btn_commitshenqing.setBackgroundColor(0xffaaaaaa);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                sToast(msg);
                            }
                        });
                    }

                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // On failure nothing in the form changes, so the user can submit again.
                    sToast("链接超时！");
                }
            });
        }
    }

    public void setTextSize(String text, EditText editText) {
        // The span covers the whole string with size 12 in dip units (the true flag), so only the
        // hint shrinks while typed text keeps the view's own size.
        SpannableString ss = new SpannableString(text);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }

    /**
     * Same as the EditText overload, for fields the user picks rather than types into.
     */
    public void setTextSize(String text, TextView textView) {
        SpannableString ss = new SpannableString(text);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setHint(new SpannedString(ss));

    }

    /**
     * 获取代理信息
     */
    private void getDaiLiInfo() {
        // The progress overlay stays up until onResponse or onFailure cancels it.
        mZProgressHUD.show();
        Map<String, String> par = new HashMap<>();
        par.put("id", LoginUser.getInstantiation(getApplicationContext()).getLoginUser().getUserId());
        HttpConnect.post(this, "memmber_agent_info", par, new Callback() {

            @Override
            public void onResponse(Response response) throws IOException {
                final JSONObject jsonobj = JSONObject.fromObject(response.body().string());
                if (jsonobj.get("status").equals("success")) {
                    // Record 0 in "data" is the application on file; record 1, when present, is
                    // read only when record 0 has status "1".
                    JSONArray data = jsonobj.getJSONArray("data");
                    // An empty or missing list leaves the form blank and editable, as for a
                    // first-time applicant.
                    if (data != null && data.size() != 0) {
                        // A Handler on the main looper runs handleMessage on the UI thread;
                        // status2 lives only in this one handler, so it is fresh on every query.
                        Handler myHandler = new Handler(getContext().getMainLooper()) {
                            private String status2;

                            @Override
                            public void handleMessage(Message msg) {
                                // Each field is filled from record 0 and then locked: typed fields
                                // lose focusability, picker fields lose clickability so their
                                // popups cannot open.
                                et_name.setText(data.optJSONObject(0).getString("name"));
                                et_name.setFocusable(false);
                                tv_birthday.setText(data.optJSONObject(0).getString("birthday"));
                                tv_birthday.setClickable(false);
                                // Server sex codes map back as "0" to 女 and "1" to 男, the reverse
                                // of commitShenQing's mapping; any other code leaves tv_sex
                                // unchanged.
                                if (data.optJSONObject(0).getString("sex").equals("0")) {
                                    tv_sex.setText("女");
                                } else if (data.optJSONObject(0).getString("sex").equals("1")) {
                                    tv_sex.setText("男");
                                }
                                tv_sex.setFocusable(false);
                                tv_sex.setClickable(false);
                                tv_mobile.setText(data.optJSONObject(0).getString("mobile"));
                                tv_mobile.setFocusable(false);
                                et_idnumber.setText(data.optJSONObject(0).getString("idnumber"));
                                et_idnumber.setFocusable(false);
                                // The level label comes from the server text; level_type itself is
                                // only set in the status "1" branch below.
                                tv_sel_daili_level.setText(data.optJSONObject(0).getString("agenttype"));
                                tv_sel_daili_level.setClickable(false);

                                String status = data.optJSONObject(0).optString("status");
                                // Status "1" leads to record 1: if it has a status, the level
                                // becomes 主任 with code "20" and the button follows record 1's
                                // status. Statuses "0", "2" and "3" only restyle the button from
                                // record 0.
                                if (status.equals("1")) {
                                    JSONObject obj = data.optJSONObject(1);
                                    if (obj != null) {
                                        status2 = data.optJSONObject(1).optString("status");
                                    }
                                    // status2 stays null when record 1 is missing or has no
                                    // status, and the button keeps its default submit listener.
                                    if (TextUtils.isEmpty(status2) == false) {
                                        level_type = "20";
                                        tv_sel_daili_level.setText("主任");
                                        tv_sel_daili_level.setClickable(false);
                                        // A record 1 status of "0" greys and disables the button,
                                        // labelled with the server's statusname.
                                        if (status2.equals("0")) {
                                            btn_commitshenqing.setText(data.optJSONObject(1).getString("statusname"));
                                            btn_commitshenqing.setClickable(false);
                                            btn_commitshenqing.setBackgroundColor(0xffaaaaaa);
                                        } else if (status2.equals("2")) {
                                            // This branch reads statusname from record 1, and
                                            // the fee sent is always "2000".
                                            btn_commitshenqing.setText(data.optJSONObject(1).getString("statusname"));
                                            btn_commitshenqing.setClickable(true);
                                            btn_commitshenqing.setBackgroundColor(0xffff0000);
                                            btn_commitshenqing.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(DaiLiShenQingActivity.this,
                                                            DaiLiShenQing_Pay_Activity.class);
                                                    intent.putExtra("feiyong", "2000");
                                                    startActivity(intent);
                                                }

                                            });
                                        }
                                    }
                                } else if (status.equals("0")) {// 审核中
                                    // Grey and disabled with the server's label; the submit
                                    // listener is not replaced, but a non-clickable button ignores
                                    // taps.
                                    btn_commitshenqing.setText(data.optJSONObject(0).getString("statusname"));
                                    btn_commitshenqing.setClickable(false);
                                    btn_commitshenqing.setBackgroundColor(0xffaaaaaa);
                                } else if (status.equals("2")) {
                                    // Status "2" turns the button red and clickable and swaps its
                                    // listener so a tap opens the payment screen instead of
                                    // resubmitting.
                                    btn_commitshenqing.setText(data.optJSONObject(0).getString("statusname"));
                                    btn_commitshenqing.setClickable(true);
                                    btn_commitshenqing.setBackgroundColor(0xffff0000);
                                    btn_commitshenqing.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(DaiLiShenQingActivity.this,
                                                    DaiLiShenQing_Pay_Activity.class);
                                            // The fee is picked from record 0's label when tapped:
                                            // 主任 sends "5000", 副主任 sends "3000", and any other
                                            // label starts the payment screen with no fee extra.
                                            if (data.optJSONObject(0).getString("agenttype").equals("主任")) {
                                                intent.putExtra("feiyong", "5000");
                                            } else if (data.optJSONObject(0).getString("agenttype").equals("副主任")) {
                                                intent.putExtra("feiyong", "3000");
                                            }
                                            startActivity(intent);
                                        }

                                    });

                                } else if (status.equals("3")) {
                                    // Status "3" follows the same payment path as "2" but with a
                                    // fixed label instead of the server's statusname.
                                    btn_commitshenqing.setText("已通过审核，请付款");
                                    btn_commitshenqing.setClickable(true);
                                    btn_commitshenqing.setBackgroundColor(0xffff0000);
                                    btn_commitshenqing.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(DaiLiShenQingActivity.this,
                                                    DaiLiShenQing_Pay_Activity.class);
                                            if (data.optJSONObject(0).getString("agenttype").equals("主任")) {
                                                intent.putExtra("feiyong", "5000");
                                            } else if (data.optJSONObject(0).getString("agenttype").equals("副主任")) {
                                                intent.putExtra("feiyong", "3000");
                                            }
                                            startActivity(intent);
                                        }

                                    });
                                }

                            }
                        };
                        // Queues one message so handleMessage runs once on the main thread with
                        // the data captured above.
                        myHandler.sendEmptyMessage(0);
                    }

                } else {
                    // A non-success status shows the server's message and leaves the form
                    // editable.
                    sToast(jsonobj.getString("msg"));
                }
                // The overlay is cancelled after both branches, including the empty-data case.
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
     * 返回按钮
     *
     * @param v
     */
    public void back(View v) {
        // Closes this screen without setting a result.
        finish();
    }
}
