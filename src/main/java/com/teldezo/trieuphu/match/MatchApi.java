/*
 * Wraps the match-related server calls for three kinds of match: trial matches tied to a guest,
 * single matches tied to one player, and challenge matches between player_1 and player_2. Each
 * public method checks its arguments and builds an Android Bundle whose "method" entry names the
 * server operation, alongside the ids and scores. It sends the Bundle through the shared ApiClient
 * singleton and reads back a JSON envelope with error_code and data. Start, end, join and cancel
 * calls turn data's trial_match, single_match or challenge_match object into a Match via
 * Match.fromJson, while delete calls return data as a boolean. Every failure path collapses to
 * null or false, so callers cannot tell a rejected argument from a server error or a parse
 * exception.
 */
package com.teldezo.trieuphu.match;

import android.os.Bundle;

import com.teldezo.trieuphu.manager.ApiClient;
import com.teldezo.trieuphu.model.Match;

import com.common.log.Logger;

import org.json.JSONObject;

/**
 * Has no instance fields; only the lazily created singleton and the log tag are static.
 */
public class MatchApi {
    /**
     * Passed to Logger.error together with the method name, so each logged exception shows which
     * server operation failed.
     */
    private static final String TAG = "MatchApi";

    // Singleton instance
    private static MatchApi instance = null;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MatchApi getInstance() {
        if (instance == null) {
            instance = new MatchApi();
        }
        return instance;
    }
    /**
     * Private, so instances come only from getInstance.
     */
    private MatchApi() {}

