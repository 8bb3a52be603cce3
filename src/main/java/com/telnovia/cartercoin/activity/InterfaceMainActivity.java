/*
 * Hosts the main screen: a four-tab bottom bar switches among fragments shown in the container
 * R.id.tb. onCreate sends a user who is not logged in to the login screen, then posts a runnable
 * that builds the bar, shows the share fragment, registers a receiver that makes the already
 * created fragments reload their data, and starts a version check that runs once per application
 * instance. The check posts to the server in an AsyncTask; if the returned version code is above
 * the installed one, a dialog offers an apk download through UpdateManager, and the static
 * isCancel flag lets the cancel button signal that download. Back must be pressed twice within two
 * seconds to go to the home screen.
 */
package com.telnovia.cartercoin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.activity.base.BaseFragmentActivity;
import com.telnovia.android.config.IContext;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.config.MyApplication;
import com.telnovia.cartercoin.config.UpdateManager;
import com.telnovia.cartercoin.fragment.CalculateFragment;
import com.telnovia.cartercoin.fragment.FindFragment;
import com.telnovia.cartercoin.fragment.PresonalFragment;
import com.telnovia.cartercoin.share.ShareFragment;

import java.io.IOException;

import net.sf.json.JSONObject;

public class InterfaceMainActivity extends BaseFragmentActivity implements BottomNavigationBar.OnTabSelectedListener {

    private BottomNavigationBar bottomNavigationBar;
    /**
     * Passed to setFirstSelectedPosition; it stays 0 in this class, so the bar starts on the first
     * tab, matching the fragment that setDefaultFragment shows.
     */
    int lastSelectedPosition = 0;
    FragmentManager fManager;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long mExitTime;

    /**
     * The fragments are created lazily; null means that tab has not been opened yet, and
     * hideFragments and RefreshDataReceiver skip null ones.
     */
    private CalculateFragment mCalculateFragment;
    private PresonalFragment mPresonalFragment;
    private FindFragment mFindFragment;
    private ShareFragment mShareFragment;
    private RefreshDataReceiver refreshDataReceiver;

    /**
     * Action of the refresh broadcast; any broadcast with this action reaches RefreshDataReceiver
     * while the receiver is registered.
     */
    public static final String REFRESH_DATA_RECEIVER_KEY =
            "com.telnovia.cartercoin.activity.InterfaceMainActivity.refreshData";
    /**
     * Public and static so code outside this activity can read it; it is reset to false before
     * each download and set to true by the cancel button of the progress dialog.
     */
    public static boolean isCancel = false; //是否取消下载

