/*
 * Feeds a ViewPager its pages straight from a fixed fragment list: getItem returns the list's own
 * instance for that position and getCount is the list size.
 */
package com.telnovia.cartercoin.share.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 分享界面ViewPager的适配器：按列表顺序显示各页Fragment。
 */
public class ShareFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public ShareFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