    /**
     * Asks the server to open a trial match for the guest id and returns the trial_match object it
     * sends back as a Match, or null.
     */
    public Match startTrialMatch(String guest) {
        try {
            // A null or empty guest returns null before any network request is made.
            if (guest == null || guest.length() == 0) {
                return null;
            }
            Bundle params = new Bundle();
            params.putString("method", "startTrialMatch");
            params.putString("guest", guest);
            // Every method posts to this same endpoint and differs only in the "method" entry and
            // its other parameters; the trailing 1 is passed the same way in each call.
            String response = ApiClient.getInstance().request("http://api.quiz.example/match", params, 1);
            // A null or empty response skips parsing and falls through to the final return null.
            if (response != null && response.length() != 0) {
                // Text that is not a JSON object makes this constructor throw, which the catch
                // below logs before null is returned.
                JSONObject json = new JSONObject(response);
                // optInt yields 0 when error_code is missing or not a number, so a response
                // without that key is treated as success; any other code, such as 3, leads to
                // null.
                if (json.optInt("error_code") == 0) {
                    // optJSONObject returns null when data is absent or not an object, which ends
                    // in null rather than an exception.
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONObject trialMatch = data.optJSONObject("trial_match");
                        if (trialMatch != null) {
                            // Match.fromJson builds the result from the nested object alone; the
                            // outer error_code and data wrapper are dropped.
                            return Match.fromJson(trialMatch);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the network call or from Match.fromJson, is logged
            // here and swallowed, so the method still returns null.
            Logger.error(TAG, "startTrialMatch", e);
        }
        return null;
    }

    /**
     * Sends right as a decimal string and stop as the text "true" or "false", then parses the
     * reply exactly as startTrialMatch does.
     */
    public Match endTrialMatch(String guest, String match, int right, boolean stop) {
        try {
            // A right of 0 is accepted and only negatives are refused; with right 7 and stop
            // false, the Bundle carries right "7" and stop "false".
            if (guest == null || guest.length() == 0
                    || match == null || match.length() == 0
                    || right < 0) {
                return null;
            }
            Bundle params = new Bundle();
            params.putString("method", "endTrialMatch");
            params.putString("guest", guest);
            params.putString("match", match);
            params.putString("right", String.valueOf(right));
            params.putString("stop", stop ? "true" : "false");
            String response = ApiClient.getInstance().request("http://api.quiz.example/match", params, 1);
            if (response != null && response.length() != 0) {
                JSONObject json = new JSONObject(response);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONObject trialMatch = data.optJSONObject("trial_match");
                        if (trialMatch != null) {
                            return Match.fromJson(trialMatch);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "endTrialMatch", e);
        }
        return null;
    }

    /**
     * Returns the server's data field as a boolean, so the result is true only when error_code is
     * 0 and data reads as true.
     */
    public boolean deleteTrialMatch(String guest, String match) {
        try {
            if (guest == null || guest.length() == 0
                    || match == null || match.length() == 0) {
                return false;
            }
            Bundle params = new Bundle();
            params.putString("method", "deleteTrialMatch");
            params.putString("guest", guest);
            params.putString("match", match);
            String response = ApiClient.getInstance().request("http://api.quiz.example/match", params, 1);
            if (response != null && response.length() != 0) {
                JSONObject json = new JSONObject(response);
                if (json.optInt("error_code") == 0) {
                    // optBoolean returns false when data is missing or cannot be read as a
                    // boolean, so a successful envelope without a data flag still reports false.
                    return json.optBoolean("data");
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "deleteTrialMatch", e);
        }
        // Reached on bad arguments, empty responses, nonzero error codes and caught exceptions
        // alike.
        return false;
    }

    /**
     * Needs all three ids and sends both player ids, unlike cancelChallengeMatch and the end
     * calls, which send only one side.
     */
    public boolean deleteChallengeMatch(String player1, String player2, String match) {
        try {
            if (player1 == null || player1.length() == 0
                    || player2 == null || player2.length() == 0
                    || match == null || match.length() == 0) {
                return false;
            }
            Bundle params = new Bundle();
            params.putString("method", "deleteChallengeMatch");
            // Challenge calls use the keys player_1 and player_2, while single and trial calls use
            // player and guest.
            params.putString("player_1", player1);
            params.putString("player_2", player2);
            params.putString("match", match);
            String response = ApiClient.getInstance().request("http://api.quiz.example/match", params, 1);
            if (response != null && response.length() != 0) {
                JSONObject json = new JSONObject(response);
                if (json.optInt("error_code") == 0) {
                    return json.optBoolean("data");
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "deleteChallengeMatch", e);
        }
        return false;
    }

    /**
     * Follows the same flow as startTrialMatch, but is keyed by player and reads
     * data.single_match.
     */
    public Match startSingleMatch(String player) {
        try {
            if (player == null || player.length() == 0) {
                return null;
            }
            Bundle params = new Bundle();
            params.putString("method", "startSingleMatch");
            params.putString("player", player);
            String response = ApiClient.getInstance().request("http://api.quiz.example/match", params, 1);
            if (response != null && response.length() != 0) {
                JSONObject json = new JSONObject(response);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // A success envelope whose data holds trial_match or challenge_match
                        // instead of single_match still yields null here.
                        JSONObject singleMatch = data.optJSONObject("single_match");
                        if (singleMatch != null) {
                            return Match.fromJson(singleMatch);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "startSingleMatch", e);
        }
        return null;
    }

    /**
     * Mirrors endTrialMatch for single matches, with the same right and stop encoding and the same
     * rejection of a negative right.
     */
    public Match endSingleMatch(String player, String match, int right, boolean stop) {
        try {
            if (player == null || player.length() == 0
                    || match == null || match.length() == 0
                    || right < 0 ) {
                return null;
            }
            Bundle params = new Bundle();
            params.putString("method", "endSingleMatch");
            params.putString("player", player);
            params.putString("match", match);
            params.putString("right", String.valueOf(right));
            params.putString("stop", stop ? "true" : "false");
            String response = ApiClient.getInstance().request("http://api.quiz.example/match", params, 1);
            if (response != null && response.length() != 0) {
                JSONObject json = new JSONObject(response);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONObject singleMatch = data.optJSONObject("single_match");
                        if (singleMatch != null) {
                            return Match.fromJson(singleMatch);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "endSingleMatch", e);
        }
        return null;
    }

    /**
     * Sends both player ids plus the match id and returns the challenge_match object from data, or
     * null if any id is null or empty.
     */
    public Match joinChallengeMatch(String player1, String player2, String match) {
        try {
            if (player1 == null || player1.length() == 0
                    || player2 == null || player2.length() == 0
                    || match == null || match.length() == 0) {
                return null;
            }
            Bundle params = new Bundle();
            params.putString("method", "joinChallengeMatch");
            params.putString("player_1", player1);
            params.putString("player_2", player2);
            params.putString("match", match);
            String response = ApiClient.getInstance().request("http://api.quiz.example/match", params, 1);
            if (response != null && response.length() != 0) {
                JSONObject json = new JSONObject(response);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONObject challengeMatch = data.optJSONObject("challenge_match");
                        if (challengeMatch != null) {
                            return Match.fromJson(challengeMatch);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "joinChallengeMatch", e);
        }
        return null;
    }

    /**
     * Has the same contract as deleteTrialMatch, keyed by player instead of guest.
     */
    public boolean deleteSingleMatch(String player, String match) {
        try {
            if (player == null || player.length() == 0
                    || match == null || match.length() == 0) {
                return false;
            }
            Bundle params = new Bundle();
            params.putString("method", "deleteSingleMatch");
            params.putString("player", player);
            params.putString("match", match);
            String response = ApiClient.getInstance().request("http://api.quiz.example/match", params, 1);
            if (response != null && response.length() != 0) {
                JSONObject json = new JSONObject(response);
                if (json.optInt("error_code") == 0) {
                    return json.optBoolean("data");
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "deleteSingleMatch", e);
        }
        return false;
    }

    /**
     * No match id is sent here; the returned Match comes from data.challenge_match and is null if
     * either player id is null or empty.
     */
    public Match startChallengeMatch(String player1, String player2) {
        try {
            if (player1 == null || player1.length() == 0
                    || player2 == null || player2.length() == 0) {
                return null;
            }
            Bundle params = new Bundle();
            params.putString("method", "startChallengeMatch");
            params.putString("player_1", player1);
            params.putString("player_2", player2);
            String response = ApiClient.getInstance().request("http://api.quiz.example/match", params, 1);
            if (response != null && response.length() != 0) {
                JSONObject json = new JSONObject(response);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONObject challengeMatch = data.optJSONObject("challenge_match");
                        if (challengeMatch != null) {
                            return Match.fromJson(challengeMatch);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "startChallengeMatch", e);
        }
        return null;
    }

    /**
     * Ending a challenge is split by side: this call sends only player_1 with the method
     * endChallengeMatch1, while endChallengeMatch2 sends player_2, and both read challenge_match
     * from the reply.
     */
    public Match endChallengeMatch1(String player1, String match, int right, boolean stop) {
        try {
            if (player1 == null || player1.length() == 0
                    || match == null || match.length() == 0
                    || right < 0) {
                return null;
            }
            Bundle params = new Bundle();
            params.putString("method", "endChallengeMatch1");
            params.putString("player_1", player1);
            params.putString("match", match);
            params.putString("right", String.valueOf(right));
            params.putString("stop", stop ? "true" : "false");
            String response = ApiClient.getInstance().request("http://api.quiz.example/match", params, 1);
            if (response != null && response.length() != 0) {
                JSONObject json = new JSONObject(response);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONObject challengeMatch = data.optJSONObject("challenge_match");
                        if (challengeMatch != null) {
                            return Match.fromJson(challengeMatch);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "endChallengeMatch1", e);
        }
        return null;
    }

    /**
     * Sends only player_2 with the match id and, unlike the delete calls, returns the
     * challenge_match from the reply as a Match rather than a boolean.
     */
    public Match cancelChallengeMatch(String player2, String match) {
        try {
            if (player2 == null || player2.length() == 0
                    || match == null || match.length() == 0) {
                return null;
            }
            Bundle params = new Bundle();
            params.putString("method", "cancelChallengeMatch");
            params.putString("player_2", player2);
            params.putString("match", match);
            String response = ApiClient.getInstance().request("http://api.quiz.example/match", params, 1);
            if (response != null && response.length() != 0) {
                JSONObject json = new JSONObject(response);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONObject challengeMatch = data.optJSONObject("challenge_match");
                        if (challengeMatch != null) {
                            return Match.fromJson(challengeMatch);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "cancelChallengeMatch", e);
        }
        return null;
    }

    /**
     * Counterpart of endChallengeMatch1 for the player_2 side, with identical validation, right
     * and stop encoding, and reply handling.
     */
    public Match endChallengeMatch2(String player2, String match, int right, boolean stop) {
        try {
            if (player2 == null || player2.length() == 0
                    || match == null || match.length() == 0
                    || right < 0) {
                return null;
            }
            Bundle params = new Bundle();
            params.putString("method", "endChallengeMatch2");
            params.putString("player_2", player2);
            params.putString("match", match);
            params.putString("right", String.valueOf(right));
            params.putString("stop", stop ? "true" : "false");
            String response = ApiClient.getInstance().request("http://api.quiz.example/match", params, 1);
            if (response != null && response.length() != 0) {
                JSONObject json = new JSONObject(response);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONObject challengeMatch = data.optJSONObject("challenge_match");
                        if (challengeMatch != null) {
                            return Match.fromJson(challengeMatch);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "endChallengeMatch2", e);
        }
        return null;
    }
}
