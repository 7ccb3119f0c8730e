/*
 * Keeps the signed-in user's profile and a few app settings in one private SharedPreferences file
 * named "Android", so they survive restarts. Each store method writes through one of six editors
 * and commits at once, and each getter reads through one of six preference handles, wrapping the
 * single value, or the whole profile, in a new HashMap keyed by the same KEY_ constant. All
 * handles open the same file, so a value written through one editor can be read through any
 * handle. clearAll empties that file for every getter at once.
 */
package com.obdania.chatipie;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;

public class Session {

	// Shared Preferences
		SharedPreferences pref;
		/**
		 * Opened with the same name and mode as pref, so each one reaches the same stored file;
		 * they differ only in which getter reads through them.
		 */
		SharedPreferences pref1;
		SharedPreferences pref2;
		SharedPreferences pref3;
		SharedPreferences pref4;
		SharedPreferences pref5;
		// Editor for Shared preferences
		Editor editor;
		/**
		 * An editor holds its own pending changes until its commit, so a setter's put and commit
		 * must go through the same editor.
		 */
		Editor editor1;
		Editor editor2;
		Editor editor3;
		Editor editor4;
		Editor editor5;

		// Context
		Context _context;

		// Shared pref mode
		int PRIVATE_MODE = 0;

		// Sharedpref file name
		private static final String PREF_NAME = "Android";

		// All Shared Preferences Keys
		static String IS_LOGIN = "false";
		/**
		 * Each key is used both to store a value and as the key of the map a getter returns, so
		 * callers look results up with these same constants.
		 */
		public static final String KEY_ID = "id";
		public static final String KEY_NAME = "name";
		public static final String KEY_EMAIL = "email";
		public static final String KEY_PASS= "password";
		public static final String KEY_LAT= "latitude";
		public static final String KEY_LNG= "longitude";
		public static final String KEY_GROUP= "group";
		public static final String KEY_STATUS= "status";
		public static final String KEY_IMAGE= "image";
		public static final String KEY_SOUND= "sound";
		public static final String KEY_DEVICE= "device";
		public static final String KEY_REGISFROM= "register_from";
		public static final String KEY_DEVICENAME= "device_name";
		public static final String KEY_DEVICETOKEN= "device_token";
		public static final String KEY_ABOUT= "aboutme";
		public static final String KEY_REGID = "regid";
		public static final String KEY_FACEBOOKID ="facebookid";
		public static final String KEY_NOTI ="notification";
		public static final String KEY_TEXT ="textsize";
		public static final String KEY_POS ="position";
		
 		
		// Constructor
		public Session(Context context)
		{
			this._context = context;
			// PRIVATE_MODE is 0, the standard private mode, so the file is readable only by this
			// app.
			pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
			editor = pref.edit();
			
			pref1 = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
			// editor1 and editor2 are taken from pref, but with one shared file their writes are
			// still read back by regID and fbID.
			editor1 = pref.edit();
			
			pref2 = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
			editor2 = pref.edit();
			
			pref3 = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
			editor3 = pref3.edit();
			
			pref4 = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
			editor4 = pref4.edit();
			
			pref5 = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
			editor5 = pref5.edit();
			
			
		}

		
		
		public void storeFbId(String fbid){
			// commit writes synchronously before returning, so fbID, which reads through pref2,
			// sees the new id straight away.
			editor1.putString(KEY_FACEBOOKID, fbid);
		
		// commit changes
		editor1.commit();
	}
	
// Notification settings
		
		public void notification(String bool){
			// Settings passes "1" or "0" here, and getNotification hands the string back
			// unchanged.
			editor3.putString(KEY_NOTI, bool);
		
		// commit changes
		editor3.commit();
	}
		public void storeRegId(String regId){
			// Stored through the same editor as the Facebook id; regID reads it back through
			// pref1.
			editor1.putString(KEY_REGID, regId);
		
		// commit changes
		editor1.commit();
	}
	    //Text size settings
		
		public void textSize(String size){
		// The spinner in Settings stores one of its size strings here, such as "13", and sizeText
		// returns it as stored.
		editor4.putString(KEY_TEXT, size);
			
			// commit changes
			editor4.commit();
		}
		
		public void bg(int position){
			// The position is an index into the background images Settings shows; getBG returns 0
			// when nothing has been stored.
			editor5.putInt(KEY_POS, position);
				
				// commit changes
			editor5.commit();
			}
	
