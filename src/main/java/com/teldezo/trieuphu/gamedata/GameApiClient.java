/*
 * Wraps the remote game-data calls. Each method packs a method name and its arguments into a
 * Bundle, sends it through the shared ApiClient to one endpoint, and parses the JSON reply. A
 * reply succeeds when error_code is 0. Action calls then return the boolean in data, and lookup
 * calls take a named object or array out of data and hand it to the matching model parser. An
 * empty reply, a non-zero code, a missing section or a thrown exception all end in false or null,
 * so callers cannot tell a network failure from a server refusal.
 */
package com.teldezo.trieuphu.gamedata;

import android.os.Bundle;

import com.common.log.Logger;
import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.manager.ApiClient;
import com.teldezo.trieuphu.model.Currency;
import com.teldezo.trieuphu.model.Item;
import com.teldezo.trieuphu.model.Reward;
import com.teldezo.trieuphu.model.ScoreTier;
import com.teldezo.trieuphu.model.UpdateInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class GameApiClient {

	private static final String TAG = "GameApiClient";
	/**
	 * Created on first getInstance and never replaced; the client holds no state, so every caller
	 * shares the same object.
	 */
	private static GameApiClient instance = null;

	private GameApiClient() {

	}
	
	public static GameApiClient getInstance() {
		if (instance == null)
			instance = new GameApiClient();
		return instance;
	}
	
	
	/**
	 * Returns true only when the server answers with error_code 0 and data true. The item id is
	 * sent as its decimal text, so 7 becomes "7".
	 */
	public boolean buyItem(String playerId, int itemId) {
		try {
			Bundle params = new Bundle();
			params.putString("method", "buyGameItem");
			params.putString("player", playerId);
			params.putString("item", String.valueOf(itemId));
			String response = ApiClient.getInstance().request(
					"https://api.quizgame.example/global", params, 1);
			// An absent or empty reply is rejected before parsing, because new JSONObject would
			// throw on an empty string.
			if (response == null || response.length() == 0) {
				return false;
			}
			JSONObject result = new JSONObject(response);
			// optInt yields 0 when error_code is missing, so a reply without that field counts as
			// success. Any non-zero code falls through to the final false.
			if (result.optInt("error_code") == 0) {
				// optBoolean gives false when data is missing or cannot be read as a boolean.
				return result.optBoolean("data");
			}
		} catch (Exception e) {
			Logger.logException(TAG, "buyGameItem", e);
		}
		return false;
	}
	
	/**
	 * The items string is sent unchanged, and the reply is judged as in buyItem.
	 */
	public boolean useItem(String playerId, String items) {
		try {
			Bundle params = new Bundle();
			params.putString("method", "useGameItem");
			params.putString("player", playerId);
			params.putString("items", items);
			String response = ApiClient.getInstance().request(
					"https://api.quizgame.example/global", params, 1);
			if (response == null || response.length() == 0) {
				return false;
			}
			JSONObject result = new JSONObject(response);
			if (result.optInt("error_code") == 0) {
				return result.optBoolean("data");
			}
		} catch (Exception e) {
			Logger.logException(TAG, "useGameItem", e);
		}
		return false;
	}
	
	/**
	 * Sends the question id as text, together with its content and the answer given as correct.
	 * ReportManager stores the report locally only when this returns true.
	 */
	public boolean reportSentence(String playerId, int sentenceId, String sentence, String correctAnswer) {
		try {
			Bundle params = new Bundle();
			params.putString("method", "reportSentence");
			params.putString("player", playerId);
			params.putString("sentence", String.valueOf(sentenceId));
			params.putString("content", sentence);
			params.putString("correct", correctAnswer);
			String response = ApiClient.getInstance().request(
					"https://api.quizgame.example/global", params, 1);
			if (response == null || response.length() == 0) {
				return false;
			}
			JSONObject result = new JSONObject(response);
			if (result.optInt("error_code") == 0) {
				return result.optBoolean("data");
			}
		} catch (Exception e) {
			Logger.logException(TAG, "reportSentence", e);
		}
		return false;
	}
	
	/**
	 * Returns data.config_app parsed into UpdateInfo, or null when any level of that path is
	 * missing.
	 */
	public UpdateInfo getAppConfig() {
		try {
			Bundle params = new Bundle();
			params.putString("method", "getAppConfig");
			// MainApplication.appContext must already be set, since the package name is read from
			// it.
			params.putString("package", MainApplication.appContext.getPackageName());
			String response = ApiClient.getInstance().request(
					"https://api.quizgame.example/global", params, 1);
			if (response == null || response.length() == 0) {
				return null;
			}
			JSONObject result = new JSONObject(response);
			if (result.optInt("error_code") == 0) {
				JSONObject data = result.optJSONObject("data");
				if(data != null) {
					JSONObject configs = data.optJSONObject("config_app");
					if(configs != null)
						return UpdateInfo.fromJson(configs);
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, "getGameLevelFromCacheOrAPI", e);
		}
		return null;
	}
	
	/**
	 * Reads data.game_language. An empty array is treated like a missing one, so callers get
	 * either a non-empty parse or null.
	 */
	public ArrayList<Currency> getLanguages() {
		try {
			Bundle params = new Bundle();
			params.putString("method", "getGameLanguage");
			String response = ApiClient.getInstance().request(
					"https://api.quizgame.example/global", params, 1);
			if (response == null || response.length() == 0) {
				return null;
			}
			JSONObject result = new JSONObject(response);
			if (result.optInt("error_code") == 0) {
				JSONObject data = result.optJSONObject("data");
				if(data != null) {
					JSONArray dataArray = data.optJSONArray("game_language");
					if(dataArray != null && dataArray.length() != 0)
						return Currency.listFromJson(dataArray);
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, "getGameLanguage", e);
		}
		return null;
	}
	
	/**
	 * Same path with data.game_level. The list keeps server order; GameLevelManager sorts it.
	 */
	public ArrayList<ScoreTier> getLevels() {
		try {
			Bundle params = new Bundle();
			params.putString("method", "getGameLevel");
			String response = ApiClient.getInstance().request(
					"https://api.quizgame.example/global", params, 1);
			if (response == null || response.length() == 0) {
				return null;
			}
			JSONObject result = new JSONObject(response);
			if (result.optInt("error_code") == 0) {
				JSONObject data = result.optJSONObject("data");
				if(data != null) {
					JSONArray dataArray = data.optJSONArray("game_level");
					if(dataArray != null && dataArray.length() != 0)
						return ScoreTier.listFromJson(dataArray);
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, "getGameLevelFromCacheOrAPI", e);
		}
		return null;
	}
	
	/**
	 * Same path with data.game_money. The list is returned unfiltered; GameMoneyManager trims and
	 * sorts it.
	 */
	public ArrayList<Reward> getMoney() {
		try {
			Bundle params = new Bundle();
			params.putString("method", "getGameMoney");
			String response = ApiClient.getInstance().request(
					"https://api.quizgame.example/global", params, 1);
			if (response == null || response.length() == 0) {
				return null;
			}
			JSONObject result = new JSONObject(response);
			if (result.optInt("error_code") == 0) {
				JSONObject data = result.optJSONObject("data");
				if(data != null) {
					JSONArray dataArray = data.optJSONArray("game_money");
					if(dataArray != null && dataArray.length() != 0)
						return Reward.listFromJson(dataArray);
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, "getGameMoney", e);
		}
		return null;
	}
	
	/**
	 * Same path with data.game_item, parsed by Item.listFromJson.
	 */
	public ArrayList<Item> getItems() {
		try {
			Bundle params = new Bundle();
			params.putString("method", "getGameItem");
			String response = ApiClient.getInstance().request(
					"https://api.quizgame.example/global", params, 1);
			if (response == null || response.length() == 0) {
				return null;
			}
			JSONObject result = new JSONObject(response);
			if (result.optInt("error_code") == 0) {
				JSONObject data = result.optJSONObject("data");
				if(data != null) {
					JSONArray dataArray = data.optJSONArray("game_item");
					if(dataArray != null && dataArray.length() != 0)
						return Item.listFromJson(dataArray);
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, "getGameItem", e);
		}
		return null;
	}
}
