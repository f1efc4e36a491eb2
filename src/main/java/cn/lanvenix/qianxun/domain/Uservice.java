/*
 * Read-only bean for one service provider in search results; it has no setters, so CommUtil fills
 * its private fields through fastjson's non-public field support.
 */
package cn.lanvenix.qianxun.domain;

/**
 * 旧搜索界面（Search_taskActivity）的一个服务者：信用、完成数（crc）、技能（全角逗号分隔）、性别（1 女）。
 */
public class Uservice {
	private String id;
	private String name;
	private String picture;
	private int credit;
	private int crc;
	private String skills;
	private int sex;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public int getCredit() {
		return credit;
	}

	public int getCrc() {
		return crc;
	}

	public String getSkills() {
		return skills;
	}

	public int getSex() {
		return sex;
	}

}
