/*
 * Full-screen popup offering three actions for one image: take a photo, pick one from the gallery
 * with cropping, or open the saved image in a viewer. Each constructor stores the target Uris,
 * file name and crop size, then initPop inflates the layout, shows the popup at once over
 * parentView and wires the buttons. Camera and gallery results come back to the activity's
 * onActivityResult under RESULT_CAMERA_ONLY or RESULT_CAMERA_CROP_PATH_RESULT, with the image
 * written to CameraUri or CropUri rather than returned in the Intent.
 */
package com.telnovia.android.plus.photoView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnovia.android.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 拍照或选择图片弹出框
 */
public class PhotoPopupWindow extends PopupWindow{

    private Activity    activity;
    private LinearLayout ll_popup;
    private View parentView;
    // =============================================================================================//
    /** 拍照获取资源 */
    public static final int	RESULT_CAMERA_ONLY = 100;
    /** 从图库选择并裁剪 */
    public static final int	RESULT_CAMERA_CROP_PATH_RESULT = 301;
    // =============================================================================================//
    private String[]    strImgs=new String[1];
    private Uri         CameraUri;
    private Uri         CropUri;
    private String      fileName;
    /**
     * Used as both the crop aspect ratio and the output size in pixels.
     */
    private int         cropX,cropY;
    /**
     * Only the eight-argument constructor can set this to false; the other one leaves the view
     * button visible.
     */
    private boolean     isLook = true;

    /**
     * 拍照或选择图片弹出框，显示查看图片
     *
     * @param activity      Activity
     * @param parentView    触发图片选择控件的父类控件
     * @param CameraUri     拍照图片Uri
     * @param CropUri       裁剪图片Uri
     * @param FileName      图片名称
     * @param cropX         裁剪图片X方向上大小（像素）
     * @param cropY         裁剪图片Y方向上大小（像素）
     */
    public PhotoPopupWindow(Activity activity, View parentView,
                            Uri CameraUri, Uri CropUri, String FileName, int cropX, int cropY) {
        this.activity    = activity;
        this.parentView  = parentView;
        this.CameraUri   = CameraUri;
        this.CropUri     = CropUri;
        this.fileName    = FileName;
        this.cropX       = cropX;
        this.cropY       = cropY;
        this.initPop();
    }

    /**
     * 拍照或选择图片弹出框<br>
     * 若查看图片根据isLook值设定；isLook = true 显示查看图片 反之隐藏查看图片
     *
     * @param activity      Activity
     * @param parentView    触发图片选择控件的父类控件
     * @param CameraUri     拍照图片Uri
     * @param CropUri       裁剪图片Uri
     * @param FileName      图片名称
     * @param cropX         裁剪图片X方向上大小（像素）
     * @param cropY         裁剪图片Y方向上大小（像素）
     * @param isLook        是否显示查看图片
     */
    public PhotoPopupWindow(Activity activity, View parentView,
                            Uri CameraUri, Uri CropUri, String FileName, int cropX, int cropY,
                            boolean isLook) {
        this.activity   = activity;
        this.parentView = parentView;
        this.CameraUri  = CameraUri;
        this.CropUri    = CropUri;
        this.fileName   = FileName;
        this.cropX      = cropX;
        this.cropY      = cropY;
        this.isLook     = isLook;
        this.initPop();
    }

