/*
 * Holds the single "result" string that the server returns after a candidate is selected.
 */
package cn.lanvenix.qianxun.domain;

/**
 * 选择申请人（selectCandidate）的返回结果 {"result":...}
 */
public class Choosepeople {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
