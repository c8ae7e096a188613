/*
 * Front end for question reports. sendReport posts a report through GameApiClient and records it
 * in ReportPrefs only when the server accepts it. The getters and isReported read those records
 * back by question id, and each failure ends in null or false.
 */
package com.teldezo.trieuphu.gamedata;

import com.common.log.Logger;
import com.teldezo.trieuphu.model.Question;

public class ReportManager {
	
	private static final String TAG = "ReportManager";
	private static ReportManager instance = null;
	
	private ReportManager() {}
	
	public static ReportManager getInstance() {
		if (instance == null)
			instance = new ReportManager();
		return instance;
	}
	
	public Question getReportedSentence(int sentenceId) {
		try {
			return ReportPrefs.getInstance().getSentence(sentenceId);
		} catch (Exception e) {
			Logger.logException(TAG, "getReportedSentence", e);
		}
		return null;
	}
	
	public String getReportedAnswer(int sentenceId) {
		try {
			return ReportPrefs.getInstance().getReportedAnswer(sentenceId);
		} catch (Exception e) {
			Logger.logException(TAG, "getReportedSentence", e);
		}
		return null;
	}
	
	/**
	 * A stored record counts only when it parses and carries a positive id.
	 */
	public boolean isReported(int sentenceId) {
		try {
			Question report = ReportPrefs.getInstance().getSentence(sentenceId);
			if(report != null && report.id > 0) {
				// return is reported
				return true;
			}
		} catch (Exception e) {
			Logger.logException(TAG, "isReported", e);
		}
		return false;
	}
	
	/**
	 * correctAnswer goes to the server, while shouldAnswer is the value kept locally with the
	 * question.
	 */
	public boolean sendReport(String playerId, Question question, String correctAnswer, String shouldAnswer) {
		boolean result = false;
		try {
			// A null question throws here, and the method logs it and returns false.
			result = GameApiClient.getInstance().reportSentence(playerId, question.id, question.content, correctAnswer);
			if(result) {
				// save report to prefs
				ReportPrefs.getInstance().saveReport(question, shouldAnswer);
			}
		} catch (Exception e) {
			Logger.logException(TAG, "sendReport", e);
		}
		return result;
	}
}
