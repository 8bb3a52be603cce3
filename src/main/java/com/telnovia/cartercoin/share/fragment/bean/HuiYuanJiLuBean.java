/*
 * Holds one membership-change record as Strings: payment total, old and new member type, pay mode,
 * status, creation time and pay account, each with a getter and setter and no validation.
 */
package com.telnovia.cartercoin.share.fragment.bean;

public class HuiYuanJiLuBean {
	private String id;// -> 记录序号
	private String totalpay;// -> 支付总额
	private String oldtype;// -> 原会员类型
	private String newtype;// -> 新会员类型
	private String paymode;// -> 支付方式
	/**
	 * The status field and its accessors are spelled atatus, so callers must use getAtatus and
	 * setAtatus.
	 */
	private String atatus;// -> 状态
	private String createdate;// -> 创建时间
	private String payaccount;

	
	public String getPayaccount() {
		return payaccount;
	}

	public void setPayaccount(String payaccount) {
		this.payaccount = payaccount;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getId() {
		return id;
	}

	public String getAtatus() {
		return atatus;
	}

	public String getNewtype() {
		return newtype;
	}

	public String getOldtype() {
		return oldtype;
	}

	public String getTotalpay() {
		return totalpay;
	}

	public String getPaymode() {
		return paymode;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOldtype(String oldtype) {
		this.oldtype = oldtype;
	}

	public void setNewtype(String newtype) {
		this.newtype = newtype;
	}

	public void setAtatus(String atatus) {
		this.atatus = atatus;
	}

	public void setTotalpay(String totalpay) {
		this.totalpay = totalpay;
	}

	public void setPaymode(String paymode) {
		this.paymode = paymode;
	}

	/**
	 * Parameter order (id, oldtype, newtype, paymode, atatus, totalpay) differs from the field
	 * order, and createdate and payaccount are left null until set through their setters.
	 */
	public HuiYuanJiLuBean(String id, String oldtype, String newtype,
			String paymode, String atatus, String totalpay) {
		this.id = id;
		this.oldtype = oldtype;
		this.newtype = newtype;
		this.paymode = paymode;
		this.atatus = atatus;
		this.totalpay = totalpay;
	}

	/**
	 * Leaves every field null so the record can be filled one setter at a time.
	 */
	public HuiYuanJiLuBean() {
		super();
	}

}
