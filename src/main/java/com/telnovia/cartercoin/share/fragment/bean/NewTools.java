/*
 * A mutable pair of icon resource id and label, read by ImageAdapter for each grid cell.
 */
package com.telnovia.cartercoin.share.fragment.bean;

/**
 * “我的”界面九宫格的一格：图标资源和文字。
 */
public class NewTools {
    private int image;// 图标资源id
    private String text;// 文字

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
