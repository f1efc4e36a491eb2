/*
 * Holds one skill a user offers. It is Serializable so it can be put into an Intent or Bundle as
 * an extra.
 */
package cn.lanvenix.qianxun.domain;

import java.io.Serializable;

/**
 * 用户提供的一项服务（技能）：id、名称、描述。
 */
public class SkillsModel implements Serializable {
	/**
	 * Fixed at 1 so objects serialized by one build of this class can be read by another.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String description;

	public SkillsModel(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

}
