/*
 * Support-library counterpart of the plain base activity: on creation it stores itself and a
 * progress HUD, every toast helper funnels into showToast with one lazily created Toast, and a
 * press outside the focused EditText closes the soft keyboard. initData is left to subclasses.
 * Fragments extending BaseFragment rely on a host like this, because they cast their activity to
 * IContext for toasts and context.
 */
package com.telnovia.android.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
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
public abstract class BaseFragmentActivity extends FragmentActivity implements IContext {

    protected Activity     mActivity;
    protected Toast        mToast;
    protected ZProgressHUD mZProgressHUD;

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
     * Truncates the pixel float from getDimension, so a 24.9px dimension yields 24.
     */
    protected int getDemonIntegerMethod(int mRid) {
        return (int) getResources().getDimension(mRid);
    }

    @Override
    public void toastDismis() {
        // Cancels only the stored Toast; toasts posted from looper-less threads are never kept in
        // mToast.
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
            // A thread without a Looper cannot create a Toast, so the toast is built and shown on
            // the main looper without being stored; each later call from such a thread posts a new
            // one.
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
            // The single reused Toast swaps its text and duration rather than queueing another.
            mToast.setText(msg);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    /**
     * Resource-id overload with the same flow; makeText and setText resolve msg as a string id.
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
        // The keyboard check runs before the press is dispatched, so hiding happens even when a
        // child view consumes it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            isDisPatch = super.dispatchTouchEvent(ev);
        } else {
            // Non-down events reproduce the activity's default dispatch by hand: the window
            // hierarchy gets the event, and onTouchEvent runs only if nothing handled it.
            if (getWindow().superDispatchTouchEvent(ev)) {
                isDisPatch = true;
            } else {
                isDisPatch = onTouchEvent(ev);
            }
        }
        return isDisPatch;
    }

    /**
     * Compares the press with the focused view's window position, strictly on every side. Example:
     * a field at (0, 500) sized 720 by 96 covers y 500 to 596, so y = 600 returns true and y = 550
     * false; any view that is not an EditText returns false.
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
