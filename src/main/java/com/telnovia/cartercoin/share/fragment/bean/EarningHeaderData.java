/*
 * Holds the totals shown in the earnings header, all as Strings, with a getter and setter for each
 * field. MyEarningsFragment fills one per element of the income response, substituting "0" for
 * missing counters, and displays BonusTotalReal, the four TotalNetPoint values and power; Share
 * and BonusIntroduce are not read there.
 */
package com.telnovia.cartercoin.share.fragment.bean;

public class EarningHeaderData {
	/**
	 * Field names keep the capitalized keys of the income response, such as BonusTotalReal and
	 * TotalNetPoint1, except power, which is lower case there too.
	 */
	private String Share;
	private String BonusTotalReal;//=> 累计总奖励
	private String TotalNetPoint1;
	private String TotalNetPoint2;
	private String TotalNetPoint3;
	private String TotalNetPoint;
	private String BonusIntroduce;
	private String power;//	=> 计算力

	public EarningHeaderData(){}
	/**
	 * Parameters follow the field declaration order, so TotalNetPoint comes after the three
	 * numbered counters; positional callers must match this order.
	 */
	public EarningHeaderData(String Share, String BonusTotalReal, String TotalNetPoint1,
			String TotalNetPoint2, String TotalNetPoint3,
			String TotalNetPoint, String BonusIntroduce, String power) {
		this.Share = Share;
		this.BonusTotalReal = BonusTotalReal;
		this.TotalNetPoint1 = TotalNetPoint1;
		this.TotalNetPoint2 = TotalNetPoint2;
		this.TotalNetPoint3 = TotalNetPoint3;
		this.TotalNetPoint = TotalNetPoint;
		this.BonusIntroduce = BonusIntroduce;
		this.power = power;
	}

	public void setShare(String Share) {
		this.Share = Share;
	}

	public String getShare() {
		return Share;
	}

	public void setBonusTotalReal(String BonusTotalReal) {
		this.BonusTotalReal = BonusTotalReal;
	}

	public String getBonusTotalReal() {
		return BonusTotalReal;
	}

	public void setTotalNetPoint1(String TotalNetPoint1) {
		this.TotalNetPoint1 = TotalNetPoint1;
	}

	public String getTotalNetPoint1() {
		return TotalNetPoint1;
	}

	public void setTotalNetPoint2(String TotalNetPoint2) {
		this.TotalNetPoint2 = TotalNetPoint2;
	}

	public String getTotalNetPoint2() {
		return TotalNetPoint2;
	}

	public void setTotalNetPoint3(String TotalNetPoint3) {
		this.TotalNetPoint3 = TotalNetPoint3;
	}

	public String getTotalNetPoint3() {
		return TotalNetPoint3;
	}
	
	
	public void setTotalNetPoint(String TotalNetPoint) {
		this.TotalNetPoint = TotalNetPoint;
	}

	public String getTotalNetPoint() {
		return TotalNetPoint;
	}

	public void setBonusIntroduce(String BonusIntroduce) {
		this.BonusIntroduce = BonusIntroduce;
	}

	public String getBonusIntroduce() {
		return BonusIntroduce;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getPower() {
		return power;
	}

}