    private String TAG = InterfaceMainActivity.class.getSimpleName();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interface_main);

        // This activity still finishes its own setup, so it is already underneath when login
        // completes; canBack false makes the login screen hide its back area.
        if(!LoginUser.getInstantiation(getApplicationContext()).isLogin()){
            Intent intent = new Intent(this,LoginMainActivity.class);
            intent.putExtra("canBack",false);
            startActivity(intent);
        }

        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);

        /**
         * 初始化底部导航栏
         */
        Handler dataHandler = new Handler();
        // Posting to a Handler defers building the bar and the rest of the setup to a later
        // main-thread message, after onCreate has returned.
        dataHandler.post(runnable);
    }

    /**
     * Order matters: every bar setting must precede initialise(), the listener is attached after
     * it, and the receiver registered here is the one onDestroy unregisters.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //添加数据
            bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.bottom_menu_2, "分享").setActiveColor(getResources().getColor(R.color.red)).setInActiveColor(getResources().getColor(R.color.personal_bottom_inactive_color)))
                    .addItem(new BottomNavigationItem(R.drawable.bottom_menu_4, "挖矿").setActiveColor(getResources().getColor(R.color.red)).setInActiveColor(getResources().getColor(R.color.personal_bottom_inactive_color)))
                    .addItem(new BottomNavigationItem(R.drawable.find_iv, "发现").setActiveColor(getResources().getColor(R.color.red)).setInActiveColor(getResources().getColor(R.color.personal_bottom_inactive_color)))
                    .addItem(new BottomNavigationItem(R.drawable.bottom_menu_5, "我的").setActiveColor(getResources().getColor(R.color.red)).setInActiveColor(getResources().getColor(R.color.personal_bottom_inactive_color)))
                    .setBarBackgroundColor("#323842")
                    .setMode(BottomNavigationBar.MODE_FIXED)
                    .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
                    .setFirstSelectedPosition(lastSelectedPosition)
                    .initialise(); //所有的设置需在调用该方法前完成

            // Tab changes are routed to onTabSelected; mActivity is cast to the listener
            // interface, which this class implements.
            bottomNavigationBar.setTabSelectedListener((BottomNavigationBar.OnTabSelectedListener) mActivity);

            // The first fragment is placed with replace rather than through onTabSelected, so
            // selecting tab 0 later finds mShareFragment non-null and only shows it.
            setDefaultFragment();

            refreshDataReceiver = new RefreshDataReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(REFRESH_DATA_RECEIVER_KEY);
            registerReceiver(refreshDataReceiver, filter);

            /**
             * 版本更新
             */
            checkVersionOnce();
        }
    };

    /**
     * isFirst on the application object is cleared before the task starts, so later creations of
     * this activity skip the check even if the request failed; the argument 100 is never read by
     * doInBackground.
     */
    public void checkVersionOnce() {
        MyApplication myApp = (MyApplication) getApplication();
        if (myApp.isFirst) {
            myApp.isFirst = false;
            try {
                GetVersionAsyncTask mGetVersionAsyncTask = new GetVersionAsyncTask();
                mGetVersionAsyncTask.execute(100);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置默认的fragment
     */
    private void setDefaultFragment() {
        // replace removes whatever already sits in R.id.tb; commitAllowingStateLoss lets the
        // commit go through even after the state has been saved, at the risk that it is not
        // restored.
        fManager = getSupportFragmentManager();
        FragmentTransaction transaction = fManager.beginTransaction();
        mShareFragment = new ShareFragment();
        transaction.replace(R.id.tb, mShareFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onTabSelected(int position) {
        fManager = getSupportFragmentManager();
        FragmentTransaction transaction = fManager.beginTransaction();
        hideFragments(transaction);
        switch (position) {
            case 0:
                if (mShareFragment == null) {
                    mShareFragment = new ShareFragment();
                    transaction.add(R.id.tb, mShareFragment);
                } else {
                    transaction.show(mShareFragment);
                }
                break;
            case 1:
                if (mCalculateFragment == null) {
                    mCalculateFragment = CalculateFragment.newInstance("16");
                    transaction.add(R.id.tb, mCalculateFragment);
                } else {
                    transaction.show(mCalculateFragment);
                }
                break;
            case 2:
                if (mFindFragment == null) {
                    mFindFragment = new FindFragment();
                    transaction.add(R.id.tb, mFindFragment);
                } else {
                    transaction.show(mFindFragment);
                }
                break;
            case 3:
                if (mPresonalFragment == null) {
                    mPresonalFragment = PresonalFragment.newInstance("17");
                    transaction.add(R.id.tb, mPresonalFragment);
                } else {
                    transaction.show(mPresonalFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Called before the add or show in onTabSelected so only the selected fragment stays visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mShareFragment != null) {
            transaction.hide(mShareFragment);
        }
        if (mCalculateFragment != null) {
            transaction.hide(mCalculateFragment);
        }
        if (mPresonalFragment != null) {
            transaction.hide(mPresonalFragment);
        }
        if (mFindFragment != null) {
            transaction.hide(mFindFragment);
        }

    }

    @Override
    public void onTabUnselected(int position) {
        // Only logs; the hiding is already done in onTabSelected.
        Log.d(TAG, "onTabUnselected() called with: position = [" + position + "]");
    }

    @Override
    public void onTabReselected(int position) {

    }

    /**
     * Click handler, as its View parameter shows; it only opens the screen.
     */
    public void onFenxiangErweima(View v) {
        Intent intent = new Intent(this, FenxiangErweimaActivity.class);
        startActivity(intent);
    }

    public void onSetting(View v) {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in the posted runnable.
        unregisterReceiver(refreshDataReceiver);
        super.onDestroy();
    }


    /**
     * doInBackground only starts an asynchronous post and returns null at once; the reply arrives
     * in the callback, which calls publishProgress so that onProgressUpdate, run by AsyncTask on
     * the main thread, can show a dialog.
     */
    public class GetVersionAsyncTask extends AsyncTask<Integer, Boolean, String> {

        /**
         * Written by the HTTP callback before publishProgress(true) and read afterwards in
         * onProgressUpdate.
         */
        private int androidVersion = 0;
        private String msg = "";

        @Override
        protected String doInBackground(Integer... params) {
            HttpConnect.post((IContext) mActivity, "app_getversion", null, new Callback() {

                @Override
                public void onResponse(Response response) throws IOException {
                    JSONObject data = JSONObject.fromObject(response.body().string());
                    // Expects status "success" and a data array whose first object holds remark
                    // and version; any other status publishes nothing, so no dialog appears.
                    if (data.get("status").equals("success")) {
                        msg = data.getJSONArray("data").getJSONObject(0).getString("remark");
                        // The version arrives as a string; for example "12" becomes 12 and is
                        // compared with the installed version code.
                        androidVersion = Integer.valueOf(data.getJSONArray("data").getJSONObject(0).getString("version"));
                        publishProgress(true);
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // false makes onProgressUpdate do nothing, so a failed request ends silently.
                    publishProgress(false);
                }
            });
            return null;

        }

        /**
         * 此方法可以在主线程中物理修改UI
         */
        @Override
        protected void onProgressUpdate(Boolean... values) {
            if (values[0]) {
                UpdateManager mUpdateManager = new UpdateManager(getString(R.string.server_address), "CarterCoin.apk");
                // Strictly greater: with a server version of 12 and an installed 11 the dialog
                // opens, with 12 and 12 it does not.
                if (androidVersion > mUpdateManager.getVersionCode(InterfaceMainActivity.this)) {
                    downAPKDialog(mUpdateManager, msg);
                }
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }


    /**
     * 下载apk文件
     */
    private void downAPKDialog(final UpdateManager mUpdateManager, String msg) {
        // The progress view is inflated before the first dialog so the confirm handler can hand
        // its text and bar to downloadApk and show the same view in the second dialog.
        final View view = View.inflate(InterfaceMainActivity.this, R.layout.layout_progress, null);
        final TextView tv_pro = (TextView) view.findViewById(R.id.tv_pro);
        final ProgressBar bar = (ProgressBar) view.findViewById(R.id.pro);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("更新信息");
        dialog.setMessage(msg);
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reset before each download so an earlier cancel does not stop the new one.
                InterfaceMainActivity.isCancel = false;
                mUpdateManager.downloadApk(InterfaceMainActivity.this, tv_pro, bar);
                AlertDialog.Builder builder = new AlertDialog.Builder(InterfaceMainActivity.this);

                builder.setTitle("正在更新...").setView(view)

                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isCancel = true;
                            }
                        }).create();

                // The progress dialog cannot be dismissed by back or an outside touch; only its
                // cancel button closes it, and it is handed to mUpdateManager.
                AlertDialog dialog2 = builder.show();
                dialog2.setCancelable(false);
                mUpdateManager.setDialog(dialog2);
            }
        });
        // Declining only closes the dialog; since isFirst is already cleared, the update is not
        // offered again while the application instance lives.
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.create();
        dialog.show();
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: mExitTime is 0, so a press at time t shows the hint and stores t; a second
        // press 1500 ms later is within 2000 and opens the home screen without finishing this
        // activity. Returning true for every back press keeps the default back action from
        // running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                sToast("再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {

                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 广播接收器
     */
    private class RefreshDataReceiver extends BroadcastReceiver {

        /**
         * Reloads only fragments already created, including the earnings fragment nested in the
         * share fragment; the find fragment is not reloaded.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (mShareFragment != null) {
                mShareFragment.initData();
                if (mShareFragment.mMyEarningsFragment != null) {
                    mShareFragment.mMyEarningsFragment.initData();
                }
            }
            if (mCalculateFragment != null) {
                mCalculateFragment.initData();
            }
            if (mPresonalFragment != null) {
                mPresonalFragment.initData();
            }
        }
    }

    public void ranking(View view) {
        startActivity(new Intent(this, WaKuangRankingActivity.class));
    }

    /**
     * Request code 0 is passed, but onActivityResult only hands the result to super.
     */
    public void update(View view) {
        startActivityForResult(new Intent(this, UpdateInfoActivity.class), 0);
    }

}
