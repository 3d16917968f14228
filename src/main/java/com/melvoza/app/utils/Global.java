/*
 * Central static helpers: builders for the JSON bodies sent to the Config endpoints, a styled
 * toast, code-to-name lookups for exam level, language and faculty, and session storage in one
 * private SharedPreferences file named USER_DATA. Login runs through getNewCookie, whose success
 * callback saves the cookie and the raw response. getUserData later parses that saved response
 * back into a Users object and caches it in GENERAL_USER_OBJECT. Every store method commits
 * synchronously, and removeParentSharedPer wipes all keys at once.
 */
package com.melvoza.app.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvoza.app.R;
import com.melvoza.app.entity.Users;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Global {

	/**
	 * Set by each getUserData call to the parsed stored user or a placeholder; null until the
	 * first call.
	 */
	public static Users GENERAL_USER_OBJECT = null;

	// //////////// SignUp JSON objects

	public static JSONObject signUpJsonObject(String username, String password,
			String city, String mobileNo, String firstname, String lastname, String NotID,int senderType,String address,
			String jsonData,String email,
			Context context) {

		// Android's JSONObject.put removes a key whose value is null, so null arguments leave
		// fields out of the body instead of sending nulls. A JSONException is only printed, and
		// the partly filled object is still returned.
		JSONObject jsonobject = new JSONObject();
		try {

			jsonobject.put("UserName", username);
			jsonobject.put("Password", password);
			jsonobject.put("City", city);
			jsonobject.put("MobileNo", mobileNo);
			jsonobject.put("FirstName", firstname);
			jsonobject.put("LastName", lastname);

			jsonobject.put("NotificationID", NotID);
			// A new account is sent with UserID as the string "0" and DeviceType fixed to android,
			// while senderType goes as a JSON number.
			jsonobject.put("UserID", "0");
			jsonobject.put("UserType", senderType);
			jsonobject.put("Address", address);

			jsonobject.put("RegistrationDate", jsonData);
			jsonobject.put("DeviceType", "android");
			jsonobject.put("Email", email);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}

	
	public static JSONObject logInJsonObject(String username, String password,
			Context context) {

		// getNewCookie uses this body to log in.
		JSONObject jsonobject = new JSONObject();
		try {

			jsonobject.put("UserName", username);
			jsonobject.put("Password", password);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
	
	public static JSONObject GetKrokSources(String Krok, String Language, String Faculty, Context context) {

		JSONObject jsonobject = new JSONObject();
		try {

			// All three selection fields are strings, matching the string codes returned by
			// getKrokNoByName, getLanguageNoByName and getFacultyNoByName.
			jsonobject.put("Krok", Krok);
			jsonobject.put("Language", Language);
			jsonobject.put("Faculty", Faculty);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
	
	public static JSONObject GetKrokNextQuestion(String Krok, String Language, String Faculty, String Source, String SourceDescription ,long LastTestID, Context context) {

		JSONObject jsonobject = new JSONObject();
		try {

			jsonobject.put("Krok", Krok);
			jsonobject.put("Language", Language);
			jsonobject.put("Faculty", Faculty);
			jsonobject.put("Source", Source);
			jsonobject.put("SourceDescription", SourceDescription);
			// This body extends the GetKrokSources body with the chosen source, its description
			// and LastTestID, which goes as a JSON number rather than a string.
			jsonobject.put("LastTestID", LastTestID);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
	
	
	public static JSONObject GetOfflineKrokTests(String Krok, String Language, String Faculty, Context context) {

		JSONObject jsonobject = new JSONObject();
		try {
			
			jsonobject.put("Krok", Krok);
			jsonobject.put("Language", Language);
			jsonobject.put("Faculty", Faculty);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
	
	public static JSONObject AddUserTest(String Krok, String Language, String Faculty, long UserID, String ActivationNo, Context context) {

		JSONObject jsonobject = new JSONObject();
		try {
			
			jsonobject.put("Krok", Krok);
			jsonobject.put("Language", Language);
			jsonobject.put("Faculty", Faculty);
			// UserID is sent as a number and ActivationNo as a string, alongside the three
			// selection fields.
			jsonobject.put("UserID", UserID);
			jsonobject.put("ActivationNo", ActivationNo);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
	
	public static JSONObject GetUserTests( Context context) {

		JSONObject jsonobject = new JSONObject();
		// Returns an empty object, so the request carries no fields of its own.
		return jsonobject;
	}
	
	public static JSONObject checkUserJsonObject(String username,
			Context context) {
		JSONObject jsonobject = new JSONObject();
		try {

			jsonobject.put("UserName", username);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
	
	
	public static JSONObject addNoticationMessageJsonObject(String Message,
			Context context) {
		JSONObject jsonobject = new JSONObject();
		try {

			jsonobject.put("Message", Message);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
	
	public static JSONObject sendEmail(String Email,
			Context context) {
		JSONObject jsonobject = new JSONObject();
		try {

			jsonobject.put("Email", Email);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
	
	public static JSONObject addNoticationIDJsonObject(String NotificationID,Context context) {
		JSONObject jsonobject = new JSONObject();
		try {
			
			jsonobject.put("NotificationID", NotificationID);
			// This key is lowercase devicetype, unlike DeviceType in the sign-up body, and JSON
			// keys are case-sensitive.
			jsonobject.put("devicetype", "android");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}
	
	// //////////// alert msgs
	public static void showAlert(Activity activity, String msg) {
		// Shows msg as a long toast whose default view is replaced by a centered white-on-blue
		// TextView. Any exception, such as one from a null activity, is swallowed, so nothing is
		// shown and nothing is thrown.
		try {

			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			// define styles and display toast
			Toast toast = Toast.makeText(activity.getApplicationContext(),
					"     " + msg + "    ", Toast.LENGTH_LONG);
			TextView tv = new TextView(activity.getApplicationContext());
			tv.setBackgroundResource(R.drawable.croped_regtangle_blue);
			tv.setText(msg);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(12, 6, 12, 6);
			toast.setView(tv);
			toast.show();
		} catch (Exception e) {
		}
	}
	
	// ////// LOGIN
	public static void getNewCookie(String username,String password,final Context context)
	{

		// The params are empty and the login body goes as the JSON object from logInJsonObject.
		// This method stores nothing itself; only the success handler writes the cookie and user
		// data.
		RequestParams AuthenticationData = new RequestParams();
		
		try {
			
			MyConnectionType.post(context, Config.login, AuthenticationData, Global.logInJsonObject(username,password,context),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
                             
							try {
								
								// Any exception from here on, including a Gson parse failure
								// before the header loop, is swallowed, and nothing further is
								// stored.
								String response = new String(responseBody, "UTF-8");
								// parsing json values
								Gson gson = new Gson();
								Type listType = new TypeToken<Users>() {
								}.getType();
								Users userData = gson.fromJson(
										response, listType);
								
								for (int i = 0; i < headers.length; i++) {

									// Header.toString gives "Name: value", so this case-sensitive
									// prefix test picks out cookie headers. The prefix is removed
									// but the leading space stays in the stored value, since only
									// the check trims: "Set-Cookie: a=b" is stored as " a=b".
									if (headers[i].toString().startsWith(
											"Set-Cookie:")) {
										String cookie = headers[i].toString()
												.replace("Set-Cookie:", "");
										
										// Each non-blank cookie header overwrites COOKIE, so the
										// last one wins, and the raw response is saved alongside
										// it. A response with no such header stores nothing.
										if(cookie.trim().length()>0)
										{
											Global.storeUserCookie(context, cookie);
											Global.storeUserData(context, response);
										}

									}

								}

							} catch (Exception ex) {
							}

						}

						// Failures are ignored, so the stored cookie and user data keep their
						// previous values.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}

					});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	
	/**
	 * Reads dbname as a three-digit code. The hundreds digit is the KROK level from 1 to 3, the
	 * tens digit is the language in getLanguageNameByNo order, and the units digit is the faculty
	 * in getFacultyNameByNo order. For "122" that gives level 1, English and Dental Faculty, so
	 * the result is "KROK-1 , English, Dental Faculty". Numbers outside the 27 cases return an
	 * empty string, and non-numeric text or null throws NumberFormatException.
	 */
	public static String getTestNameByConcatinatedNo(String dbname)
	{
		String dbDispName = "";
		switch(Integer.parseInt(dbname))
		{
		 case 111:	 
			 dbDispName = "KROK-1 , Русский, Лечебное дело";
			 break;
		 case 112:	 
			 dbDispName = "KROK-1 , Русский, Стом. Факультет";
			 break;
		 case 113:	 
			 dbDispName = "KROK-1 , Русский, Фарм. Факультет";
			 break;
		 case 121:	 
			 dbDispName = "KROK-1 , English, General Medicine";
			 break;
		 case 122:	 
			 dbDispName = "KROK-1 , English, Dental Faculty";
			 break;
		 case 123:	 
			 dbDispName = "KROK-1 , English, Pharm. Faculty";
			 break;
		 case 131:	 
			 dbDispName = "KROK-1, Українська, Лікувальна справа";
			 break;
		 case 132:	 
			 dbDispName = "KROK-1, Українська, Стоматологія";
			 break;
		 case 133:	 
			 dbDispName = "KROK-1, Українська, Фармація";
			 break;
		 case 211:	 
			 dbDispName = "KROK-2 , Русский, Лечебное дело";
			 break;
		 case 212:	 
			 dbDispName = "KROK-2 , Русский, Стом. Факультет";
			 break;
		 case 213:	 
			 dbDispName = "KROK-2 , Русский, Фарм. Факультет";
			 break;
		 case 221:	 
			 dbDispName = "KROK-2 , English, General Medicine";
			 break;
		 case 222:	 
			 dbDispName = "KROK-2 , English, Dental Faculty";
			 break;
		 case 223:	 
			 dbDispName = "KROK-2 , English, Pharm. Faculty";
			 break;
		 case 231:	 
			 dbDispName = "KROK-2, Українська, Лікувальна справа";
			 break;
		 case 232:	 
			 dbDispName = "KROK-2, Українська, Стоматологія";
			 break;
		 case 233:	 
			 dbDispName = "KROK-2, Україннська, Фармація";
			 break;
		 case 311:	 
			 dbDispName = "KROK-3 , Русский, Лечебное дело";
			 break;
		 case 312:	 
			 dbDispName = "KROK-3 , Русский, Стом. Факультет";
			 break;
		 case 313:	 
			 dbDispName = "KROK-3 , Русский, Фарм. Факультет";
			 break;
		 case 321:	 
			 dbDispName = "KROK-3 , English, General Medicine";
			 break;
		 case 322:	 
			 dbDispName = "KROK-3 , English, Dental Faculty";
			 break;
		 case 323:	 
			 dbDispName = "KROK-3 , English, Pharm. Faculty";
			 break;
		 case 331:	 
			 dbDispName = "KROK-3, Українська, Лікувальна справа";
			 break;
		 case 332:	 
			 dbDispName = "KROK-3, Українська, Стоматологія ";
			 break;
		 case 333:	 
			 dbDispName = "KROK-3, Українська, Фармація";
			 break;
		
		}
		return dbDispName;
	}
	

	public static String getKrokNameByNo(String krokID)
	{
		String resKrok = "";
		// "1" to "3" map to KROK-1 to KROK-3, and other numbers give an empty string;
		// getKrokNoByName is the inverse.
		switch(Integer.parseInt(krokID))
		{
		 case 1:	 
			 resKrok = "KROK-1";
			 break;
		 case 2:	 
			 resKrok = "KROK-2";
			 break;
		 case 3:	 
			 resKrok = "KROK-3";
			 break;
		
		}
		return resKrok;
	}
	
	public static String getLanguageNameByNo(String langID)
	{
		String resLang = "";
		// Languages follow the same pattern, with 1 Russian, 2 English and 3 Ukrainian;
		// getLanguageNoByName is the inverse.
		switch(Integer.parseInt(langID))
		{
		 case 1:	 
			 resLang = "Russian";
			 break;
		 case 2:	 
			 resLang = "English";
			 break;
		 case 3:	 
			 resLang = "Ukrainian";
			 break;
		
		}
		return resLang;
	}
	
	public static String getFacultyNameByNo(String facultyID)
	{
		String resFaculty = "";
		// These faculty names are the exact strings getFacultyNoByName expects, for example "Pharm
		// Faculty" without the dot used in the getTestNameByConcatinatedNo labels.
		switch(Integer.parseInt(facultyID))
		{
		 case 1:	 
			 resFaculty = "General Medicine";
			 break;
		 case 2:	 
			 resFaculty = "Dental Faculty";
			 break;
		 case 3:	 
			 resFaculty = "Pharm Faculty";
			 break;
		
		}
		return resFaculty;
	}
	
	
	public static String getKrokNoByName(String krokName)
	{
		String krokNo = "";
		// String switches here and in the two lookups below match exactly and case-sensitively.
		// Unknown names give an empty string, and a null name throws NullPointerException.
		switch(krokName)
		{
		 case "KROK-1":	 
			 krokNo = "1";
			 break;
		 case "KROK-2":	 
			 krokNo = "2";
			 break;
		 case "KROK-3":	 
			 krokNo = "3";
			 break;
		
		}
		return krokNo;
	}
	
	public static String getLanguageNoByName(String langName)
	{
		String langNo = "";
		switch(langName)
		{
		 case "Russian":	 
			 langNo = "1";
			 break;
		 case "English":	 
			 langNo = "2";
			 break;
		 case "Ukrainian":	 
			 langNo = "3";
			 break;
		
		}
		return langNo;
	}
	
	public static String getFacultyNoByName(String facultyName)
	{
		String facultyNo = "";
		switch(facultyName)
		{
		 case "General Medicine":	 
			 facultyNo = "1";
			 break;
		 case "Dental Faculty":	 
			 facultyNo = "2";
			 break;
		 case "Pharm Faculty":	 
			 facultyNo = "3";
			 break;
		
		}
		return facultyNo;
	}
	
	
	// ////// parent data class
		public static SharedPreferences getParentSharedPer(Context context) {
			// All session values in this class share this private file, and each getter returns an
			// empty string when its key is missing.
			return context.getSharedPreferences(
					"USER_DATA", Context.MODE_PRIVATE);
		}
		
		public static void removeParentSharedPer(Context context) {
			SharedPreferences mSharedPreferences = context.getSharedPreferences(
					"USER_DATA", Context.MODE_PRIVATE);
			// Clears every key in the file at once, including the cookie, the saved login
			// response, the notification id and any offline tests, and commit writes synchronously
			// before returning.
			mSharedPreferences.edit().clear().commit();
		}
		
		public static void storeNotificationID(Context context, String value) {
			SharedPreferences mSharedPreferences = Global.getParentSharedPer(context);
			mSharedPreferences.edit().putString("NOTIFICATION_ID", value).commit();
		}
		
		public static String getNotificationID(Context context) {
			return Global.getParentSharedPer(context).getString("NOTIFICATION_ID", "");
		}
	
		//////////// COOKIE
		public static void storeUserCookie(Context context, String value) {
			SharedPreferences mSharedPreferences = Global.getParentSharedPer(context);
			mSharedPreferences.edit().putString("COOKIE", value).commit();
		}
		
		public static String getUserCookie(Context context) {
			// Empty until a login has stored a cookie; the value is what getNewCookie saved, with
			// the prefix removed but untrimmed.
			String cookie = Global.getParentSharedPer(context).getString("COOKIE",
					"");
			if(cookie.trim().length()==0){
			}
			
			return cookie;
		}
		
		// //////////// USER Data
			public static void storeUserData(Context context, String value) {
				SharedPreferences mSharedPreferences = Global.getParentSharedPer(context);
				// Holds the raw login response JSON that getUserData parses later.
				mSharedPreferences.edit().putString("USER_LOGIN_DATA", value).commit();
			}
			
			public static String getUserPass(Context context) {
				return Global.getParentSharedPer(context).getString("USER_PASS", "");
			}

			public static void storeUserPass(Context context, String value) {
				SharedPreferences mSharedPreferences = Global.getParentSharedPer(context);
				mSharedPreferences.edit().putString("USER_PASS", value).commit();
			}
			
			public static String getUserName(Context context) {
				return Global.getParentSharedPer(context).getString("USER_NAME", "");
			}

			public static void storeUserName(Context context, String value) {
				SharedPreferences mSharedPreferences = Global.getParentSharedPer(context);
				mSharedPreferences.edit().putString("USER_NAME", value).commit();
			}
		
			
			public static String getUserTest(Context context) {
				return Global.getParentSharedPer(context).getString("USER_TESTS", "");
			}

			public static void storeUserTest(Context context, String value) {
				SharedPreferences mSharedPreferences = Global.getParentSharedPer(context);
				mSharedPreferences.edit().putString("USER_TESTS", value).commit();
			}
			
			public static String getUserOfflineTest(Context context, String key) {
				// The caller picks the key, so it shares one namespace with the fixed keys such as
				// COOKIE, and a colliding key would overwrite that value.
				return Global.getParentSharedPer(context).getString(key, "");
			}

			public static void storeUserOfflineTest(Context context, String value,String key) {
				SharedPreferences mSharedPreferences = Global.getParentSharedPer(context);
				mSharedPreferences.edit().putString(key, value).commit();
			}
			
			public static void cancelNotification(Context ctx, int notifyId) {
			    String ns = Context.NOTIFICATION_SERVICE;
			    NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
			    // Removes the notification posted under notifyId.
			    nMgr.cancel(notifyId);
			}


	
			public static Users getUserData(Context context)
			{
				SharedPreferences mSharedPreferences = Global.getParentSharedPer(context);
				String data= mSharedPreferences.getString("USER_LOGIN_DATA", "");
				// This fallback user, built from empty strings, -1L and 0L, is returned when no
				// login response has been saved or it is blank.
				Users userData = new Users("","","","","","","","","","",-1L,"",0L,"","");
				if(data.trim().length()!=0){
					
					 Gson gson = new Gson();
				    	Type listType = new TypeToken<Users>() {
				    	}.getType();
				    	// Malformed saved JSON makes Gson throw JsonSyntaxException, which reaches
				    	// the caller and leaves GENERAL_USER_OBJECT unchanged.
				    	userData = gson.fromJson(data, listType);
					
				}
				
				// The static cache is refreshed on every call, so it reflects the last read rather
				// than any later store.
				GENERAL_USER_OBJECT = userData;
				
				return userData;
			}
			
	
}
