/*
 * Checks the agent application form and two image viewer activities, using the server and screen
 * helpers of AppScreens. The form test fills the form through its popups and confirms that the ID
 * number, shown in groups while typing, reaches the server without spaces. The viewer tests pass a
 * PhotoPopupWindow.MyParcelable that maps page indexes to arrays of image paths. They find the
 * pager, image and counter by child position in the content view. Real PNG files are written with
 * Bitmap.compress so the viewers decode actual pixels.
 */
package com.telnovia.cartercoin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.telnovia.android.plus.photoView.PhotoPopupWindow;
import com.telnovia.android.plus.photoView.ViewPager3Activity;
import com.telnovia.android.plus.photoView.ViewPagerActivity;
import com.telnovia.android.util.FileUtils;
import com.telnovia.cartercoin.activity.DaiLiShenQingActivity;
import com.telnovia.cartercoin.config.LoginUser;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The joins: the agent form's grouped ID number, the image viewers' data, and the picture on the
 * first page.
 */
public class JoinsTest extends AppScreens {

    @Test
    public void agentFormSendsTheIdNumberWithoutSpaces() throws Exception {
        // Registered with only mobile and password, unlike the members AccountJobsTest seeds.
        String id = post("member_register", "mobile", "13600000001", "password", "pw")
                .getJSONArray("data").getJSONObject(0).getString("ID");
        LoginUser.getInstantiation(RuntimeEnvironment.getApplication()).login(id, "", "", "13600000001", "0");
        DaiLiShenQingActivity form = open(DaiLiShenQingActivity.class);
        type(form, R.id.et_name, "张三");
        tap(form, R.id.tv_birthday);
        // Accepts the birth popup's starting date; with PopBirthHelper's defaults that is
        // 1990-1-1.
        choose(R.id.btn_birth_ok);
        tap(form, R.id.et_sex);
        choose(R.id.btn_nan);
        tap(form, R.id.tv_sel_daili_level);
        choose(R.id.photo_popupwindow_item_camera);   // 主任
        type(form, R.id.et_shenfenzheng_Num, "11010119900101123X");
        // The field groups the 18 characters as 6, 4, 4 and 4 with spaces.
        assertEquals("110101 1990 0101 123X", text(form, R.id.et_shenfenzheng_Num));

        tap(form, R.id.btn_commitshenqing);
        final Button submit = (Button) form.findViewById(R.id.btn_commitshenqing);
        waitFor("the application to be taken", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button text changing is the only sign, on screen, that the application was
                // taken.
                return "审核中".equals(submit.getText().toString());
            }
        });
        JSONObject stored = post("memmber_agent_info", "id", id).getJSONArray("data").getJSONObject(0);
        // The stored number has no spaces, though the field shows them.
        assertEquals("11010119900101123X", stored.getString("idnumber"));
        assertEquals("主任", stored.getString("agenttype"));
    }

    /** Taps a button of the popup that the last tap opened. */
    private static void choose(int button) {
        // Relies on the popup opened by the last tap still being the latest one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    @Test
    public void imageViewerTakesMyParcelableAndPages() {
        Map<Integer, String[]> images = new HashMap<Integer, String[]>();
        // Two entries, keys 0 and 1, each holding one path, make two pages.
        images.put(0, new String[]{"/sdcard/a.png"});
        images.put(1, new String[]{"/sdcard/b.png"});
        Bundle data = new Bundle();
        data.putParcelable("images", new PhotoPopupWindow.MyParcelable(images));
        // as between two activities: the bundle crosses a parcel
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(data);
        parcel.setDataPosition(0);
        // The test's class loader is the one able to find MyParcelable when the bundle is read
        // back.
        Bundle received = parcel.readBundle(JoinsTest.class.getClassLoader());
        parcel.recycle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class)
                .putExtra("imageDate", received);
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        // Child 0 of the page is the ViewPager and child 2 is the counter, so this depends on the
        // layout's child order.
        ViewGroup page = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        TextView counter = (TextView) page.getChildAt(2);
        assertEquals("1/2", counter.getText().toString());
        ((ViewPager) page.getChildAt(0)).setCurrentItem(1);
        // Setting the current item updates the counter straight away.
        assertEquals("2/2", counter.getText().toString());
    }

    @Test
    public void imageViewerScalesAFullSizePhotoDownToTheScreen() throws Exception {
        // A solid blue 1600 by 1200 bitmap, larger than the viewer's display.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(FileUtils.createSDDir(""), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<Integer, String[]> images = new HashMap<Integer, String[]>();
        images.put(0, new String[]{file.getPath()});
        Bundle data = new Bundle();
        data.putParcelable("images", new PhotoPopupWindow.MyParcelable(images));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class)
                .putExtra("imageDate", data);
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        ImageView first = (ImageView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        // A narrower bitmap shows the viewer scaled it down. The centre pixel staying blue shows
        // the content survived.
        assertTrue(shown.getWidth() + " px wide", shown.getWidth() < photo.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void pictureViewerShowsTheFileOnItsFirstPage() throws Exception {
        Bitmap red = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(FileUtils.createSDDir(""), "a.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<Integer, String[]> images = new HashMap<Integer, String[]>();
        // One entry holding two relative names gives two pages. Only a.png is written, and only
        // the first page is checked.
        images.put(0, new String[]{"a.png", "b.png"});
        Bundle data = new Bundle();
        data.putParcelable("images", new PhotoPopupWindow.MyParcelable(images));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPager3Activity.class)
                .putExtra("imageDate", data).putExtra("isCache", false);
        ViewPager3Activity viewer = Robolectric.buildActivity(ViewPager3Activity.class, intent).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("1/2", ((TextView) page.getChildAt(2)).getText().toString());
        final ImageView first = (ImageView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        // The picture loads through Glide rather than straight away, so the main looper is run
        // until a drawable appears.
        waitFor("the picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.getDrawable() != null;
            }
        });
        Bitmap shown = ((GlideBitmapDrawable) first.getDrawable()).getBitmap();
        // At 30 by 20 the bitmap is unscaled, and the pixel at 15,10, its centre, is red.
        assertEquals(30, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(15, 10));
    }
}
