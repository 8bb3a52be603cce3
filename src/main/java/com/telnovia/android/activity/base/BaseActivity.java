/*
 * Base activity that keeps itself and a progress HUD once created, sends each long and short toast
 * helper through one reused Toast, and hides the soft keyboard when a press lands outside the
 * focused EditText. initData from IContext stays abstract for subclasses. The toast helpers need
 * onCreate to have run, since they build toasts with mActivity.
 */
package com.telnovia.android.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telnovia.android.config.IContext;
import com.telnovia.android.view.ZProgressHUD;

/**
 * Activity基类
 *
 */
public abstract class BaseActivity extends Activity implements IContext {

    protected Activity      mActivity;
    protected Toast         mToast;
    /**
     * Fetched right after super.onCreate, so subclasses that call super first can use it in their
     * own onCreate.
     */
    protected ZProgressHUD  mZProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mZProgressHUD = ZProgressHUD.getInstance(mActivity);
    }

    protected String getStringMethod(int mRid) {
        return getResources().getString(mRid);
    }

    /**
     * getDimension already returns pixels as a float; the cast truncates, so 10.7 becomes 10.
     */
    protected int getDemonIntegerMethod(int mRid) {
        return (int) getResources().getDimension(mRid);
    }

    @Override
    public void toastDismis() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    public void lToast(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    @Override
    public void lToast(int msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    @Override
    public void sToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void sToast(int msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }


    @Override
    public void showToast(final String msg, final int duration) {
        if (mToast == null) {
            // Toast.makeText needs a Looper on the calling thread, so a plain background thread
            // posts a one-off toast to the main looper instead; mToast stays null, and toastDismis
            // cannot cancel that toast.
            if (Looper.myLooper() == null) {
                Handler dataHandler = new Handler(getMainLooper());
                dataHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, msg, duration).show();
                    }
                });
                return;
            }
            mToast = Toast.makeText(mActivity, msg, duration);
        } else {
            // Reusing the one Toast replaces the text and duration of a toast already on screen
            // instead of queueing a new one.
            mToast.setText(msg);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    /**
     * Same flow as the String overload, with msg taken as a string resource id.
     */
    @Override
    public void showToast(final int msg, final int duration) {
        if (mToast == null) {
            if (Looper.myLooper() == null) {
                Handler dataHandler = new Handler(getMainLooper());
                dataHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, msg, duration).show();
                    }
                });
                return;
            }
            mToast = Toast.makeText(mActivity, msg, duration);
        } else {
            mToast.setText(msg);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDisPatch;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // v is non-null here, because isShouldHideInput returns false for a null view.
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            isDisPatch = super.dispatchTouchEvent(ev);
        } else {
            // Other actions skip Activity.dispatchTouchEvent and follow its path directly: the
            // window's views get the event first, then onTouchEvent runs if none consumed it.
            if (getWindow().superDispatchTouchEvent(ev)) {
                isDisPatch = true;
            } else {
                isDisPatch = onTouchEvent(ev);
            }
        }
        return isDisPatch;
    }

    /**
     * True only for an EditText touched outside its window rectangle; null or other views give
     * false, and a press exactly on an edge counts as outside. Example: an EditText at (100, 200)
     * sized 300 by 50 spans x 100 to 400 and y 200 to 250; a press at (150, 220) keeps the
     * keyboard, while one at (150, 300) hides it.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean shouldHide = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = new int[2];
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                && event.getY() > top && event.getY() < bottom) {
                shouldHide = false;
            } else {
                shouldHide = true;
            }
        }
        return shouldHide;
    }
}
