/*
 * Stores one device identifier for each language code in a private SharedPreferences file, behind
 * a lazily created singleton. Saving and reading build the same key from SessionHolder's current
 * language code, so a value written under one language cannot be read after the language changes.
 * Clearing empties the whole file. Failures are logged and returned as false or null.
 */
package com.teldezo.trieuphu.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.Logger;
import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.SessionHolder;

class DeviceIdStore {
	private static final String TAG     			= "f";
	
	private static DeviceIdStore 		instance 	= null;
	private static SharedPreferences 	preferences = null;
	
	private DeviceIdStore() {
		// preferences is static but is assigned only here, so it stays null until the first
		// getInstance call builds the instance.
		preferences 							= MainApplication.appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}
	
	public static DeviceIdStore getInstance() {
		if(instance == null)	instance = new 	DeviceIdStore();
		return instance;
	}
	
	public boolean saveDeviceId(String deviceId) {
		boolean ret 				= false;
		try {
			String key				= "DEVICE_ID_" + SessionHolder.getLanguageCode();
			ret 					= preferences.edit().putString(key, deviceId).commit();
		} catch (Exception e) {
			Logger.error(TAG, "setPlayerDevice", e);
		}
		return ret;
	}
	
	public String getDeviceId() {
		String ret 					= null;
		try {
			String key				= "DEVICE_ID_" + SessionHolder.getLanguageCode();
			ret 					= preferences.getString(key, null);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerDevice", e);
		}
		return ret;
	}
	
	public boolean clearDeviceId() {
		boolean ret 				= false;
		try {
			// clear() removes every entry in the file, which includes ids stored under other
			// language codes, and commit returns whether the write succeeded.
			ret 					= preferences.edit().clear().commit();
		} catch (Exception e) {
			Logger.error(TAG, "clear", e);
		}
		return ret;
	}
}
