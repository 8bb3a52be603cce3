/*
 * Holds one recharge record as plain Strings, amounts, quantity and date included, with a getter
 * and setter per field and no parsing or checks.
 */
package com.telnovia.cartercoin.share.fragment.bean;

public class ChongZhiJiLuBean {
	/**
	 * Every field stays null until its setter is called; only the implicit no-argument constructor
	 * exists, so callers fill the record field by field.
	 */
	private String id;//	充值记录序号 
	private String totalpay;// 支付总额 	
	private String qty;// 购买数量 	
	private String unitprice;// 单价 
	private String paymode;// 支付方式 	
	private String status;// 充值状态
	private String createdate;// 充值时间 	
	/**
	 * payaccount has no field comment; it is stored and returned unchanged like the rest.
	 */
	private String payaccount;

	public void setPayaccount(String payaccount) {
		this.payaccount = payaccount;
	}

	public String getPayaccount() {
		return payaccount;
	}

	
	public void setId(String id) {
		this.id = id;
	}

	public void setTotalpay(String totalpay) {
		this.totalpay = totalpay;
	}

	public void setUnitprice(String unitprice) {
		this.unitprice = unitprice;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public void setPaymode(String paymode) {
		this.paymode = paymode;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getId() {
		return id;
	}

	public String getTotalpay() {
		return totalpay;
	}

	public String getQty() {
		return qty;
	}

	public String getUnitprice() {
		return unitprice;
	}

	public String getPaymode() {
		return paymode;
	}

	public String getStatus() {
		return status;
	}

	public String getCreatedate() {
		return createdate;
	}

}