    /** 初始化 PopupWindow */
    private void initPop() {
        // Layout and ids are looked up by name in the host app's package at run time, so
        // photo_popupwindow_item and the ids below must exist there; a missing name gives id 0,
        // and inflation or the later findViewById casts fail.
        View contentView = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("photo_popupwindow_item", "layout",activity.getPackageName()), null);
        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // PopupWindow needs a background for outside touches and the back key to dismiss it, so an
        // empty BitmapDrawable is set.
        this.setBackgroundDrawable(new BitmapDrawable());
        // Showing and wiring both happen during construction, so callers receive an already
        // visible popup.
        if (!isShowing()) {
            this.showAtLocation(parentView, Gravity.TOP, 0, 0);
            initView(contentView);
        }
    }

    /** 初始化View */
    public void initView(View contentView) {

        final RelativeLayout parent = (RelativeLayout)contentView.findViewById(activity.getResources().getIdentifier("photo_popupwindow_item_parent", "id",activity.getPackageName()));
        ll_popup = (LinearLayout)contentView.findViewById(activity.getResources().getIdentifier("photo_popupwindow_item_ll", "id",activity.getPackageName()));

        Button bt1 = (Button) contentView.findViewById(activity.getResources().getIdentifier("photo_popupwindow_item_camera", "id",activity.getPackageName()));
        Button bt2 = (Button) contentView.findViewById(activity.getResources().getIdentifier("photo_popupwindow_item_photo", "id",activity.getPackageName()));
        Button bt3 = (Button) contentView.findViewById(activity.getResources().getIdentifier("photo_popupwindow_item_look", "id",activity.getPackageName()));
        if(!isLook){
            bt3.setVisibility(View.GONE);
        }

        // 触摸@PopupWindow布局之外隐藏Popup
        parent.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                ll_popup.clearAnimation();
            }});

        // 按钮@拍照
        bt1.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                takeCameraOnly(); // 拍照
                dismiss();
                ll_popup.clearAnimation();
            }});

        // 按钮@从相册取图
        bt2.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                OpenTukuOnly();
                dismiss();
                ll_popup.clearAnimation();
            }});

        // 按钮@查看图片
        bt3.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Looks for fileName under FileUtils.SDPATH, not at CameraUri or CropUri, so it
                // finds only images saved there, such as those whose Uri came from getImageUri.
                if(new File(FileUtils.SDPATH, fileName).exists()){
                    toLookPhoto(0);
                }else{
                    Toast.makeText(activity, "还未添加图片", Toast.LENGTH_SHORT).show();
                }
                dismiss();
                ll_popup.clearAnimation();
            }});

    }

    /** 图库获取并裁剪 */
    private void OpenTukuOnly() {
        // ACTION_GET_CONTENT plus the crop extras asks the chosen picker to crop; the extras take
        // effect only in apps that read them.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        // Equal aspect and output values fix both ratio and size; cropX = cropY = 300 asks for a
        // 300 by 300 square.
        intent.putExtra("aspectX", cropX);
        intent.putExtra("aspectY", cropY);
        intent.putExtra("outputX", cropX);
        intent.putExtra("outputY", cropY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CropUri);
        // With return-data false no bitmap comes back in the result Intent, so the caller reads
        // the JPEG written to CropUri.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), RESULT_CAMERA_CROP_PATH_RESULT);
    }

    /** 拍照 */
    private void takeCameraOnly() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("return-data", false);
        // EXTRA_OUTPUT makes the camera save the full-size image to CameraUri, so the result
        // Intent may carry no data and the caller reads the file instead.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        activity.startActivityForResult(intent, RESULT_CAMERA_ONLY);
    }

    /** 查看图片 */
    private void toLookPhoto(int index) {
        // strImgs is a reused one-slot array, so each call overwrites the name in place before
        // wrapping it.
        strImgs[0] = fileName;
        Map<Integer, String[]> imgDate = new HashMap<Integer, String[]>();
        imgDate.put(0, strImgs);

        Intent intent = new Intent(activity, ViewPager3Activity.class);
        Bundle mBundle = new Bundle();
        // The map holds a single entry at key 0, matching the index the view button passes.
        intent.putExtra("seed", index);
        intent.putExtra("isCache", false);// 不缓存图片
        // The map travels as a Parcelable inside a Bundle stored under imageDate, so reading it
        // back takes getBundleExtra("imageDate") and then getParcelable("images").
        mBundle.putParcelable("images", new MyParcelable(imgDate));
        intent.putExtra("imageDate", mBundle);
        activity.startActivity(intent);

    }

    /**
     * 根据文件名返回图片文件Uri（图片目录不存在时先创建）
     *
     * @param imageString 图片名称 xx.jpg
     * @return Uri
     *
     * */
    public static Uri getImageUri(String imageString) {
        // The directory check and creation go through FileUtils; an IOException is only printed,
        // so a Uri is returned even when creation failed.
        try {
            if (!FileUtils.isFileExist("")) {
                FileUtils.createSDDir("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(FileUtils.SDPATH, imageString);
        return Uri.fromFile(file);
    }

    /**
     * 实现自定义对象的序列化(将自定义对象拆分成基本类型数据来实现序列化)
     */
    public static class MyParcelable implements Parcelable, IPhotoViewDate {

        /**
         * Initialized so the Parcel constructor has a map to read into; the public constructor
         * replaces it with the caller's map without copying.
         */
        private Map<Integer, String[]> mData = new HashMap<Integer, String[]>();

        private MyParcelable(Parcel in) {
            // Keys and values are Integer and String[], so HashMap's class loader is enough to
            // rebuild them.
            in.readMap(mData, HashMap.class.getClassLoader());
        }
        public MyParcelable(Map<Integer, String[]> data) {
            mData = data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeMap(mData);
        }

        /**
         * Parcelable requires this static CREATOR field to rebuild instances, here through the
         * private Parcel constructor.
         */
        public static final Parcelable.Creator<MyParcelable> CREATOR = new Parcelable.Creator<MyParcelable>() {

            @Override
            public MyParcelable createFromParcel(Parcel in) {
                return new MyParcelable(in);
            }

            @Override
            public MyParcelable[] newArray(int size) {
                return new MyParcelable[size];
            }

        };

        public Map<Integer, String[]> getData() {
            return mData;
        }

    }
}