		/**
		 * Create login session
		 * */
		public void storeValues(boolean bool,String idd,
				String  name,
				String  email,
				String  pass,
				String  lat,
				String  lng,
				String  grp,
				String  status,
				String  img,
				String  sound,
				String  device,
				String  regis,
				String  dname,
				String  dtoken,
				String  about){
			// IS_LOGIN is itself the key name, so getLogin must read the same constant to find
			// this flag.
			editor.putBoolean(IS_LOGIN, bool);
			editor.putString(KEY_ID, idd);
			editor.putString(KEY_NAME, name);
			editor.putString(KEY_EMAIL, email);
			// The password is not kept on the phone.
			editor.remove(KEY_PASS);
			editor.putString(KEY_LAT, lat);
			editor.putString(KEY_LNG, lng);
			editor.putString(KEY_GROUP, grp);
			editor.putString(KEY_STATUS, status);
			editor.putString(KEY_IMAGE, img);
			editor.putString(KEY_SOUND, sound);
			editor.putString(KEY_DEVICE, device);
			editor.putString(KEY_REGISFROM, regis);
			editor.putString(KEY_DEVICENAME, dname);
			editor.putString(KEY_DEVICETOKEN, dtoken);
			editor.putString(KEY_ABOUT, about);
			
			// commit changes
			editor.commit();
		}

		

		/**
		 * Get stored session data
		 * */
		public HashMap<String, Boolean> getLogin(){
			HashMap<String, Boolean> user1 = new HashMap<String, Boolean>();
			// Reads false when the flag was never stored or after clearAll.
			user1.put(IS_LOGIN, pref.getBoolean(IS_LOGIN, false));
			return user1;
		}

		/**
		 * Get stored session data
		 * */
		public HashMap<String, String> sizeText(){
			HashMap<String, String> user4 = new HashMap<String, String>();
			// Null until textSize has been called once.
			user4.put(KEY_TEXT, pref4.getString(KEY_TEXT, null));
			return user4;
		}
		/**
		 * Get stored session data
		 * */
		public HashMap<String, String> getNotification(){
			HashMap<String, String> user3 = new HashMap<String, String>();
			user3.put(KEY_NOTI, pref3.getString(KEY_NOTI, null));
			return user3;
		}
		
		/**
		 * Get stored session data
		 * */
		public HashMap<String, Integer> getBG(){
			HashMap<String, Integer> user5 = new HashMap<String, Integer>();
			// Defaults to 0, so a fresh install or a cleared file selects the first background.
			user5.put(KEY_POS, pref5.getInt(KEY_POS, 0));
			return user5;
		}
		
		
		/**
		 * Get stored session data
		 * */
		public HashMap<String, String> getUserDetails(){
			HashMap<String, String> user = new HashMap<String, String>();
			// Any entry never stored reads as null; the password entry is always null after
			// storeValues, because that method removes it.
			user.put(KEY_ID, pref.getString(KEY_ID, null));
			user.put(KEY_NAME, pref.getString(KEY_NAME, null));
			user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
			user.put(KEY_PASS, pref.getString(KEY_PASS, null));
			user.put(KEY_LAT, pref.getString(KEY_LAT, null));
			user.put(KEY_LNG, pref.getString(KEY_LNG, null));
			user.put(KEY_GROUP, pref.getString(KEY_GROUP, null));
			user.put(KEY_STATUS, pref.getString(KEY_STATUS, null));
			user.put(KEY_IMAGE, pref.getString(KEY_IMAGE, null));
			user.put(KEY_SOUND, pref.getString(KEY_SOUND, null));
			user.put(KEY_DEVICE, pref.getString(KEY_DEVICE, null));
			user.put(KEY_REGISFROM, pref.getString(KEY_REGISFROM, null));
			user.put(KEY_DEVICENAME, pref.getString(KEY_DEVICENAME, null));
			user.put(KEY_DEVICETOKEN, pref.getString(KEY_DEVICETOKEN, null));
			user.put(KEY_ABOUT, pref.getString(KEY_ABOUT, null));
			System.out.println("here "+user.get(0));
			

			return user;
		}	
		
		public HashMap<String, String> regID(){
			HashMap<String, String> user2 = new HashMap<String, String>();
			// Null until storeRegId has been called.
			user2.put(KEY_REGID, pref1.getString(KEY_REGID, null));
			return user2;
		}
		
		public HashMap<String, String> fbID(){
			HashMap<String, String> user3 = new HashMap<String, String>();
			user3.put(KEY_FACEBOOKID, pref2.getString(KEY_FACEBOOKID, null));
			return user3;
		}
				
		/**
		 * Clear session details
		 * */
		public void clearAll(){		
			// Clearing all data from Shared Preferences
			editor.clear().commit();
			// Each editor commits a clear of the same shared file, which also drops any edits
			// still pending in that editor.
			editor1.clear().commit();
			editor2.clear().commit();
			editor3.clear().commit();
			editor4.clear().commit();
			editor5.clear().commit();
			
		}	
}
