/*
 * Stores one search text that was entered earlier. equals and hashCode both go only by content, so
 * list and set lookups find an existing entry with the same text.
 */
package cn.lanvenix.qianxun.domain;

/**
 * 需求搜索的一条历史记录。内容相同即相等（搜索时据此不重复保存）。
 */
public class RequireHistory {
	private String content;

	public RequireHistory(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RequireHistory)) {
			return false;
		}
		String other = ((RequireHistory) o).content;
		// Two entries whose content is null are equal. A null entry never equals one with text.
		return content == null ? other == null : content.equals(other);
	}

	@Override
	public int hashCode() {
		// Matches equals: the same content gives the same hash, and null content gives 0.
		return content == null ? 0 : content.hashCode();
	}

}
