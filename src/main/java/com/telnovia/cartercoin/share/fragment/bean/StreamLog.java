/*
 * A mutable holder for one ledger entry; its three fields start null and take whatever strings the
 * setters give, with no parsing of amount or time.
 */
package com.telnovia.cartercoin.share.fragment.bean;

/**
 * 流水记录：一条人民币/卡特币流水的金额、时间和备注，都保存为接口返回的字符串。
 */
public class StreamLog {
    private String price;// 金额
    private String time;// 时间
    private String beiZhu;// 备注

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBeiZhu() {
        return beiZhu;
    }

    public void setBeiZhu(String beiZhu) {
        this.beiZhu = beiZhu;
    }
}
