/*
 * Holds one chat message: its chat id, whether it came from the server, its insertion date as a
 * string and its text. The constructor sets all four fields, and paired getters and setters expose
 * them.
 */
package com.melvoza.app.entity;

public class Notification {
	private int ChatID;
	private boolean IsServerMessage;
	private String InsertionDate;
	private String Message;


	public Notification(int ChatID, boolean IsServerMessage,
			String InsertionDate, String Message) {
		super();
		this.ChatID = ChatID;
		this.IsServerMessage = IsServerMessage;
		this.InsertionDate = InsertionDate;
		this.Message = Message;

	}

	/**
	 * Autoboxes the int field into an Integer, so the result is never null and is 0 only if 0 was
	 * set.
	 */
	public Integer getChatID() {
		return this.ChatID;
	}

	public void setChatID(int ChatID) {
		this.ChatID = ChatID;
	}

	public boolean getIsServerMessage() {
		return this.IsServerMessage;
	}

	public void setIsServerMessage(boolean IsServerMessage) {
		this.IsServerMessage = IsServerMessage;
	}

	public String getInsertionDate() {
		return this.InsertionDate;
	}

	public void setInsertionDate(String InsertionDate) {
		this.InsertionDate = InsertionDate;
	}

	public String getMessage() {
		return this.Message;
	}

	public void setMessage(String Message) {
		this.Message = Message;
	}

}
