/*
 * Shows the logged-in member's phone number and a QR code that encodes it. onCreate sets up the
 * title and back area and then calls initData, which reads the phone from LoginUser, puts it in a
 * text view and renders it through createQRCode into an image view. An encoding failure only shows
 * a toast.
 */
package com.telnovia.cartercoin.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.LoginUser;

/**
 * 分享二维码：二维码内容为登录会员的手机号，即好友注册时填写的推荐人手机号。
 */
public class FenxiangErweimaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fenxiang_erweima);
        TextView tv = (TextView) findViewById(R.id.login_main_title_text);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
        tv.setTypeface(tf);
        TextPaint tp = tv.getPaint();
        tp.setFakeBoldText(true);

        RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new TitleBack());
        // The only call to initData on this screen.
        initData();
    }

    @Override
    public void initData() {
        // The same string is both shown and encoded, so the text and the code always match.
        String phone = LoginUser.getInstantiation(getApplicationContext()).getLoginUser().getPhoneNum();
        ((TextView) findViewById(R.id.erweima_phone)).setText(phone);
        try {
            ((ImageView) findViewById(R.id.erweima_image)).setImageBitmap(createQRCode(phone, 480));
        } catch (WriterException e) {
            // On failure the image view keeps whatever the layout gave it.
            sToast("二维码生成失败");
        }
    }

    /**
     * 把内容编码成二维码图片（白底黑码）
     *
     * @param content 二维码内容
     * @param size    图片边长（像素）
     */
    private Bitmap createQRCode(String content, int size) throws WriterException {
        // The requested size is 480 by 480; the matrix width and height are read back below rather
        // than assumed.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: at width 480, module (x=5, y=2) lands in pixels[2 * 480 + 5] =
                // 965; set modules are black, the rest white.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width, so each row of the array maps to one row of the bitmap.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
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
