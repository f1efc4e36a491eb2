/*
 * Describes one requirement as shown to users: its timing, status, location, price, poster and
 * visitors, plus a distance. Every field is a String, numbers and flags included, so callers must
 * parse values before any arithmetic or numeric comparison. Instances come only from the
 * twenty-argument constructor, and the setters can edit them afterwards.
 */
package cn.lanvenix.qianxun.domain;

public class RequirmentModel {
	/**
	 * Stored as given next to remainTime. Nothing here keeps the two values consistent with each
	 * other.
	 */
	private String expire;
	private String createTime;
	private String status;
	/**
	 * The two coordinate parts are separate strings. Nothing here joins them into a point or
	 * checks their format.
	 */
	private String location_0_coordinate;
	private String location_1_coordinate;
	private String location;
	private String completeScore;
	private String type;
	private String userPicture;
	private String id;
	/**
	 * Held as text, so counting or sorting by it needs Integer parsing, which throws on null or
	 * non-numeric values.
	 */
	private String visitorCount;
	private String title;
	/**
	 * Kept as text rather than a number, so no rounding or scale is applied here.
	 */
	private String price;
	private String remainTime;
	/**
	 * A flag kept as a string. Its true and false spellings are whatever the caller supplies.
	 */
	private String hasMandate;
	private String address;
	private String description;
	private String userName;
	/**
	 * A single string covers all visitor pictures. Any splitting into separate pictures happens
	 * outside this class.
	 */
	private String visitorPictures;
	/**
	 * Set directly. This class never computes it from the coordinate fields.
	 */
	private String distance;
	
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getLocation_0_coordinate() {
		return location_0_coordinate;
	}
	public void setLocation_0_coordinate(String location_0_coordinate) {
		this.location_0_coordinate = location_0_coordinate;
	}
	public String getLocation_1_coordinate() {
		return location_1_coordinate;
	}
	public void setLocation_1_coordinate(String location_1_coordinate) {
		this.location_1_coordinate = location_1_coordinate;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getCompleteScore() {
		return completeScore;
	}
	public void setCompleteScore(String completeScore) {
		this.completeScore = completeScore;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUserPicture() {
		return userPicture;
	}
	public void setUserPicture(String userPicture) {
		this.userPicture = userPicture;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getVisitorCount() {
		return visitorCount;
	}
	public void setVisitorCount(String visitorCount) {
		this.visitorCount = visitorCount;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getRemainTime() {
		return remainTime;
	}
	public void setRemainTime(String remainTime) {
		this.remainTime = remainTime;
	}
	public String getHasMandate() {
		return hasMandate;
	}
	public void setHasMandate(String hasMandate) {
		this.hasMandate = hasMandate;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getVisitorPictures() {
		return visitorPictures;
	}
	public void setVisitorPictures(String visitorPictures) {
		this.visitorPictures = visitorPictures;
	}
	/**
	 * Prints all twenty fields in declaration order. A null field shows as the text null.
	 */
	@Override
	public String toString() {
		return "RequirmentModel [expire=" + expire + ", createTime="
				+ createTime + ", status=" + status
				+ ", location_0_coordinate=" + location_0_coordinate
				+ ", location_1_coordinate=" + location_1_coordinate
				+ ", location=" + location + ", completeScore="
				+ completeScore + ", type=" + type + ", userPicture="
				+ userPicture + ", id=" + id + ", visitorCount=" + visitorCount
				+ ", title=" + title + ", price=" + price + ", remainTime="
				+ remainTime + ", hasMandate=" + hasMandate + ", address="
				+ address + ", description=" + description + ", userName="
				+ userName + ", visitorPictures=" + visitorPictures+ ", distance=" + distance + "]";
	}
	/**
	 * The arguments must follow field declaration order exactly. They are twenty Strings of the
	 * same type, so swapping two, such as price and remainTime, still compiles and silently stores
	 * each in the other's field.
	 */
	public RequirmentModel(String expire,
			String createTime, String status,
			String location_0_coordinate,
			String location_1_coordinate, String location,
			String completeScore, String type, String userPicture, String id,
			String visitorCount, String title, String price,
			String remainTime, String hasMandate, String address,
			String description, String userName, String visitorPictures,String distance) {
		// super() reaches only Object. Each field below is then assigned from its argument without
		// checks.
		super();
		this.expire = expire;
		this.createTime = createTime;
		this.status = status;
		this.location_0_coordinate = location_0_coordinate;
		this.location_1_coordinate = location_1_coordinate;
		this.location = location;
		this.completeScore = completeScore;
		this.type = type;
		this.userPicture = userPicture;
		this.id = id;
		this.visitorCount = visitorCount;
		this.title = title;
		this.price = price;
		this.remainTime = remainTime;
		this.hasMandate = hasMandate;
		this.address = address;
		this.description = description;
		this.userName = userName;
		this.visitorPictures = visitorPictures;
		this.distance = distance;
	}

	
}
