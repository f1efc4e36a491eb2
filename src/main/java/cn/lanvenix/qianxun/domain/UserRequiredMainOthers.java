/*
 * Links one visitor, given by id and small picture, to a requirement id. It is Serializable but
 * declares no serialVersionUID, so the JVM computes one from the class shape, and changing fields
 * breaks reading older copies.
 */
package cn.lanvenix.qianxun.domain;

import java.io.Serializable;

public class UserRequiredMainOthers implements Serializable{
	private String visitorId;
	private String visitorPictureSmall;
	private String requirementId;
	
	public String getRequirementId() {
		return requirementId;
	}
	public void setRequirementId(String requirementId) {
		this.requirementId = requirementId;
	}
	public String getVisitorId() {
		return visitorId;
	}
	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}
	public String getVisitorPictureSmall() {
		return visitorPictureSmall;
	}
	public void setVisitorPictureSmall(String visitorPictureSmall) {
		this.visitorPictureSmall = visitorPictureSmall;
	}
	/**
	 * Prints the two visitor fields only and leaves out requirementId.
	 */
	@Override
	public String toString() {
		return "UserRequiredMainOthers [visitorId=" + visitorId
				+ ", visitorPictureSmall=" + visitorPictureSmall + "]";
	}
	
}
