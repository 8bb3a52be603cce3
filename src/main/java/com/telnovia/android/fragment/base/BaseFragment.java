/*
 * Base fragment that takes its host activity and a progress HUD in onCreate and forwards toasts
 * and getContext to that host, which must implement IContext or the casts throw
 * ClassCastException. lToast and sToast pick the duration and go through showToast, so all toasts
 * share the host's single Toast.
 */
package com.telnovia.android.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.telnovia.android.config.IContext;
import com.telnovia.android.view.ZProgressHUD;

public abstract class BaseFragment extends Fragment implements IContext {

    protected Activity      mActivity;
    protected Toast         mToast;
    protected ZProgressHUD  mZProgressHUD;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate, so toast and context calls made before then hit a null mActivity.
        mActivity = getActivity();
        mZProgressHUD = ZProgressHUD.getInstance(mActivity);
    }

    protected String getStringMethod(int mRid) {
        return getResources().getString(mRid);
    }

    /**
     * support-v4 r7 has no child FragmentManager, so pages inside a fragment are kept by the
     * activity's FragmentManager, as FindFragment does.
     */
    public FragmentManager getChildFragmentManager() {
        return getFragmentManager();
    }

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

    /**
     * Delegating keeps one Toast per activity, so a fragment's message replaces a host message
     * already showing.
     */
    @Override
    public void showToast(String msg, int duration) {
        ((IContext) mActivity).showToast(msg, duration);
    }

    @Override
    public void showToast(int msg, int duration) {
        ((IContext) mActivity).showToast(msg, duration);
    }


    /**
     * Returns whatever the host's IContext.getContext gives; for the base activities here that is
     * the activity itself.
     */
    @Override
    public Context getContext() {
        return ((IContext) mActivity).getContext();
    }
}
