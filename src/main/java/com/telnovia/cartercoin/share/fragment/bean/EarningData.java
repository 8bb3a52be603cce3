/*
 * Holds one row of the earnings list as plain strings filled in through setters; every field stays
 * null until set, and no value is checked or converted, so level and num keep whatever text they
 * were given.
 */
package com.telnovia.cartercoin.share.fragment.bean;

/**
 * 我的收益列表的一行：一位下线会员，以及从他那里得到的收益。
 */
public class EarningData {
    private String id;// 会员序号
    private String imgUrl;// 头像地址
    private String name;// 昵称
    private String date;// 加入时间
    private String level;// 第几级下线
    private String num;// 收益

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
