/*
 * Shows a full-screen, swipeable gallery of local image files, with a layout built entirely in
 * code: a pager fills a RelativeLayout, a back button at bottom-left finishes the activity, and a
 * page counter sits at top-right. onCreate reads the start index, a cache flag and a Parcelable
 * map from the launching Intent, then hands them to the inner adapter and page listener through
 * activity fields. Only the array stored under map key 0 is read; each entry names a file under
 * FileUtils.SDPATH, and its length is the page count.
 */
package com.telnovia.android.plus.photoView;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.android.util.FileUtils;
import com.telnovia.android.util.UnitUtils;

import java.io.File;
import java.util.Map;

public class ViewPager3Activity extends BaseActivity {
    private ViewPager mViewPager;
    private Context context;
    /**
     * 查序号
     */
    private int seed;
    private String source;
    private TextView num;

    /**
     * Written by the page listener on each swipe; it starts at 0 and is not set from seed.
     */
    private int selectPos;

    /**
     * Only key 0 is read, so the map must contain it; that array fixes both the page count and
     * each page's file name.
     */
    private Map<Integer, String[]> imageDate;

    /**
     * Read from the Intent extra and true when the extra is absent; when false, the adapter also
     * tells Glide to skip its disk cache.
     */
    private boolean isCache;

    private SamplePagerAdapter mSamplePagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        RelativeLayout one = new RelativeLayout(context);
        one.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager = new HackyViewPager(this);
        one.addView(mViewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView back = new TextView(context);
        // Resources are found by name at run time rather than through R, so a drawable or color
        // with exactly this name must exist in the app's package.
        back.setBackgroundResource(getResources().getIdentifier("photo_view_back", "drawable", getPackageName()));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The back button is a 40dp square inset 30dp from the left and bottom edges; dip2px turns
        // each of those into pixels for this screen.
        LayoutParams backLayoutParams = new LayoutParams(UnitUtils.dip2px(context, 40), UnitUtils.dip2px(context, 40));
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        backLayoutParams.setMargins(UnitUtils.dip2px(context, 30), 0, 0, UnitUtils.dip2px(context, 30));
        back.setLayoutParams(backLayoutParams);
        one.addView(back);

        num = new TextView(context);
        LayoutParams numLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        numLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        numLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        num.setLayoutParams(numLayoutParams);
        num.setTextColor(getResources().getColor(getResources().getIdentifier("personal_gray", "color", getPackageName())));
        num.setTextSize(35);
        // Only the top and right padding change, to 30dp, keeping the counter off the corner;
        // one-argument setTextSize above is in sp.
        num.setPadding(num.getPaddingLeft(), UnitUtils.dip2px(context, 30), UnitUtils.dip2px(context, 30), num.getPaddingBottom());
        one.addView(num);
        one.setBackgroundColor(getResources().getColor(getResources().getIdentifier("white", "color", getPackageName())));
        setContentView(one);

        // The Intent must carry a Bundle under "imageDate" holding a PhotoPopupWindow.MyParcelable
        // under "images"; seed defaults to 0.
        Bundle bundle = getIntent().getBundleExtra("imageDate");
        seed = getIntent().getIntExtra("seed", 0);
        isCache = getIntent().getBooleanExtra("isCache", true);
        imageDate = ((PhotoPopupWindow.MyParcelable) bundle.getParcelable("images")).getData();

        // The counter is 1-based, and seed + 1 is added before the string join: seed 2 with five
        // images reads "3/5".
        num.setText(seed + 1 + "/" + imageDate.get(0).length);
        mSamplePagerAdapter = new SamplePagerAdapter();
        mViewPager.setAdapter(mSamplePagerAdapter);
        // Must follow setAdapter, because ViewPager ignores setCurrentItem while it has no adapter
        // or no pages.
        mViewPager.setCurrentItem(seed);
        // Set after the start page is chosen, so onPageSelected does not fire for it; the text set
        // above covers that page.
        mViewPager.setOnPageChangeListener(new contentImagePageChangeListener());

    }

    @Override
    public void initData() {
    };

    /**
     * Builds one PhotoView per page when the pager asks for it and removes it when the pager
     * discards it; the page object is the view itself, which is why isViewFromObject compares by
     * identity.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageDate.get(0).length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());

            // The map entry is joined to SDPATH, so entries are names relative to that folder, not
            // full paths.
            File f = new File(FileUtils.SDPATH, imageDate.get(0)[position]);
            // Both branches skip Glide's memory cache; the only difference is that the else branch
            // also turns off disk caching.
            if (isCache) {
                Glide.with(mActivity).load(f).skipMemoryCache(true).override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .crossFade().into(photoView);
            }
            else {
                Glide.with(mActivity).load(f).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE).crossFade().into(photoView);
            }

            // The adapter must add the view itself, since the pager only keeps the returned
            // object.
            container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private class contentImagePageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Same 1-based format as in onCreate, so swiping to index 4 of five images shows
            // "5/5".
            num.setText(index + 1 + "/" + imageDate.get(0).length);
            selectPos = index;
        }

    }

}
