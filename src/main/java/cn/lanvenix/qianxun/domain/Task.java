/*
 * Holds one requirement in a user's space. All values are Strings filled by setters. taskType and
 * expire can be set but have no getters in this class, so nothing reads them back through Task.
 */
package cn.lanvenix.qianxun.domain;

/**
 * 用户空间里的一条需求（发布的或完成的），由 AcceptRequirementParser 填写。
 */
public class Task {
	private String taskId;
	private String taskTitle;
	private String taskType;
	private String taskPosition;
	private String rewardMoney;
	/**
	 * remainTime and rewardMoney are kept as text exactly as filled. Any numeric use requires
	 * parsing by the caller.
	 */
	private String remainTime;
	private String status;
	private String createTime;
	private String expire;
	/**
	 * The applicant count is a String. A caller that needs a number must parse it and handle null
	 * or non-numeric values.
	 */
	private String candidatesCount;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskPosition() {
		return taskPosition;
	}

	public void setTaskPosition(String taskPosition) {
		this.taskPosition = taskPosition;
	}

	public String getRewardMoney() {
		return rewardMoney;
	}

	public void setRewardMoney(String rewardMoney) {
		this.rewardMoney = rewardMoney;
	}

	public String getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(String remainTime) {
		this.remainTime = remainTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getCandidatesCount() {
		return candidatesCount;
	}

	public void setCandidatesCount(String candidatesCount) {
		this.candidatesCount = candidatesCount;
	}

}
