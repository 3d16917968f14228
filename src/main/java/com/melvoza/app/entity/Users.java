/*
 * The signed-in user as the backend sends it; Gson fills the fields, which carry the JSON keys
 * that Global.signUpJsonObject sends. UserID stays -1 while nobody is logged in.
 */
package com.melvoza.app.entity;

public class Users {
	private String UserName;
	private String Password;
	private String City;
	private String MobileNo;
	private String FirstName;
	private String LastName;
	private String NotificationID;
	private String Address;
	private String RegistrationDate;
	private String DeviceType;
	private long UserID;
	private String Email;
	private long UserType;

	/**
	 * The last two values are not part of the record and are not kept.
	 */
	public Users(String UserName, String Password, String City, String MobileNo,
			String FirstName, String LastName, String NotificationID, String Address,
			String RegistrationDate, String DeviceType, long UserID, String Email,
			long UserType, String unusedFirst, String unusedSecond) {
		this.UserName = UserName;
		this.Password = Password;
		this.City = City;
		this.MobileNo = MobileNo;
		this.FirstName = FirstName;
		this.LastName = LastName;
		this.NotificationID = NotificationID;
		this.Address = Address;
		this.RegistrationDate = RegistrationDate;
		this.DeviceType = DeviceType;
		this.UserID = UserID;
		this.Email = Email;
		this.UserType = UserType;
	}

	public long getUserID() {
		return this.UserID;
	}

	public String getNotificationID() {
		return this.NotificationID;
	}

	public String getFirstName() {
		return this.FirstName;
	}

	public String getLastName() {
		return this.LastName;
	}

	public String getMobileNo() {
		return this.MobileNo;
	}
}
