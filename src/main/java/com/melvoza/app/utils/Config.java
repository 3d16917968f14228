/*
 * Builds every backend address the app uses from one host string, with pages at the host root and
 * API endpoints under /api/krok. All values are static finals computed once when the class first
 * initializes, so the krok.host property must be set before Config is first used.
 */
package com.melvoza.app.utils;

public class Config {

	 // The backend's address; the system property "krok.host" points runs and tests at another one
	 private static final String host = System.getProperty("krok.host", "https://quizhost.example");

	/**
	 * About and contact both resolve to the bare host, with no path.
	 */
	public static final String About = host;
	public static final String contact = host;
	/**
	 * There is one agreement page per language, English and Russian.
	 */
	public static final String AgreementsEn = host+"/Agreements_app_en.html";
	public static final String AgreementsRu = host+"/Agreements_app_ru.html";

	/**
	 * Global.getNewCookie posts its login body to this address.
	 */
	public static final String login = host+ "/api/krok/login";
	public static final String SignUpApi = host+ "/api/krok/SignUp";
	public static final String ResetPassword = host+ "/api/krok/ResetPassword";
	
	public static final String GetKrokSources = host+ "/api/krok/GetKrokSources";
	public static final String GetKrokNextQuestion = host+ "/api/krok/GetKrokNextQuestion";
	
	public static final String GetOfflineKrokTests = host+ "/api/krok/GetOfflineKrokTests";
	public static final String AddUserTest = host+ "/api/krok/AddUserTest";
	public static final String GetUserTests = host+ "/api/krok/GetUserTests";

	
	public static final String AddNoticationID= host+ "/api/krok/AddNoticationID";
	public static final String AddNoticationMessage= host+ "/api/krok/AddNoticationMessage";
	
	public static final String GetUnReadNotificationMessageCount= host+ "/api/krok/GetUnReadNotificationMessageCount";
	public static final String GetNotificationMessageList= host+ "/api/krok/GetNotificationMessageList";
	public static final String MakeNotificationMessageRead= host+ "/api/krok/MakeNotificationMessageRead";
	public static final String CheckIfChatEnabled= host+ "/api/krok/CheckIfChatEnabled";

	
	 public static final String checkusername=host+ "/api/krok/CheckUserName";

}
