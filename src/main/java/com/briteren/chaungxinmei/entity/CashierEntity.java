/*
 * Holds seven string fields with no constructor, so each starts null until set. money, payable and
 * t_score stay as text and are never parsed here.
 */
package com.briteren.chaungxinmei.entity;

public class CashierEntity{
	String money;
	String expire_time;
	String t_score;
	String payable;
	/**
	 * These three are strings, not booleans, so deciding which value means shown is left to
	 * whoever reads them.
	 */
	String tpay_show;
	String wxpay_show;
	String alipay_show;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getT_score() {
		return t_score;
	}

	public void setT_score(String t_score) {
		this.t_score = t_score;
	}

	public String getPayable() {
		return payable;
	}

	public void setPayable(String payable) {
		this.payable = payable;
	}

	public String getTpay_show() {
		return tpay_show;
	}

	public void setTpay_show(String tpay_show) {
		this.tpay_show = tpay_show;
	}

	public String getWxpay_show() {
		return wxpay_show;
	}

	public void setWxpay_show(String wxpay_show) {
		this.wxpay_show = wxpay_show;
	}

	public String getAlipay_show() {
		return alipay_show;
	}

	public void setAlipay_show(String alipay_show) {
		this.alipay_show = alipay_show;
	}
}
