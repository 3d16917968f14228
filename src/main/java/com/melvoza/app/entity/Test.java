/*
 * Holds the faculty, krok and language of a selection, with a user id, an active flag and a
 * concatenated name, each through a getter/setter pair.
 */
package com.melvoza.app.entity;

public class Test {
	private String Faculty; 
	/**
	 * IsActive is false until set, and its getter is named getIsActive, not isIsActive.
	 */
	private boolean IsActive; 
	private String Krok;
	private String Language;
	/**
	 * UserID is a long and is 0 until setUserID is called.
	 */
	private long UserID;
	private String ConcatinatedName;
	
	public String getFaculty() {
		return this.Faculty;
	}

	public void setFaculty(String Faculty) {
		this.Faculty = Faculty;
		
	}
	public boolean getIsActive() {
		return this.IsActive;
	}

	public void setIsActive(boolean IsActive) {
		this.IsActive = IsActive;
		
	}
	public String getKrok() {
		return this.Krok;
	}

	public void setKrok(String Krok) {
		this.Krok = Krok;
		
	}
	public String getLanguage() {
		return this.Language;
	}

	public void setLanguage(String Language) {
		this.Language = Language;
		
	}
	public long getUserID() {
		return this.UserID;
	}

	public void setUserID(long UserID) {
		this.UserID = UserID;
		
	}
	public String getConcatinatedName() {
		return this.ConcatinatedName;
	}

	public void setConcatinatedName(String ConcatinatedName) {
		this.ConcatinatedName = ConcatinatedName;
		
	}

}
