/*
 * Persists reported questions in private shared preferences, keyed by question id. The id as text
 * holds the question's JSON, and the id plus "_RIGHT" holds the answer saved with it. saveReport
 * writes both keys in one commit. getSentence and getReportedAnswer return null for an id that was
 * never reported.
 */
package com.teldezo.trieuphu.gamedata;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.Logger;
import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.model.Question;

import org.json.JSONObject;

class ReportPrefs {
	
	private static final String TAG = "ReportPrefs";
	private static ReportPrefs instance = null;
	/**
	 * Assigned by the constructor, so it exists only after getInstance has run, which needs
	 * MainApplication.appContext set.
	 */
	private static SharedPreferences prefs = null;
	private static final String PREF_NAME = "PREF_QUESTION_REPORT";
	
	private ReportPrefs() {
		prefs= MainApplication.appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public static ReportPrefs getInstance() {
		if (instance == null) {
			instance = new ReportPrefs();
		}
		return instance;
	}
	
	/**
	 * Returns null when no entry exists for the id, the entry is empty, or its JSON fails to
	 * parse.
	 */
	public Question getSentence(int sentenceId) {
		Question question = null;
		try {
			String key = String.valueOf(sentenceId);
			String json = prefs.getString(key, null);
			if(json != null && json.length() != 0)
				question = Question.fromJsonUnshuffled(new JSONObject(json));
		} catch (Exception e) {
			Logger.logException(TAG, "getQuestionSentence", e);
		}
		return question;
	}
	
	public boolean saveReport(Question question, String rightAnswer) {
		boolean result = false;
		try {
			String key = String.valueOf(question.id);
			// Both puts share one editor, so commit writes them together and reports success.
			// Saving the same id again overwrites the earlier report.
			result = prefs.edit()
					.putString(key, question.toJson().toString())
					.putString(key + "_RIGHT", rightAnswer)
					.commit();
		} catch (Exception e) {
			Logger.logException(TAG, "setQuestionSentence", e);
		}
		return result;
	}
	
	/**
	 * Reads only the "_RIGHT" key and returns null when that id was never saved.
	 */
	public String getReportedAnswer(int sentenceId) {
		String answer = null;
		try {
			answer = prefs.getString(String.valueOf(sentenceId) + "_RIGHT", null);
		} catch (Exception e) {
			Logger.logException(TAG, "getQuestionSentenceReported", e);
		}
		return answer;
	}

}
