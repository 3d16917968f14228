/*
 * Holds one question together with the krok, faculty, language, source and source description it
 * belongs to. It stores the correct answer, four wrong answers, the question id and a numeric
 * TestID, each through a getter/setter pair. There is no constructor, so each value is filled
 * through its setter.
 */
package com.melvoza.app.entity;

public class OfflineTest {
	/**
	 * The String fields stay null until set; nothing here checks them or fills defaults.
	 */
	private String CorrectAnswer;
	private String Faculty;
	private String Krok;
	private String Language;
	private String QuestionID;
	private String QuestionText;
	private String Source;
	private String SourceDescription;
	/**
	 * TestID is the only numeric field and is 0 until setTestID is called.
	 */
	private long TestID;
	private String WrongAnswer1;
	private String WrongAnswer2;
	private String WrongAnswer3;
	private String WrongAnswer4;
	
	public String getCorrectAnswer() {
		return this.CorrectAnswer;
	}

	public void setCorrectAnswer(String CorrectAnswer) {
		this.CorrectAnswer = CorrectAnswer;
		
	}
	
	public String getFaculty() {
		return this.Faculty;
	}

	public void setFaculty(String Faculty) {
		this.Faculty = Faculty;
		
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
	
	public String getQuestionID() {
		return this.QuestionID;
	}

	public void setQuestionID(String QuestionID) {
		this.QuestionID = QuestionID;
		
	}
	
	public String getQuestionText() {
		return this.QuestionText;
	}

	public void setQuestionText(String QuestionText) {
		this.QuestionText = QuestionText;
		
	}
	
	public String getSource() {
		return this.Source;
	}

	public void setSource(String Source) {
		this.Source = Source;
		
	}
	
	public String getSourceDescription() {
		return this.SourceDescription;
	}

	public void setSourceDescription(String SourceDescription) {
		this.SourceDescription = SourceDescription;
		
	}
	
	public long getTestID() {
		return this.TestID;
	}

	public void setTestID(long TestID) {
		this.TestID = TestID;
		
	}
	public String getWrongAnswer1() {
		return this.WrongAnswer1;
	}

	public void setWrongAnswer1(String WrongAnswer1) {
		this.WrongAnswer1 = WrongAnswer1;
		
	}
	
	public String getWrongAnswer2() {
		return this.WrongAnswer2;
	}

	public void setWrongAnswer2(String WrongAnswer2) {
		this.WrongAnswer2 = WrongAnswer2;
		
	}
	
	public String getWrongAnswer3() {
		return this.WrongAnswer3;
	}

	public void setWrongAnswer3(String WrongAnswer3) {
		this.WrongAnswer3 = WrongAnswer3;
		
	}
	
	public String getWrongAnswer4() {
		return this.WrongAnswer4;
	}

	public void setWrongAnswer4(String WrongAnswer4) {
		this.WrongAnswer4 = WrongAnswer4;
		
	}
}
