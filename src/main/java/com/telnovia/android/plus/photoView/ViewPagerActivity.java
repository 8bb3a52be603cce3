/*
 * Shows a full-screen, swipeable gallery of image files whose paths come from an IPhotoViewDate
 * parcelable, with a back button at bottom-left that finishes the activity and a 1-based counter
 * at top-right. onCreate builds the layout in code, reads the Bundle extra, then wires up the
 * adapter and page listener, which share the seed index and image map through activity fields. Map
 * keys serve as page positions, so they must run from 0 to size-1 for every page to find its
 * image.
 */
package com.telnovia.android.plus.photoView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.telnovia.android.util.UnitUtils;

import java.util.Map;

/**
 * Same pager as ViewPager3Activity, but each map entry is one image whose path is element 0.
 * Decoding reads the file with BitmapFactory rather than Glide.
 */
public class ViewPagerActivity extends Activity {
    private ViewPager mViewPager;
    private Context context;
    /**
     * 查序号
     */
    private int seed;
    private TextView num;

    /**
     * Maps each page position to a path array; element 0 is used directly as the file path, with
     * no base folder added.
     */
    private Map<Integer, String[]> imageDate;

    @Override
    @SuppressLint("ResourceAsColor")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        RelativeLayout one = new RelativeLayout(context);
        one.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager = new HackyViewPager(this);
        one.addView(mViewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView back = new TextView(context);
        // Looked up by name at run time, so a drawable with exactly this name must exist in the
        // app's package.
        back.setBackgroundResource(getResources().getIdentifier("photo_view_back", "drawable", getPackageName()));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A 40dp square back button, 30dp in from the left and bottom edges, converted to pixels
        // by dip2px.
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
        num.setPadding(num.getPaddingLeft(), UnitUtils.dip2px(context, 30), UnitUtils.dip2px(context, 30), num.getPaddingBottom());
        one.addView(num);
        setContentView(one);

        // Unlike the other pager, seed is read from inside the Bundle rather than from an Intent
        // extra; getInt gives 0 when it is missing.
        Bundle bundle = getIntent().getBundleExtra("imageDate");
        seed = bundle.getInt("seed");
        imageDate = ((IPhotoViewDate) bundle.getParcelable("images")).getData();

        // The map size is the page count; seed 0 with three entries reads "1/3".
        num.setText(seed + 1 + "/" + imageDate.size());
        SamplePagerAdapter mSamplePagerAdapter = new SamplePagerAdapter();
        mViewPager.setAdapter(mSamplePagerAdapter);
        // Called after setAdapter, because ViewPager ignores setCurrentItem while it has no
        // adapter.
        mViewPager.setCurrentItem(seed);
        mViewPager.setOnPageChangeListener(new contentImagePageChangeListener());
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageDate.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Any exception while decoding leaves the PhotoView blank, but the page is still added
            // so positions stay aligned with the map.
            try {
                // Decodes the file scaled down to about the screen's size, so a full-resolution
                // photo fits in memory.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass fills only outWidth and outHeight, without allocating any pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageDate.get(position)[0], options);
                DisplayMetrics screen = getResources().getDisplayMetrics();
                // Takes the larger of the two integer ratios: a 4000x3000 image on a 1080x1920
                // screen gives max(3, 1) = 3, while an image smaller than the screen gives 0,
                // which max(1, …) raises to 1, meaning full size; the decoder may round the factor
                // down to a power of two.
                options.inSampleSize = Math.max(1, Math.max(options.outWidth / screen.widthPixels,
                        options.outHeight / screen.heightPixels));
                // Must be cleared before the second pass, or decodeFile would again return no
                // bitmap.
                options.inJustDecodeBounds = false;
                Bitmap bmp = BitmapFactory.decodeFile(imageDate.get(position)[0], options);
                photoView.setImageBitmap(bmp);
            } catch (Exception e) {}
            container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, since that view is the page
            // object.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private class contentImagePageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int index) {
            // Keeps the counter 1-based, matching the text set in onCreate.
            num.setText(index + 1 + "/" + imageDate.size());
        }

    }

}
