/*
 * Holds a user's account settings: two push switches, a balance, and whether QQ and Weibo are
 * bound. Every value is a String, so the switches and the balance need parsing before use. It
 * implements Serializable, so an instance can be written out whole with Java serialization.
 */
package cn.lanvenix.qianxun.domain;

import java.io.Serializable;

public class SettingInfo implements Serializable{
	/**
	 * Kept fixed so that serialized copies still load after compatible field changes. A field
	 * added later reads back as null.
	 */
	private static final long serialVersionUID = 1L;
	private String allowPush;
	private String allowPushNewRequirement;
	private String balance;
	private String isBindingQq;
	private String isBindingWeibo;
	public String getAllowPush() {
		return allowPush;
	}
	public void setAllowPush(String allowPush) {
		this.allowPush = allowPush;
	}
	public String getAllowPushNewRequirement() {
		return allowPushNewRequirement;
	}
	public void setAllowPushNewRequirement(String allowPushNewRequirement) {
		this.allowPushNewRequirement = allowPushNewRequirement;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getIsBindingQq() {
		return isBindingQq;
	}
	public void setIsBindingQq(String isBindingQq) {
		this.isBindingQq = isBindingQq;
	}
	public String getIsBindingWeibo() {
		return isBindingWeibo;
	}
	public void setIsBindingWeibo(String isBindingWeibo) {
		this.isBindingWeibo = isBindingWeibo;
	}
	/**
	 * Lists all five fields in declaration order.
	 */
	@Override
	public String toString() {
		return "SettingInfo [allowPush=" + allowPush
				+ ", allowPushNewRequirement=" + allowPushNewRequirement
				+ ", balance=" + balance + ", isBindingQq=" + isBindingQq
				+ ", isBindingWeibo=" + isBindingWeibo + "]";
	}
	
}
