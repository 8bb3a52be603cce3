/*
 * Lets the member change avatar and nickname. onCreate builds two fixed image URIs, one for camera
 * output and one for the cropped gallery image, and fills the form from LoginUser. onSelectPhoto
 * hands both URIs to PhotoPopupWindow; onActivityResult reads whichever image came back, scales it
 * to 300 px wide and keeps it in photo. onSubmit sends the nickname plus, when photo is set, the
 * image as Base64; on success it rewrites LoginUser before broadcasting "pic", so receivers read
 * the new avatar address.
 */
package com.telnovia.cartercoin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.android.plus.photoView.PhotoPopupWindow;
import com.telnovia.android.util.BitmapUtil;
import com.telnovia.android.util.FileUtils;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 修改资料：头像（经PhotoPopupWindow拍照或从图库选取）和昵称，用 member_update_info 保存。
 * 成功后更新LoginUser、发送"pic"广播让各标签页刷新头像，并返回RESULT_OK。
 */
public class UpdateInfoActivity extends BaseActivity {

    /**
     * Target width in pixels; also passed to the popup for both of its size arguments.
     */
    private static final int PIC_SIZE = 300;//头像边长（像素）
    private ImageView img_head;
    private EditText et_nick;
    private Uri cameraUri;//拍照图片
    private Uri cropUri;//图库裁剪图片
    /**
     * Set only in onActivityResult; onSubmit uploads an avatar only when this is not null.
     */
    private Bitmap photo;//新头像，未更换时为null

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_info);
        TextView tv = (TextView) findViewById(R.id.login_main_title_text);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
        tv.setTypeface(tf);
        TextPaint tp = tv.getPaint();
        tp.setFakeBoldText(true);

        RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new TitleBack());

        img_head = (ImageView) findViewById(R.id.update_head_img);
        et_nick = (EditText) findViewById(R.id.update_nick);
        // Built once here; the same objects go to the popup and are read back in onActivityResult,
        // so they must not change in between.
        cameraUri = PhotoPopupWindow.getImageUri("update_pic_camera.jpg");
        cropUri = PhotoPopupWindow.getImageUri("update_pic_crop.jpg");
        initData();
    }

    @Override
    public void initData() {
        LoginUser.User user = LoginUser.getInstantiation(getApplicationContext()).getLoginUser();
        et_nick.setText(user.getNickName());
        // The placeholder drawable shows until the stored head URL has loaded.
        Glide.with(this).load(user.getHeadUrl()).placeholder(R.drawable.title_touxiang_03).into(img_head);
    }

    /**
     * 选择头像（弹出框自己显示，结果回到onActivityResult）
     */
    public void onSelectPhoto(View v) {
        if (FileUtils.checkSDCard()) {
            // The popup shows itself from its constructor, so the new object is not kept.
            new PhotoPopupWindow(this, v, cameraUri, cropUri, "update_pic_crop.jpg", PIC_SIZE, PIC_SIZE, false);
        } else {
            sToast("请先插入SD卡");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current photo and preview unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri = null;
        // Any other request code leaves uri null and returns below.
        if (requestCode == PhotoPopupWindow.RESULT_CAMERA_ONLY) {
            uri = cameraUri;
        } else if (requestCode == PhotoPopupWindow.RESULT_CAMERA_CROP_PATH_RESULT) {
            // 支持裁剪的图库写入cropUri；不支持的只在data里返回所选图片
            uri = (data != null && data.getData() != null) ? data.getData() : cropUri;
        }
        if (uri == null) {
            return;
        }
        try {
            // decodeStream returns null for data that is not a decodable image; that case changes
            // nothing.
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
            if (bitmap != null) {
                // 拍照得到的是原图，按头像尺寸缩小后再上传
                photo = Bitmap.createScaledBitmap(bitmap, PIC_SIZE,
                        PIC_SIZE * bitmap.getHeight() / bitmap.getWidth(), true);
                // Clearing the pending Glide request on this view stops a late load of the old
                // head URL from replacing the picked bitmap.
                Glide.clear(img_head);
                img_head.setImageBitmap(photo);
            }
        } catch (FileNotFoundException e) {
            sToast("图片读取失败");
        }
    }

    /**
     * 保存资料
     */
    public void onSubmit(View v) {
        String nickName = et_nick.getText().toString();
        // isBlank rejects empty and whitespace-only names, but the nickname is sent untrimmed.
        if (StringUtils.isBlank(nickName)) {
            sToast("请填写昵称！");
        } else {
            mZProgressHUD.show();
            Map<String, String> par = new HashMap<String, String>();
            par.put("id", LoginUser.getInstantiation(getApplicationContext()).getLoginUser().getUserId());
            par.put("nickname", nickName);
            // 未更换头像时不传，服务器保留原头像
            if (photo != null) {
                // The value is the PNG of the scaled photo as a single-line Base64 string.
                par.put("upfile:pic", BitmapUtil.bitmapToBase64(photo));
            }
            HttpConnect.post(this, "member_update_info", par, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    mZProgressHUD.cancel();
                    sToast("链接超时！");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    JSONObject data = JSONObject.fromObject(response.body().string());
                    if (data.get("status").equals("success")) {
                        // The first element of the data array carries the saved avatar address and
                        // nickname.
                        JSONObject info = data.getJSONArray("data").getJSONObject(0);
                        LoginUser loginUser = LoginUser.getInstantiation(getApplicationContext());
                        LoginUser.User user = loginUser.getLoginUser();
                        // 只换头像地址和昵称，id、手机号和会员类型不变
                        loginUser.login(user.getUserId(), info.getString("pic"), info.getString("nickname"),
                                user.getPhoneNum(), user.getType());
                        sToast("资料修改成功");
                        // 各标签页的ChangePicReceiver收到后按新地址重新加载头像
                        sendBroadcast(new Intent("pic"));
                        // RESULT_OK tells the starting activity that the profile changed.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        sToast(data.getString("msg"));
                    }
                    // Runs in both branches, after the toast.
                    mZProgressHUD.cancel();
                }
            });
        }
    }

    /**
     * 标题的返回的监听事件
     */
    class TitleBack implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
