/*
 * Wraps the player endpoint of the game server. Each public method checks its required arguments,
 * packs a Bundle whose "method" entry names the server operation, sends it with ApiClient.request
 * and parses the JSON reply. A reply must carry error_code 0 and a "data" member; list methods
 * then read a named array from data and pass it to the model's listFromJson, while yes/no methods
 * return data as a boolean. A missing argument, an empty reply, a nonzero code, an absent member
 * or an exception ends as null or false, so callers cannot tell a failure from an empty result.
 */
package com.teldezo.trieuphu.cache;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.common.log.Logger;
import com.teldezo.trieuphu.manager.ApiClient;
import com.teldezo.trieuphu.model.Challenge;
import com.teldezo.trieuphu.model.Message;
import com.teldezo.trieuphu.model.MonthlyScore;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.model.TopPlayer;
import com.teldezo.trieuphu.model.WeeklyScore;

class 
PlayerApi {
	private static final String			TAG  	= "PlayerApi";
	private static PlayerApi		instance 	= null;
	
	private PlayerApi() {}
	
	public static PlayerApi getInstance() {
		if(instance == null) instance = new PlayerApi();
		return instance;
	}

	/* --------------------------------------------
	 * BASIC INFO
	 */
	public Player getPlayerInfo(String id, String name, String avatar) {
		// All three arguments must be non-empty; a null or empty one returns null before any
		// request is sent.
		try {
			if(id == null || id.length() == 0)			return null;
			if(name == null || name.length() == 0)		return null;
			if(avatar == null || avatar.length() == 0)	return null;
			
			Bundle params 		= new Bundle();
			params.putString("method", 	"getPlayerInfo");
			params.putString("id", 		id);
			params.putString("name", 	name);
			params.putString("avatar", 	avatar);
			
			String response 	= ApiClient.getInstance().request("http://api.game.example/player", params, 1);
			if(response == null || response.length() == 0) return null;
			
			// optInt yields 0 when error_code is missing, so a reply without that member passes
			// this check.
			JSONObject responseJson = new JSONObject(response);
			if(responseJson.optInt("error_code") != 0) return null;
			
			JSONObject dataJson = responseJson.optJSONObject("data");
			if(dataJson == null) return null;
			
			// Here player_info is read as an object holding one player, whereas getPlayerInfos and
			// the challenge calls read the same key as an array.
			JSONObject playerJson = dataJson.optJSONObject("player_info");
			if(playerJson == null) return null;
			
			return Player.fromJson(playerJson);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerInfo", e);
		}
		return null;
	}
	
	// periodType 2 is month, 3 is year, anything else is week
	public ArrayList<TopPlayer> getPlayerTop(int periodType, String period, int page) {
		// The method name, the request parameter key and the data array key come from periodType
		// through three separate if chains that must stay in step. For example, periodType 2 sends
		// getPlayerTopMonth with the period under "month" and reads "top_month", while 1, 0 or -5
		// all fall to the week variant.
		try {
			String method 			= "getPlayerTopWeek";
			if(periodType == 2) 		method 	= "getPlayerTopMonth";
			else if(periodType == 3) 	method 	= "getPlayerTopYear";
			
			String periodKey 			= "week";
			if(periodType == 2)		periodKey 	= "month";
			else if(periodType == 3)	periodKey 	= "year";
			
			Bundle params 		= new Bundle();
			params.putString("method", 	method);
			params.putString(periodKey, 	period);
			// page is sent as its decimal text with no range check, so a negative page reaches the
			// server unchanged.
			params.putString("page", 	String.valueOf(page));
			
			String response 	= ApiClient.getInstance().request("http://api.game.example/player", params, 2);
			if(response == null || response.length() == 0) return null;
			
			JSONObject responseJson = new JSONObject(response);
			if(responseJson.optInt("error_code") != 0) return null;
			
			JSONObject dataJson = responseJson.optJSONObject("data");
			if(dataJson == null) return null;
		
			String topKey 		= "top_week";
			if(periodType == 2) 		topKey = "top_month";
			else if(periodType == 3) 	topKey = "top_year";
			JSONArray topJson 	= dataJson.optJSONArray(topKey);
			
			// An empty top list returns null, the same as a failed request.
			if(topJson == null || topJson.length() == 0) return null;
			return TopPlayer.listFromJson(topJson);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerTop", e);
		}
		return null;
	}
	
	/**
	 * playerIds is passed through as one string under "ids", so any separator the server expects
	 * must already be in it.
	 */
	public ArrayList<Player> getPlayerInfos(String playerIds) {
		try {
			
			if(playerIds == null || playerIds.length() == 0) return null;
			
			Bundle params 		= new Bundle();
			params.putString("method", 	"getPlayerInfos");
			params.putString("ids", 	playerIds);
			
			String response 	= ApiClient.getInstance().request("http://api.game.example/player", params, 2);
			if(response == null || response.length() == 0) return null;
			
			JSONObject responseJson = new JSONObject(response);
			if(responseJson.optInt("error_code") != 0) return null;
			
			JSONObject dataJson = responseJson.optJSONObject("data");
			if(dataJson == null) return null;
			
			JSONArray playersJson = dataJson.optJSONArray("player_info");
			if(playersJson == null || playersJson.length() == 0) return null;
			
			return Player.listFromJson(playersJson);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerInfo", e);
		}
		return null;
	}
	
	/* --------------------------------------------
	 * CHALLENGE INFO
	 * */
	public ArrayList<Player> getPlayerChallengeWorld(String playerId, int page) {
		// Only playerId is checked; page is sent as text, and an empty player_info array gives
		// null.
		try {
			if(playerId == null || playerId.length() == 0)	return null;
			
			Bundle params 		= new Bundle();
			params.putString("method", 	"getPlayerChallengeWorld");
			params.putString("id", 		playerId);
			params.putString("page", 	String.valueOf(page));
			
			String response 	= ApiClient.getInstance().request("http://api.game.example/player", params, 1);
			if(response == null || response.length() == 0) return null;
			
			JSONObject responseJson = new JSONObject(response);
			if(responseJson.optInt("error_code") != 0) return null;
			
			JSONObject dataJson = responseJson.optJSONObject("data");
			if(dataJson == null) return null;
			
			JSONArray playerJson = dataJson.optJSONArray("player_info");
			if(playerJson == null || playerJson.length() == 0) return null;
			
			return Player.listFromJson(playerJson);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerChallengeWorld", e);
		}
		return null;
	}
	
	/**
	 * Same reply shape as getPlayerChallengeWorld; the caller-supplied level is added to the
	 * request as decimal text.
	 */
	public ArrayList<Player> getPlayerChallengeSimilar(String playerId, int level, int page) {
		try {
			if(playerId == null || playerId.length() == 0)		return null;
			
			Bundle params 		= new Bundle();
			params.putString("method", 	"getPlayerChallengeSimilar");
			params.putString("id", 		playerId);
			params.putString("level", 	String.valueOf(level));
			params.putString("page", 	String.valueOf(page));
			
			String response 	= ApiClient.getInstance().request("http://api.game.example/player", params, 1);
			if(response == null || response.length() == 0) return null;
			
			JSONObject responseJson = new JSONObject(response);
			if(responseJson.optInt("error_code") != 0) return null;
			
			JSONObject dataJson = responseJson.optJSONObject("data");
			if(dataJson == null) return null;
			
			JSONArray playersJson = dataJson.optJSONArray("player_info");
			if(playersJson == null || playersJson.length() == 0) return null;
			
			return Player.listFromJson(playersJson);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerChallengeWorld", e);
		}
		return null;
	}
	
	/* --------------------------------------------
	 * NOTIFY INFO
	 * */
	public boolean deletePlayerNotify(String playerId, String notifyId) {
		// Only playerId is validated. notifyId is sent as given, so a null or empty id still
		// produces a request.
		try {
			if(playerId == null || playerId.length() == 0)	return false;
			
			Bundle params 		= new Bundle();
			params.putString("method", 	"deletePlayerNotify");
			params.putString("id", 		playerId);
			params.putString("notify", 	notifyId);
			
			String response 	= ApiClient.getInstance().request("http://api.game.example/player", params, 1);
			if(response == null || response.length() == 0) return false;
			
			JSONObject responseJson = new JSONObject(response);
			if(responseJson.optInt("error_code") != 0) return false;
			
			// data is read as a boolean; if it is absent or not a boolean value, optBoolean gives
			// false even though error_code was 0.
			return responseJson.optBoolean("data");
		} catch (Exception e) {
			Logger.error(TAG, "deletePlayerNotify", e);
		}
		return false;
	}
	
	
	/**
	 * Notifications come from the player_notify array and are parsed as Challenge objects.
	 */
	public ArrayList<Challenge> getPlayerNotify(String playerId, int page) {
		try {
			if(playerId == null || playerId.length() == 0)	return null;
			
			Bundle params 		= new Bundle();
			params.putString("method", 	"getPlayerNotify");
			params.putString("id", 		playerId);
			params.putString("page", 	String.valueOf(page));
			
			String response 	= ApiClient.getInstance().request("http://api.game.example/player", params, 1);
			if(response == null || response.length() == 0) return null;
			
			JSONObject responseJson = new JSONObject(response);
			if(responseJson.optInt("error_code") != 0) return null;
			
			JSONObject dataJson = responseJson.optJSONObject("data");
			if(dataJson == null) return null;
			
			JSONArray notifyJson = dataJson.optJSONArray("player_notify");
			if(notifyJson == null || notifyJson.length() == 0) return null;
			
			return Challenge.listFromJson(notifyJson);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerNotify", e);
		}
		return null;
	}
	
	
	/* --------------------------------------------
	 * DEVICE INFO
	 * */
	public boolean addPlayerDevice(String playerId, String deviceId) {
		// Both ids must be non-empty. PlayerDeviceManager saves the token locally only after this
		// returns true, so a false here leaves the local store unchanged.
		try {
			if(playerId == null || playerId.length() == 0)	return false;
			if(deviceId == null || deviceId.length() == 0)		return false;
		
			Bundle params 		= new Bundle();
			params.putString("method", 	"addPlayerDevice");
			params.putString("id", 		playerId);
			params.putString("device", 	deviceId);
			
			String response 	= ApiClient.getInstance().request("http://api.game.example/player", params, 1);
			if(response == null || response.length() == 0) return false;
			
			JSONObject responseJson = new JSONObject(response);
			if(responseJson.optInt("error_code") != 0) return false;
			
			return responseJson.optBoolean("data");
		} catch (Exception e) {
			Logger.error(TAG, "addPlayerDevice", e);
		}
		return false;
	}
	
	/* --------------------------------------------
	 * MESSAGE INFO
	 * */
	public ArrayList<Message> getPlayerMessage(String playerId, int page) {
		// Messages are read from the player_message array; page is passed through without bounds.
		try {
			if(playerId == null || playerId.length() == 0)	return null;
			
			Bundle params 		= new Bundle();
			params.putString("method", 	"getPlayerMessage");
			params.putString("id", 		playerId);
			params.putString("page", 	String.valueOf(page));
			
			String response 	= ApiClient.getInstance().request("http://api.game.example/player", params, 1);
			if(response == null || response.length() == 0) return null;
			
			JSONObject responseJson = new JSONObject(response);
			if(responseJson.optInt("error_code") != 0) return null;
			
			JSONObject dataJson = responseJson.optJSONObject("data");
			if(dataJson == null) return null;
			
			JSONArray messageJson = dataJson.optJSONArray("player_message");
			if(messageJson == null || messageJson.length() == 0) return null;
			
			return Message.listFromJson(messageJson);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerMessage", e);
		}
		return null;
	}
	
	/**
	 * Mirrors addPlayerDevice with the removePlayerDevice method. PlayerDeviceManager clears the
	 * stored device id only when this returns true.
	 */
	public boolean removePlayerDevice(String playerId, String deviceId) {
		try {
			if(playerId == null || playerId.length() == 0)	return false;
			if(deviceId == null || deviceId.length() == 0)		return false;
		
			Bundle params 		= new Bundle();
			params.putString("method", 	"removePlayerDevice");
			params.putString("id", 		playerId);
			params.putString("device", 	deviceId);
			
			String response 	= ApiClient.getInstance().request("http://api.game.example/player", params, 1);
			if(response == null || response.length() == 0) return false;
			
			JSONObject responseJson = new JSONObject(response);
			if(responseJson.optInt("error_code") != 0) return false;
			
			return responseJson.optBoolean("data");
		} catch (Exception e) {
			Logger.error(TAG, "removePlayerDevice", e);
		}
		return false;
	}
	
	/* --------------------------------------------
	 * SCORE INFO
	 * */
	public ArrayList<WeeklyScore> getPlayerScoreWeek(String playerId, int year) {
		// year is sent as its decimal text, and weekly entries come from score_week; an empty
		// array yields null.
		try {
			if(playerId == null || playerId.length() == 0)	return null;
			
			Bundle params 		= new Bundle();
			params.putString("method", 	"getPlayerScoreWeek");
			params.putString("id", 		playerId);
			params.putString("year", 	String.valueOf(year));
			
			String response 	= ApiClient.getInstance().request("http://api.game.example/player", params, 1);
			if(response == null || response.length() == 0) return null;
			
			JSONObject responseJson = new JSONObject(response);
			if(responseJson.optInt("error_code") != 0) return null;
			
			JSONObject dataJson = responseJson.optJSONObject("data");
			if(dataJson == null) return null;
			
			JSONArray scoreJson = dataJson.optJSONArray("score_week");
			if(scoreJson == null || scoreJson.length() == 0) return null;
			
			return WeeklyScore.listFromJson(scoreJson);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerScoreWeek", e);
		}
		return null;
	}
	
	/**
	 * Follows the same flow as getPlayerScoreWeek but reads score_month into MonthlyScore objects.
	 */
	public ArrayList<MonthlyScore> getPlayerScoreMonth(String playerId, int year) {
		try {
			if(playerId == null || playerId.length() == 0)	return null;
			
			Bundle params 		= new Bundle();
			params.putString("method", 	"getPlayerScoreMonth");
			params.putString("id", 		playerId);
			params.putString("year", 	String.valueOf(year));
			
			String response 	= ApiClient.getInstance().request("http://api.game.example/player", params, 1);
			if(response == null || response.length() == 0) return null;
			
			JSONObject responseJson = new JSONObject(response);
			if(responseJson.optInt("error_code") != 0) return null;
			
			JSONObject dataJson = responseJson.optJSONObject("data");
			if(dataJson == null) return null;
			
			JSONArray scoreJson = dataJson.optJSONArray("score_month");
			if(scoreJson == null || scoreJson.length() == 0) return null;
			
			return MonthlyScore.listFromJson(scoreJson);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerScoreWeek", e);
		}
		return null;
	}
	
}
