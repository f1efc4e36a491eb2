/*
 * Carries the main picture value that comes back after personal data is changed.
 */
package cn.lanvenix.qianxun.domain;

/*放回修改后的一些信息*/
public class Personal_data_fanhui {
	private String mainPicture;
	public String getMainPicture() {
		return mainPicture;
	}

	public void setMainPicture(String mainPicture) {
		this.mainPicture = mainPicture;
	}

}
