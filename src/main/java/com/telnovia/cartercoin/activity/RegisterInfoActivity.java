/*
 * Collects a nickname, a login password and a payment password for a phone number passed in by the
 * previous screen, plus an optional avatar, and posts them to "member_register". The avatar flow
 * starts in onSelectPhoto, whose popup buttons lead to onClick. The album or camera result comes
 * back in onActivityResult, which hands the image to startPhotoZoom. The crop result is then
 * decoded from the file at uritempFile into the photo field. onSubmitInfo reads photo when it
 * builds the request, so an avatar is sent only if a crop has finished first. On success the user
 * is stored through LoginUser, two earlier screens are closed and the main screen opens.
 */
package com.telnovia.cartercoin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.android.util.BitmapUtil;
import com.telnovia.android.util.FileUtils;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.DataManagerTools;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.config.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "RegisterInfoActivity";
    private static final String IMAGE_UNSPECIFIED = "image/*";//图片MIME类型
    /**
     * Each request code selects one branch in onActivityResult. The three values must stay
     * distinct, or a crop result would be handled as an album pick or a camera shot.
     */
    private static final int ALBUM_REQUEST_CODE = 1;//相册请求码
    private static final int CAMERA_REQUEST_CODE = 2;//照相请求码
    private static final int CROP_REQUEST_CODE = 4;//剪裁请求码
    private Button btn_tuku;//相册
    private Button btn_camera;//相机
    private Button btn_quxiao;//取消
    /**
     * A new popup is created on each onSelectPhoto call, always around the same inflated view.
     * onClick dismisses it, which relies on onSelectPhoto having created it first.
     */
    private PopupWindow window;
    private ImageView img_headphoto;
    /**
     * Inflated once in onCreate. Its three buttons are wired to this activity's onClick.
     */
    private View view;
    /**
     * Stays null until a crop result is decoded. onSubmitInfo sends it Base64-encoded, or an empty
     * string while it is null.
     */
    private Bitmap photo;//头像
    /**
     * startPhotoZoom sets this before it launches the cropper, and the crop branch of
     * onActivityResult reads the image back from it.
     */
    private Uri uritempFile;//裁剪后图片uri
    private String fileName_crop = "user_pic_crop.png";//裁剪后的图片名
    private String fileName_camera = "user_pic_camera.png";//相机拍摄后的图片名
    /**
     * Both values are taken from the launching Intent in onCreate and sent unchanged with the
     * registration. Either is null if its extra is absent.
     */
    private String phone;
    private String introducerid;
    /**
     * Unlike the nickname and login password, this field has no blank check, so it is sent as
     * typed, even when empty.
     */
    private EditText et_paypwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register_info);

        TextView tv = (TextView)findViewById(R.id.login_main_title_text);
        et_paypwd = (EditText) findViewById(R.id.register_zhifu_password);
        // The title uses a bundled font plus fake bold text, the same setup that the settings
        // screens repeat.
        Typeface tf =Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
        tv.setTypeface(tf);
        TextPaint tp = tv.getPaint();
        tp.setFakeBoldText(true);
        RelativeLayout titleBack = (RelativeLayout)findViewById(R.id.title_back);
        titleBack.setOnClickListener(new TitleBack());

        img_headphoto = (ImageView) findViewById(R.id.register_head_img);

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        introducerid = intent.getStringExtra("introducerid");

        // Inflated with a null root, so its size comes from the PopupWindow constructor in
        // onSelectPhoto.
        view = View.inflate(RegisterInfoActivity.this, R.layout.photo_popupwindow_item, null);
        //相册
        btn_tuku = (Button) view.findViewById(R.id.photo_popupwindow_item_photo);
        //相机
        btn_camera = (Button) view.findViewById(R.id.photo_popupwindow_item_camera);
        //取消
        btn_quxiao = (Button) view.findViewById(R.id.photo_popupwindow_item_look);

        btn_tuku.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        btn_quxiao.setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    /**
     * 选择头像
     *
     * @param v
     */
    public void onSelectPhoto(View v){

        // The popup is full width and as tall as its content, and it is shown at the bottom of the
        // window that holds the avatar view.
        window = new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //点击外部可关闭
        window.setOutsideTouchable(true);
        //半透明黑色背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        //设置动画
        window.setAnimationStyle(R.style.Mypopwindow_anim_style);
        window.showAtLocation((View) findViewById(R.id.register_head_img), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 提交注册信息
     *
     * @param v
     */
    public void onSubmitInfo(View v){
        // Validation stops at the first blank field, nickname before password. isBlank treats
        // whitespace-only text as blank, so a nickname of "   " is rejected.
        final EditText editText_nick = (EditText)findViewById(R.id.register_nick);//昵称
        final EditText et_pwd = (EditText) findViewById(R.id.register_password);//密码
        final String nickName = editText_nick.getText().toString();
        String password = et_pwd.getText().toString();

        if(StringUtils.isBlank(nickName)){

            sToast("请填写昵称！");

        }else if(StringUtils.isBlank(password)){

            sToast("请填写密码！");
        }else{

            // Shown before the request and cancelled in both callbacks, including after a
            // non-success status shows its message.
            mZProgressHUD.show();

            Map<String, String> par = new HashMap<String, String>();
            par.put("mobile", phone);

            // The same key always goes into the request: it carries either an empty string or the
            // Base64 text of the cropped bitmap.
            if(photo == null){ //如果未选头像  传递空串
                par.put("upfile:pic", "");
            }else { //传递所选头像
                par.put("upfile:pic", BitmapUtil.bitmapToBase64(photo));
            }
            par.put("nickname", nickName);//昵称
            par.put("password", password);//密码
            par.put("code", "");//短信验证码
            par.put("passwordpay", et_paypwd.getText().toString());//支付密码
            par.put("introducerid", introducerid);//推荐人id
            HttpConnect.post(this, "member_register", par, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    mZProgressHUD.cancel();
                    sToast("链接超时！");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A reply such as {"status":"success","data":[{"ID":…,"pic":…,"type":…}]} is
                    // read from the first array element only. Any other status shows the server's
                    // msg and keeps the screen open.
                    JSONObject data = JSONObject.fromObject(response.body().string());
                    if(data.get("status").equals("success")) {
                        String id = data.getJSONArray("data").getJSONObject(0).getString("ID");
                        String headUrl = data.getJSONArray("data").getJSONObject(0).getString("pic");
                        String type = data.getJSONArray("data").getJSONObject(0).getString("type");
                        sToast("注册成功");
                        Log.i("headUrl",headUrl);
                        // The login is recorded with the server's id, avatar URL and type,
                        // together with the nickname and phone number held on this screen.
                        LoginUser.getInstantiation(getApplicationContext())
                                .login(id, headUrl, nickName, phone, type);

                        // Runs before finish, so the main screen is started from this activity
                        // after the earlier screens are removed.
                        sendBroadcastRegisterDone();
                        finish();
                    }else{
                        sToast(data.getString("msg"));
                    }
                    mZProgressHUD.cancel();
                }
            });
        }
    }

    /**
     * 关闭登录和注册页面，并进入主界面
     */
    private void sendBroadcastRegisterDone(){
        //关闭登陆主页
        MyApplication.deleteActivity("LoginMainActivity");
        //关闭手机号码注册页
        MyApplication.deleteActivity("PhoneRegisterActivity");

        // No broadcast is sent here. Two activities are removed by name through MyApplication, and
        // then the main screen is started directly with the extra "biaoshi" set to "buxianshi".
        Intent intent = new Intent(this,InterfaceMainActivity.class);
        intent.putExtra("biaoshi","buxianshi");
        startActivity(intent);
    }

    /**
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data Uri
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //RESULT_OK 代表成功
        if (resultCode == RESULT_OK) {
            // A cancelled picker, camera or crop returns another code and leaves photo unchanged.
            switch (requestCode) {
                // Album branch: the picked content Uri is cropped to 500×500. A null Intent ends
                // the branch without starting a crop.
                case ALBUM_REQUEST_CODE:
                    Log.i(TAG, "相册，开始裁剪");
                    Log.i(TAG, "相册 [ " + data + " ]");
                    //开启图片剪裁功能
                    if (data != null) {
                        startPhotoZoom(data.getData(), 500);//500表示宽高
                    }

                    break;

                // Camera branch: the capture Intent in onClick wrote the image to temp.jpg on
                // external storage, so the file is read from that path and not from data. Both
                // path spellings must name the same file.
                case CAMERA_REQUEST_CODE:
                    Log.i(TAG, "相机, 开始裁剪");
                    File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                    startPhotoZoom(Uri.fromFile(picture), 500);
                    break;

                // The crop branch reads the file at uritempFile and ignores the returned Intent.
                // If the file cannot be decoded, decodeStream returns null and photo is cleared.
                // On an IOException, photo keeps its earlier value.
                case CROP_REQUEST_CODE:
                    Log.i(TAG, "相册裁剪成功");
                    Log.i(TAG, "裁剪以后 [ " + data + " ]");
                    try {
                        InputStream in = getContentResolver().openInputStream(uritempFile);
                        photo = BitmapFactory.decodeStream(in);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // This line is outside the try block, so the view is updated even after a
                    // failure and shows whatever photo now holds.
                    img_headphoto.setImageBitmap(photo);

                    break;
            }

        }
    }

    /**
     * 剪裁图片方法实现
     * @param uri
     * @param size
     */
    private void startPhotoZoom(Uri uri, int size) {
        // A 1:1 crop box with size×size output, so 500 gives a 500×500 square.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");

        // aspectX, aspectY 剪裁框宽高比
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX  outputY 是剪裁图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // The path is stored in the field before launching, because the crop branch reads the
        // image from this file.
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        // JPEG.toString() gives the enum name "JPEG".
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_REQUEST_CODE);

    }




    /**
     * Every button needs the SD card check to pass, since both the crop output and the camera
     * capture are written to external storage. Without a card, only the toast appears and the
     * popup stays open.
     */
    @Override
    public void onClick(View v) {
        //检查SDcard是否存在
        if(FileUtils.checkSDCard()) { //如果有SD卡
            window.dismiss();
            switch (v.getId()) {
                //点击相册
                case R.id.photo_popupwindow_item_photo:
                    Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                    intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_UNSPECIFIED);

                    startActivityForResult(intent1, ALBUM_REQUEST_CODE);
                    break;
                //点击相机
                case R.id.photo_popupwindow_item_camera:
                    Log.i(TAG, "相机");
                    Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The full image is written to temp.jpg, which the camera branch of
                    // onActivityResult then crops.
                    intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));

                    startActivityForResult(intent2, CAMERA_REQUEST_CODE);
                    break;
                //（查看）取消
                case R.id.photo_popupwindow_item_look:
                    window.dismiss();
                    break;

            }
        }else{
            Toast.makeText(this,"请先插入SD卡",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 密码可见的小眼睛
     * @param v
     */
    public void onTextVisiblePassword1(View v){
        // Assumes that the button sits in a LinearLayout whose first child is the password
        // EditText. Any other layout order breaks the cast.
        ImageButton me = (ImageButton) v;
        EditText editText = (EditText) ((LinearLayout) v.getParent()).getChildAt(0);
        DataManagerTools.TextVisiblePassword(me,editText);

    }

    /**
     * Same lookup as onTextVisiblePassword1, for the second password row.
     */
    public void onTextVisiblePassword2(View v) {
        ImageButton me = (ImageButton) v;
        EditText editText = (EditText) ((LinearLayout) v.getParent()).getChildAt(0);
        DataManagerTools.TextVisiblePassword(me, editText);
    }

    /**
     * 标题的返回的监听事件
     */
    class TitleBack implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Closes only this screen, and nothing that was entered is kept.
            finish();
        }
    }
}
