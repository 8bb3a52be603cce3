/*
 * Downloads an APK from serverBase + "/" + apkName on a background thread into the app's files
 * directory, then opens the system installer for it. Progress, dialog dismissal, the installer
 * launch and the failure toast are all posted to a main-looper Handler, because the download
 * thread may not touch views. setDialog should be called before the download finishes so the
 * progress dialog can be dismissed, and the static InterfaceMainActivity.isCancel flag is polled
 * between reads to stop early.
 */
package com.telnovia.cartercoin.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.cartercoin.activity.InterfaceMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 版本更新：下载 serverBase + "/" + apkName 并打开安装界面
 */
public class UpdateManager {

    private String serverBase;
    private String apkName;
    /** 下载进度对话框，下载完成后关闭 */
    private AlertDialog mDialog;
    /**
     * Bound to the main looper so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateManager(String serverBase, String apkName) {
        this.serverBase = serverBase;
        this.apkName = apkName;
    }

    /** 当前安装的版本号，获取失败时为0 */
    public int getVersionCode(Context context) {
        try {
            // Any exception while reading the package info yields 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public void setDialog(AlertDialog dialog) {
        mDialog = dialog;
    }

    /**
     * 后台下载apk，进度显示到tvProgress（“NN%”）和bar；InterfaceMainActivity.isCancel为true时停止
     */
    public void downloadApk(final Context context, final TextView tvProgress, final ProgressBar bar) {
        // getExternalFilesDir returns null when shared storage is unavailable, and then the
        // internal files directory is used instead.
        File dir = context.getExternalFilesDir(null);
        final File apk = new File(dir != null ? dir : context.getFilesDir(), apkName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;
                try {
                    // execute blocks this thread until the response arrives; a non-2xx status
                    // becomes an IOException so it takes the failure path below.
                    Response response = new OkHttpClient().newCall(
                            new Request.Builder().url(serverBase + "/" + apkName).build()).execute();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length, which keeps percent at
                    // 0 for the whole download.
                    long total = response.body().contentLength();
                    in = response.body().byteStream();
                    out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        // Checked once per read: the partial file is closed and deleted, and the
                        // method returns without dismissing the dialog or showing a toast.
                        if (InterfaceMainActivity.isCancel) {
                            out.close();
                            apk.delete();
                            return;
                        }
                        out.write(buf, 0, len);
                        done += len;
                        // Example: 4,096,000 of 8,192,000 bytes gives 50; multiplying in long
                        // before dividing keeps integer precision without overflow.
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posts one UI update per change of whole percent rather than one per
                        // read.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tvProgress.setText(percent + "%");
                                    bar.setMax(100);
                                    bar.setProgress(percent);
                                }
                            });
                        }
                    }
                    out.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            // Needed because context may be a non-Activity context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                } catch (IOException e) {
                    // Network errors and the HTTP status error both end here: the dialog closes
                    // and a short toast reports the failure.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Closes whatever was opened on every path, including cancel and failure;
                    // close errors are ignored.
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }).start();
    }
}
