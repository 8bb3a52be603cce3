/*
 * Shows a full-screen, swipeable gallery of local image files, opened at a chosen index. The
 * layout is built in code: a pager filling the screen, a back button at bottom-left that finishes
 * the activity, and a position counter at top-right. The intent supplies a bundle of image names,
 * a starting index and a cache flag. The adapter loads each page's file with Glide, and a page
 * listener keeps the counter in step with the visible page.
 */
package com.telnovia.cartercoin.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.android.plus.photoView.HackyViewPager;
import com.telnovia.android.plus.photoView.PhotoPopupWindow;
import com.telnovia.android.plus.photoView.PhotoView;
import com.telnovia.android.util.FileUtils;
import com.telnovia.android.util.UnitUtils;
import com.telnovia.cartercoin.R;

import java.io.File;
import java.util.Map;

public class ViewPager3Activity extends BaseActivity {

	private ViewPager mViewPager;

	/**
	 * Only the array under key 0 is read: its length sets both the page count and the counter's
	 * total, and each entry is a file name resolved against FileUtils.SDPATH.
	 */
	private Map<Integer, String[]> imageDate;

	private SamplePagerAdapter mSamplePagerAdapter;

	/**
	 * Starting page from the "seed" extra, default 0; the counter shows it 1-based, so a seed of 2
	 * with 5 images shows "3/5".
	 */
	private int seed;

	private Context context;

	private TextView num;

	private String source;

	private int selectPos;

	/**
	 * From the "isCache" extra, default true; when false, Glide also skips its disk cache.
	 */
	private boolean isCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView further down, which the platform requires for window
		// features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		RelativeLayout root = new RelativeLayout(context);
		root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mViewPager = new HackyViewPager(this);
		// 填充ImageView布局
		root.addView(mViewPager, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// 添加关闭栏

		TextView back = new TextView(context);
		back.setBackgroundResource(R.drawable.photo_view_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// The back button is a 40dp square placed 30dp in from the left and bottom edges.
		RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(UnitUtils.dip2px(context, 40), UnitUtils.dip2px(context, 40));
		backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		backLayoutParams.setMargins(UnitUtils.dip2px(context, 30), 0, 0, UnitUtils.dip2px(context, 30));
		back.setLayoutParams(backLayoutParams);
		root.addView(back);
		num = new TextView(context);
		RelativeLayout.LayoutParams numLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		numLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		numLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		num.setLayoutParams(numLayoutParams);
		num.setTextColor(getResources().getColor(R.color.personal_gray));
		num.setTextSize(35);
		num.setPadding(num.getPaddingLeft(), UnitUtils.dip2px(context, 30), UnitUtils.dip2px(context, 30), num.getPaddingBottom());
		root.addView(num);
		root.setBackgroundColor(getResources().getColor(R.color.white));

		setContentView(root);

		//初始化数据
		Bundle bundle = getIntent().getBundleExtra("imageDate");
		seed = getIntent().getIntExtra("seed", 0);
		isCache = getIntent().getBooleanExtra("isCache", true);
		// Requires the intent to carry a bundle under "imageDate" holding a
		// PhotoPopupWindow.MyParcelable under "images"; without it this line throws.
		imageDate = ((PhotoPopupWindow.MyParcelable) bundle.getParcelable("images")).getData();
		// The counter is set here because the listener is attached only after setCurrentItem, so
		// the first page never reaches onPageSelected.
		num.setText((seed + 1) + "/" + imageDate.get(0).length);
		mSamplePagerAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(mSamplePagerAdapter);
		mViewPager.setCurrentItem(seed);
		mViewPager.setOnPageChangeListener(new contentImagePageChangeListener());

	}

	@Override
	public void initData() {
	}

	//图片滑动时监听
	private class contentImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The position is 0-based, so 1 is added for display.
			num.setText((position + 1) + "/" + imageDate.get(0).length);
			selectPos = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageDate.get(0).length;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			File f = new File(FileUtils.SDPATH, imageDate.get(0)[position]);
			if (isCache) {
				// Memory caching is skipped in both branches; SIZE_ORIGINAL decodes the
				// full-resolution image rather than one scaled to the view.
				Glide.with(mActivity).load(f).skipMemoryCache(true).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).crossFade().into(photoView);
			} else {
				Glide.with(mActivity).load(f).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
						.crossFade().into(photoView);
			}

			// The PhotoView itself is returned as the page key, which is why isViewFromObject
			// compares by identity and destroyItem removes the same object as a View.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
}
