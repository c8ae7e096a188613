/*
 * Groups questions under an id and a creation time and converts them to and from JSON. copy and
 * clone both go through a toJson and fromJson round trip, so a copy holds new Question objects
 * with freshly shuffled options. A set with no valid questions is treated as absent, and both
 * directions return null for it.
 */
package com.teldezo.trieuphu.model;

import com.common.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionSet {
    private static final String TAG = "QuestionSet";

    public long id;
    public long created;
    public List<Question> questions;

    public QuestionSet() {}

    public static QuestionSet fromJson(JSONObject jsonObject) {
        QuestionSet result = null;
        long id;
        long created;
        List<Question> questions;
        try {
            if (jsonObject != null) {
                // id, created and questions are required; a missing key throws and leads to a null
                // return.
                id = jsonObject.getLong("id");
                created = jsonObject.getLong("created");
                questions = Question.listFromJson(jsonObject.getJSONArray("questions"));
                // Questions that fail validation were already dropped, so a set whose questions
                // all fail comes back as null.
                if ((questions == null) || (questions.isEmpty())) return result;
                result = new QuestionSet();
                result.id = id;
                result.created = created;
                result.questions = questions;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "deserialize", ex);
        }

        return result;
    }

    public QuestionSet copy() {
        QuestionSet result = null;
        try {
            // A set with no questions gives null JSON, and fromJson of null returns null, so the
            // copy is null as well.
            result = fromJson(toJson());
        } catch (Exception ex) {
            Logger.error(TAG, "clone", ex);
        }

        return result;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            JSONArray questions = Question.toJsonArray(this.questions);
            // An empty questions list gives null instead of an object; a null list throws and also
            // gives null.
            if ((questions == null) || (questions.length() == 0)) {
                return jsonObject;
            }

            jsonObject = new JSONObject();
            jsonObject.put("id", this.id);
            jsonObject.put("created", this.created);
            jsonObject.put("questions", questions);
        } catch (Exception ex) {
            Logger.error(TAG, "serialize", ex);
        }

        return jsonObject;
    }

    @Override
    public Object clone() {
        // Skips super.clone and returns the JSON-based copy, which may be null.
        return copy();
    }
}
