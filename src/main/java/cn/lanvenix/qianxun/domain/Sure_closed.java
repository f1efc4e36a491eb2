/*
 * Describes one applicant to a requirement and can be passed between screens because it is
 * Serializable. The two picture maps are parallel: the same Integer key gives the full picture in
 * candidateAppendedPicture and its thumbnail in candidateAppendedPicture_little. Every other field
 * is a String filled by a setter.
 */
package cn.lanvenix.qianxun.domain;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 需求的一个申请人（候选人）：头像、姓名、性别（"0" 男）、完成数、地址，以及申请时附的图片
 * （键 0..n-1，最多 4 张；_little 为缩略图）；申请时的话 candidateWords，status 为 "1" 时是被选中的人。
 */
public class Sure_closed implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String picture;
	private String sex;
	private String address;
	private String completeRequirementCount;
	/**
	 * Keys run from 0 to n-1, so callers can loop with get(i) for i < size(). HashMap is
	 * Serializable, so the map travels with the object.
	 */
	private HashMap<Integer, String> candidateAppendedPicture;
	/**
	 * Uses the same keys as candidateAppendedPicture, so a thumbnail and its full picture share an
	 * index.
	 */
	private HashMap<Integer, String> candidateAppendedPicture_little;
	private String candidateWords;
	private String status;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public String getSex() {
		return sex;
	}

	public String getAddress() {
		return address;
	}

	public String getCompleteRequirementCount() {
		return completeRequirementCount;
	}

	/**
	 * Returns the stored map itself, so a caller's changes show up in this object. It is null
	 * until the setter runs.
	 */
	public HashMap<Integer, String> getCandidateAppendedPicture() {
		return candidateAppendedPicture;
	}

	public HashMap<Integer, String> getCandidateAppendedPicture_little() {
		return candidateAppendedPicture_little;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCompleteRequirementCount(String completeRequirementCount) {
		this.completeRequirementCount = completeRequirementCount;
	}

	/**
	 * Keeps a reference to the caller's map, not a copy.
	 */
	public void setCandidateAppendedPicture(HashMap<Integer, String> candidateAppendedPicture) {
		this.candidateAppendedPicture = candidateAppendedPicture;
	}

	public void setCandidateAppendedPicture_little(HashMap<Integer, String> candidateAppendedPicture_little) {
		this.candidateAppendedPicture_little = candidateAppendedPicture_little;
	}

	public String getCandidateWords() {
		return candidateWords;
	}

	public void setCandidateWords(String candidateWords) {
		this.candidateWords = candidateWords;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
