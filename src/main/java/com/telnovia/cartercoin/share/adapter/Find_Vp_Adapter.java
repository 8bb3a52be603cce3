/*
 * Supplies ViewPager pages straight from a fixed list of fragments, position for position, and
 * swallows the IllegalStateException that finishUpdate can throw when the pager is set up inside a
 * running fragment transaction.
 */
package com.telnovia.cartercoin.share.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 公告界面ViewPager的适配器：按列表顺序显示各页Fragment。
 */
public class Find_Vp_Adapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public Find_Vp_Adapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own fragment instance for that position.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * r7的ViewPager在setAdapter时即populate，而FindFragment在onActivityCreated（FragmentManager正在执行事务）
     * 时设置适配器：此时页面的事务已提交，由正在执行的事务随后执行，不能再立即执行
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // Any other exception type still propagates.
            super.finishUpdate(container);
        } catch (IllegalStateException e) {
            // Recursive entry to executePendingTransactions
        }
    }
}
