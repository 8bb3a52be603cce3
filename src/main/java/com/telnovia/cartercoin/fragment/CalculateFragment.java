/*
 * Drives the mining dial screen. A tap on the start button posts member_mine_start, and on success
 * wakuang() enters the running state: dial animations, a one-second clock timer and a ten-second
 * member_mine_info poll. stopWakuang() undoes this when the server reports zero elapsed time or
 * the user is not logged in. wakuangInfo is the shared poll: initData calls it with starting true
 * to resume a session the server still counts, while onResume and the poll timer pass false to
 * refresh only time and bonus. Timer ticks and HTTP callbacks hand view work to a Handler on the
 * main looper, and wakuangzhong, time, totalTimes and the two timers are the state these paths
 * share.
 */
package com.telnovia.cartercoin.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.config.IContext;
import com.telnovia.android.fragment.base.BaseFragment;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.activity.InterfaceMainActivity;
import com.telnovia.cartercoin.activity.WaKuangRankingActivity;
import com.telnovia.cartercoin.broadcastreceiver.ChangePicReceiver;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.view.RunningTextView;

import java.io.IOException;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.util.DateUtil;

public class CalculateFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_rank;
    private View view;
    private ImageView biaopanWait;
    private ImageView biaopanDabeijing;
    private AlphaAnimation mHideAnimation1 = null;
    private AlphaAnimation mHideAnimation2 = null;
    /**
     * True from wakuang() until stopWakuang() runs; it blocks a second start request while one
     * session is running.
     */
    private boolean wakuangzhong = false;
    private Animation operatingAnim;
    private Animation rotateAnimation;
    private Timer wakuangInfoTimer = null;
    private TimerTask wakuangInfoTask;
    /**
     * Elapsed seconds of the current session. Each poll overwrites it with the server's "times",
     * and the clock task adds one per second in between.
     */
    private long time = 0;
    private Timer totleTimeTimer = null;
    /**
     * Milliseconds for the R.anim.tip sweep; the cover image is hidden after half of it, 1500 ms.
     */
    private long xiaoguoDuration = 3 * 1000;
    private ImageView biaopan_hour;
    /**
     * Length of one full turn of the hour hand in seconds, parsed from the server's "totlatimes"
     * field.
     */
    private int totalTimes;
    private RunningTextView tv;
    private String date;
    private String totalTimesstr;
    private TextView tv_test;
    private ChangePicReceiver receiver;
    private ImageView touxiangView;
    /**
     * Stores param1 in the arguments bundle under the key "agrs1".
     */
    public static CalculateFragment newInstance(String param1) {
        CalculateFragment fragment = new CalculateFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All views are looked up from this inflated root, and later handlers reach them through
        // the view field.
        view = inflater.inflate(R.layout.fragment_calculate, container, false);
        tv = (RunningTextView) view.findViewById(R.id.wakuang_bonus);
        // The bonus counter shows four decimal places, and playNumber later parses its current
        // text as the start value.
        tv.setFormat("0.0000");
        ((TextView) view.findViewById(R.id.fragment_share_title_text)).setText("挖矿");
        tv_test = (TextView) view.findViewById(R.id.tv_test);
        biaopanWait = (ImageView) view.findViewById(R.id.biaopan_wait);
        biaopanDabeijing = (ImageView) view.findViewById(R.id.biaopan_dabeijing);
        touxiangView = ((ImageView) view.findViewById(R.id.title_touxiang));
        biaopan_hour = ((ImageView) view.findViewById(R.id.biaopan_hour));
        tv_rank = (TextView) view.findViewById(R.id.wakuang_ranking);
        view.findViewById(R.id.biaopan_wakuang_button).setOnClickListener(new Wakuang());
        tv_rank.setOnClickListener(this);
        // Updates the header avatar when a "pic" broadcast arrives. It is unregistered in
        // onDestroyView.
        receiver = new ChangePicReceiver(touxiangView, (InterfaceMainActivity) getActivity());
        IntentFilter filter = new IntentFilter("pic");
        getActivity().registerReceiver(receiver, filter);
        // Runs after the views are bound, because it loads the avatar into touxiangView and the
        // poll it starts writes to these views.
        initData();
        if ("http://203.0.113.10:85/Api/".equalsIgnoreCase("http://203.0.113.10:85/Api/")){
            tv_test.setVisibility(View.GONE);
        }else {
            tv_test.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class Wakuang implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The flag is checked here and again in startWakuang, so taps while a session is
            // running send no request.
            if (!wakuangzhong) {
                new Handler(getContext().getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        startWakuang();
                    }
                }.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Switches the dial to idle. Its work is posted to the main looper, so it can be called from
     * the poll's HTTP callback. The timers and the progress animation are cancelled only if
     * wakuangInfoTimer exists, that is, only after wakuang() has run once.
     */
    private void stopWakuang() {

        new Handler(getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                setWaitHideAnimation();
                setDabeijingHideAnimation();
                ((ImageView) view.findViewById(R.id.text_wakuang)).setImageResource(R.drawable.text_wakuang_03);
                ImageView biaopanXiaoguo = ((ImageView) view.findViewById(R.id.biaopan_jindu_zhedang));
                biaopanXiaoguo.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.wakuang_time)).setText("00:00:00");

                if (wakuangInfoTimer != null) {
                    if (operatingAnim != null) {
                        operatingAnim.cancel();
                    }
                    wakuangInfoTimer.cancel();
                    if (totleTimeTimer != null){
                        totleTimeTimer.cancel();
                    }
                    ImageView jindu = ((ImageView) view.findViewById(R.id.biaopan_jindu));
                    jindu.clearAnimation();
                    jindu.setVisibility(View.INVISIBLE);
                }
                wakuangzhong = false;
            }
        }.sendEmptyMessage(0);

    }

    /**
     * Fetches the member's mining state. On "success" it reads the first element of the "data"
     * array. A "times" of 0 means no session, so the dial is stopped. Otherwise, when starting is
     * true, wakuang() brings back the running state. Example: initData passes true, the server
     * returns times 120, and the clock starts counting from 120. Failures are ignored, so the
     * screen keeps its last values.
     */
    private void wakuangInfo(final boolean starting) {
        if (!LoginUser.getInstantiation(mActivity.getApplicationContext()).isLogin()) {
            stopWakuang();
        } else {
            Map<String, String> par = new HashMap<>();
            par.put("id", LoginUser.getInstantiation(mActivity.getApplicationContext()).getLoginUser().getUserId());
            HttpConnect.post((IContext) getContext(), "member_mine_info", par, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    JSONObject data = JSONObject.fromObject(response.body().string());
                    final Object status = data.get("status");

                    // Any other status leaves every field and view as it was.
                    if (status.equals("success")) {
                        final JSONObject datas = data.getJSONArray("data").getJSONObject(0);
                        String totlatimes = datas.getString("totlatimes");
                        totalTimesstr = totlatimes;
                        // totalTimes is set here, before the main-thread handler runs, so
                        // setXiaoguotip reads the new value when wakuang() is reached through this
                        // poll.
                        totalTimes = Integer.parseInt(totalTimesstr);

                        Handler dataHandler = new Handler(getContext().getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                // Overwrites the locally counted seconds, so the clock resyncs to
                                // the server every ten seconds.
                                time = Long.valueOf(datas.getString("times"));
                                if (time == 0){
                                    stopWakuang();
                                }else {
                                    if (starting) {
                                        wakuang();
                                    }
                                }
                                String temp = datas.getString("bonus");
                                Log.v("temp:", temp);
                                // An empty bonus is skipped, because parseDouble would throw on
                                // it.
                                if (!temp.equals("")){
                                    double number = Double.parseDouble(temp);
                                    // Animates the counter from the value shown now to the new
                                    // bonus.
                                    tv.playNumber(number, Double.parseDouble(tv.getText().toString()));
                                }
                                // Power and total fields change only on the starting poll; the
                                // ten-second poll refreshes just time and bonus.
                                if (starting) {
                                    ((TextView) view.findViewById(R.id.wakuang_power)).setText(datas.getString("power") + " M");
                                    ((TextView) view.findViewById(R.id.wakuang_powertotal)).setText(datas.getString("powertotal") + " M");
                                    ((TextView) view.findViewById(R.id.wakuang_shouyi)).setText(datas.getString("bonustotal") + " CTC");
                                }
                            }
                        };
                        dataHandler.sendEmptyMessage(0);
                    }
                }
            },false);
        }
    }

    /**
     * Starts the progress sweep and turns the hour hand. The start angle is the part of the
     * current turn already used: start = time*1000 % (totalTimes*1000) ms, and msPerDegree =
     * totalTimes*1000/360 using integer division. Example: time 90 and totalTimes 360 give start
     * 90000, msPerDegree 1000 and a start angle of 90°. totalTimes must be nonzero here.
     */
    private void setXiaoguotip() {
        operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
        operatingAnim.setDuration(xiaoguoDuration);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (time != 0){
            float start;
            // Because time is a long, the remainder is taken in long arithmetic before it is
            // stored as a float.
            start = (time * 1000 % (totalTimes * 1000));
            float msPerDegree = totalTimes * 1000 / 360;
            float dushu = start / msPerDegree;
            rotateAnimation = new RotateAnimation(dushu, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(totalTimes * 1000);
            rotateAnimation.setInterpolator(lin);
            rotateAnimation.setFillAfter(true);
            biaopan_hour.setAnimation(rotateAnimation);
        }


        ImageView biaopanXiaoguo = ((ImageView) view.findViewById(R.id.biaopan_jindu));
        biaopanXiaoguo.setAnimation(operatingAnim);

        // Created with no looper argument, so it uses the calling thread's looper. Both callers
        // reach this method on the main looper.
        Handler handler = new Handler();
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                ((ImageView) view.findViewById(R.id.biaopan_jindu_zhedang)).setVisibility(View.INVISIBLE);
            }
        };
        handler.postDelayed(runnable, xiaoguoDuration / 2);

    }

    /**
     * Enters the running state. It must run on the main thread, which is why each caller posts it
     * there. It first cancels the blinking idle animations and resets both images to full alpha.
     */
    private void wakuang() {
        if (mHideAnimation1 != null) {
            mHideAnimation1.cancel();
            mHideAnimation2.cancel();
        }
        biaopanDabeijing.setAlpha(1.0f);
        biaopanWait.setAlpha(1.0f);
        ImageView biaopanXiaoguo = ((ImageView) view.findViewById(R.id.biaopan_jindu));
        biaopanXiaoguo.setVisibility(View.VISIBLE);
        // Needs time and totalTimes from the latest poll to place the hour hand.
        setXiaoguotip();
        ((ImageView) view.findViewById(R.id.text_wakuang)).setImageResource(R.drawable.text_wakuangzhong_03);
        wakuangzhong = true;
        wakuangInfoTask = new TimerTask() {
            @Override
            public void run() {
                wakuangInfo(false);
            }
        };

        TimerTask totleTimeTask = new TimerTask() {
            @Override
            public void run() {
               // TimerTask runs on the timer's own thread, so each tick posts its view update to
               // the main looper.
               new Handler(getContext().getMainLooper()){

                   @Override
                   public void handleMessage(Message msg) {

                       // time is in seconds, and it is multiplied by 1000 to build the millisecond
                       // Date that is formatted as HH:mm:ss.
                       time ++;
                       date = DateUtil.formatDate(new Date(time * 1000), "HH:mm:ss");
                       ((TextView) view.findViewById(R.id.wakuang_time)).setText(date);
                   }
               }.sendEmptyMessage(0);
            }
        };
        // Daemon timers, so they do not keep the process alive. The first tick comes one period
        // after scheduling. A rebuilt view runs this again while mining, so earlier ones are cancelled.
        cancelTimers();
        totleTimeTimer = new Timer(true);
        totleTimeTimer.schedule(totleTimeTask, 1000, 1000);

        wakuangInfoTimer = new Timer(true);
        // The first poll comes ten seconds after the start, and every later one ten seconds after
        // that, always with starting false.
        wakuangInfoTimer.schedule(wakuangInfoTask, 10000, 10000);
    }

    /**
     * Makes the waiting image blink: its alpha fades from 1 to 0 over one second, then reverses,
     * with no repeat limit.
     */
    private void setWaitHideAnimation() {
        if (mHideAnimation1 != null) {
            mHideAnimation1.cancel();
        }
        mHideAnimation1 = new AlphaAnimation(1, 0);
        mHideAnimation1.setDuration(1000);//设置动画持续时间
        mHideAnimation1.setRepeatMode(Animation.REVERSE);
        mHideAnimation1.setRepeatCount(Animation.INFINITE);//一直循环
        mHideAnimation1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // With an infinite repeat count, this runs only when the animation is cancelled. A 1
            // ms animation from 0.9 to 1 then leaves the image visible again.
            @Override
            public void onAnimationEnd(Animation animation) {

                mHideAnimation1 = new AlphaAnimation(0.9f, 1);
                mHideAnimation1.setDuration(1);//设置动画持续时间
                mHideAnimation1.setRepeatMode(Animation.RESTART);
                mHideAnimation1.setRepeatCount(1);
                biaopanWait.startAnimation(mHideAnimation1);
            }
        });
        biaopanWait.startAnimation(mHideAnimation1);
    }

    /**
     * Does the same as setWaitHideAnimation for the background image, using mHideAnimation2.
     */
    private void setDabeijingHideAnimation() {
        if (mHideAnimation2 != null) {
            mHideAnimation2.cancel();
        }
        mHideAnimation2 = new AlphaAnimation(1, 0);
        mHideAnimation2.setDuration(1000);//设置动画持续时间
        mHideAnimation2.setRepeatMode(Animation.REVERSE);
        mHideAnimation2.setRepeatCount(Animation.INFINITE);//一直循环
        mHideAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // This also runs only on cancel, and it brings the background back to full alpha.
            @Override
            public void onAnimationEnd(Animation animation) {

                mHideAnimation2 = new AlphaAnimation(0.9f, 1);
                mHideAnimation2.setDuration(1);//设置动画持续时间
                mHideAnimation2.setRepeatMode(Animation.RESTART);
                mHideAnimation2.setRepeatCount(1);
                biaopanDabeijing.startAnimation(mHideAnimation2);
            }
        });
        biaopanDabeijing.startAnimation(mHideAnimation2);
    }
    @Override
    public void initData() {
        // A logged-out user is sent to the login activity. The avatar is not loaded and no poll
        // starts.
        if (LoginUser.getInstantiation(getActivity().getApplicationContext()).isLogin()) {
            Glide.with(getContext()).load(LoginUser.getInstantiation(getActivity().getApplicationContext()).getLoginUser().getHeadUrl()).placeholder(R.drawable.title_touxiang_03).into(touxiangView);
            wakuangInfo(true);
        } else {
            LoginUser.getInstantiation(getActivity().getApplicationContext()).startLoginActivity(getActivity());
        }

    }

    /**
     * Asks the server to start a session. The success toast and wakuang() both depend on status
     * "success". mZProgressHUD is cancelled on failure and after every response, whatever its
     * status.
     */
    private void startWakuang() {
        if (!wakuangzhong) {
            Map<String, String> par = new HashMap<>();
            par.put("id", LoginUser.getInstantiation(mActivity.getApplicationContext()).getLoginUser().getUserId());
            HttpConnect.post((IContext) getContext(), "member_mine_start", par, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    mZProgressHUD.cancel();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    JSONObject data = JSONObject.fromObject(response.body().string());
                    Object status = data.get("status");
                    if (status.equals("success")) {
                        sToast("开始挖矿");
                        //请求成功
                        new Handler(getContext().getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                wakuang();
                            }
                        }.sendEmptyMessage(0);
                    }
                    mZProgressHUD.cancel();
                }
            });

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wakuang_ranking:
                Intent intent = new Intent(getActivity(), WaKuangRankingActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes time and bonus on every resume, without restarting timers or animations.
        wakuangInfo(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
        // The timers tick this view. onCreateView starts them again while mining.
        cancelTimers();
    }

    /** Cancels the mining clock and poll timers that wakuang started, if it has run. */
    private void cancelTimers() {
        // wakuang() creates both timers together, so one null check covers both of them.
        if (wakuangInfoTimer != null) {
            wakuangInfoTimer.cancel();
            totleTimeTimer.cancel();
        }
    }
}
