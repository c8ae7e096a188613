/*
 * Registers a device token for the current player on the server and mirrors it in DeviceIdStore.
 * With no stored token, the new one is added remotely and then saved. With a different stored
 * token, the old one is removed remotely first, and then the new one is added and saved. Local
 * storage is written only after the server accepts the add.
 */
package com.teldezo.trieuphu.cache;

import com.common.log.Logger;
import com.teldezo.trieuphu.model.Player;

public class PlayerDeviceManager {
	private static final String TAG     				= "PlayerDeviceManager";
	
	private static 	PlayerDeviceManager instance 		= null;
	
	private PlayerDeviceManager() {}
	
	public static PlayerDeviceManager getInstance() {
		if(instance == null) instance = new 	PlayerDeviceManager();
		return instance;
	}
	
	public boolean setPlayerDevice(String deviceToken) {
		boolean ret 					= false;
		try {
			if(deviceToken == null || deviceToken.length() == 0)		return ret;
			
			Player player = PlayerInfoRepository.getInstance().getLocalOrRemotePlayerInfo();
			if(player == null)		return ret;
			
			
			String currentDeviceToken 	= DeviceIdStore.getInstance().getDeviceId();
			if(currentDeviceToken == null || currentDeviceToken.length() == 0) {
				ret = PlayerApi.getInstance().addPlayerDevice(player.id, deviceToken);
				if(!ret)		return ret;
				DeviceIdStore.getInstance().saveDeviceId(deviceToken);
			} else {
				// An unchanged token returns false without contacting the server.
				if(currentDeviceToken.equals(deviceToken)) return ret;
				
				boolean removeOldDeviceId = PlayerApi.getInstance().removePlayerDevice(player.id, currentDeviceToken);
				// If the removal fails, the old id stays stored locally, but the add still goes
				// ahead, and a successful save overwrites the same key.
				if(removeOldDeviceId) DeviceIdStore.getInstance().clearDeviceId();
				
				ret = PlayerApi.getInstance().addPlayerDevice(player.id, deviceToken);
				if(!ret)		return ret;
				DeviceIdStore.getInstance().saveDeviceId(deviceToken);
			} 
		} catch(Exception e) {
			Logger.error(TAG, "setPlayerDevice", e);
		}
		return ret;
	}
	
}
