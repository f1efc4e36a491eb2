/*
 * Holds one bank card's details (a map of bank entries keyed by integer, the card number, the
 * account holder name and a password) as a plain mutable bean. The constructor sets all four
 * fields, and the getters and setters read or replace them one at a time.
 */
package cn.lanvenix.qianxun.payment;

import java.util.Map;

/**
 * 银行卡信息
 * 
 */
public class AccountModel {

	/** 银行名称及id */
	private Map<Integer, String> bank_name;
	/** 卡号 */
	private String cardNumber;
	/** 开户名称 */
	private String kaihu_name;
	/** 密码 */
	private String password;

	/**
	 * Stores the given references as they are, with no checks, so a null argument stays null in
	 * the field.
	 */
	public AccountModel(Map<Integer, String> bank_name, String cardNumber,
			String kaihu_name, String password) {
		super();
		this.bank_name = bank_name;
		this.cardNumber = cardNumber;
		this.kaihu_name = kaihu_name;
		this.password = password;
	}

	public Map<Integer, String> getBank_name() {
		return bank_name;
	}

	public void setBank_name(Map<Integer, String> bank_name) {
		this.bank_name = bank_name;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getKaihu_name() {
		return kaihu_name;
	}

	public void setKaihu_name(String kaihu_name) {
		this.kaihu_name = kaihu_name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		return "AccountModel [bank_name=" + bank_name + ", cardNumber="
				+ cardNumber + ", kaihu_name=" + kaihu_name + ", password="
				+ password + "]";
	}

}
