/*
 * Records where a task happens and where a person is, as GeoPoints plus a description. The
 * GeoPoints are transient, so after deserialization their getters return null, while the int
 * microdegree copies and the description survive.
 */
package cn.lanvenix.qianxun.domain;

import com.amap.api.location.core.GeoPoint;

import java.io.Serializable;

public class TaskHappenPosition implements Serializable {

	private static final long serialVersionUID = -4791261212837423129L;

	private transient GeoPoint taskPoint;

	private int taskLongitude;

	private int tasklatitude;

	private transient GeoPoint peoplePoint;

	private int peopleLongitude;

	private int peoplelatitude;

	private String positionDes;

	public int getTaskLongitude() {
		return taskLongitude;
	}

	public int getTasklatitude() {
		return tasklatitude;
	}

	public int getPeopleLongitude() {
		return peopleLongitude;
	}

	public int getPeoplelatitude() {
		return peoplelatitude;
	}

	public GeoPoint getTaskPoint() {
		return taskPoint;
	}

	/**
	 * Stores the reference and then copies the degrees times one million, so 39.9 becomes
	 * 39900000. A null point throws after the reference has been stored.
	 */
	public void setTaskPoint(GeoPoint taskPoint) {
		this.taskPoint = taskPoint;

		this.tasklatitude = taskPoint.getLatitudeE6();

		this.taskLongitude = taskPoint.getLongitudeE6();
	}

	public GeoPoint getPeoplePoint() {
		return peoplePoint;
	}

	/**
	 * Reads the coordinates before storing the reference, so a null point throws and leaves all
	 * people fields unchanged.
	 */
	public void setPeoplePoint(GeoPoint peoplePoint) {
		this.peoplelatitude = peoplePoint.getLatitudeE6();
		this.peopleLongitude = peoplePoint.getLongitudeE6();

		this.peoplePoint = peoplePoint;

	}

	public String getPositionDes() {
		return positionDes;
	}

	public void setPositionDes(String positionDes) {
		this.positionDes = positionDes;
	}

}
