/*
 * Holds the single "result" string that the server returns after a report is submitted.
 */
package cn.lanvenix.qianxun.domain;

/**
 * 提交结果 {"result":...}，JubaoActivity 举报时用。
 */
public class Application_task {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
