/*
 * Turns JSON question records into objects with four answer options, checking that level is 1 to 3
 * and that content and all four option texts are non-empty. Both parsers store the raw texts and
 * then build the options list, in which option_a is the one marked correct. fromJson shuffles that
 * list, while fromJsonUnshuffled keeps A to D order. toJson writes only the raw fields, so the
 * answer order is not saved and is drawn again on the next fromJson. listFromJson and toJsonArray
 * apply the single-object methods across arrays.
 */
package com.teldezo.trieuphu.model;

import com.common.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Question {
    private static final String TAG = "Question";

    public int id;
    public int level;
    public String content;
    /**
     * Stays null until setupShuffledOptions or setupOptions runs; every Question the parsers
     * return has it filled.
     */
    public ArrayList<Option> options;

    /**
     * Raw option texts in JSON order; these, not the options list, are what toJson writes.
     */
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;

    public Question() {}

    public static Question fromJson(JSONObject jsonObject) {
        Question result = null;
        int id;
        int level;
        String content;
        String optionA;
        String optionB;
        String optionC;
        String optionD;
        try {
            if (jsonObject != null) {
                // The get methods throw on a missing key, which the catch logs, and the result
                // stays null.
                id = jsonObject.getInt("id");
                level = jsonObject.getInt("level");
                content = jsonObject.getString("content");
                optionA = jsonObject.getString("option_a");
                optionB = jsonObject.getString("option_b");
                optionC = jsonObject.getString("option_c");
                optionD = jsonObject.getString("option_d");
                // Any input that fails one of these checks gives a null return; for example, level
                // 4 or an empty option_c is rejected.
                if ((level >= 1) && (level <= 3)
                        && (content != null) && (content.length() != 0)
                        && (optionA != null) && (optionA.length() != 0)
                        && (optionB != null) && (optionB.length() != 0)
                        && (optionC != null) && (optionC.length() != 0)
                        && (optionD != null) && (optionD.length() != 0)) {
                    result = new Question();
                }
                result.id = id;
                result.level = level;
                result.content = content;
                result.optionA = optionA;
                result.optionB = optionB;
                result.optionC = optionC;
                result.optionD = optionD;
                // Runs last, after the raw texts are stored, because it reads them to build the
                // options.
                result.setupShuffledOptions();
            }
        } catch (Exception ex) {
            Logger.error(TAG, "deserialize", ex);
        }

        return result;
    }

    public static List<Question> listFromJson(JSONArray jsonArray) {
        // A null array throws inside the try and yields an empty list.
        ArrayList<Question> result = new ArrayList<Question>();
        try {
            int i = 0;
            while (i < jsonArray.length()) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    // Records that fail validation are skipped; an element that is not an object
                    // throws and stops the loop, keeping the questions read so far.
                    Question question = Question.fromJson(jsonObject);
                    if (question != null) {
                        result.add(question);
                    }
                }
                i++;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "deserialize", ex);
        }
        return result;
    }

    /**
     * Keeps list order and writes each question's raw fields; the options and their order are not
     * included.
     */
    public static JSONArray toJsonArray(List<Question> questions) {
        JSONArray result = new JSONArray();
        int i = 0;
        while (i < questions.size()) {
            JSONObject jsonObject = questions.get(i).toJson();
            if (jsonObject != null) {
                result.put(jsonObject);
            }
            i++;
        }

        return result;
    }

    /**
     * Applies the same checks and fields as fromJson, but builds the options in fixed order, so
     * index 0 is always the correct answer.
     */
    public static Question fromJsonUnshuffled(JSONObject jsonObject) {
        Question result = null;
        int id;
        int level;
        String content;
        String optionA;
        String optionB;
        String optionC;
        String optionD;
        try {
            if (jsonObject != null) {
                id = jsonObject.getInt("id");
                level = jsonObject.getInt("level");
                content = jsonObject.getString("content");
                optionA = jsonObject.getString("option_a");
                optionB = jsonObject.getString("option_b");
                optionC = jsonObject.getString("option_c");
                optionD = jsonObject.getString("option_d");
                if ((level >= 1) && (level <= 3)
                        && (content != null) && (content.length() != 0)
                        && (optionA != null) && (optionA.length() != 0)
                        && (optionB != null) && (optionB.length() != 0)
                        && (optionC != null) && (optionC.length() != 0)
                        && (optionD != null) && (optionD.length() != 0)) {
                    result = new Question();
                }
                result.id = id;
                result.level = level;
                result.content = content;
                result.optionA = optionA;
                result.optionB = optionB;
                result.optionC = optionC;
                result.optionD = optionD;
                result.setupOptions();
            }
        } catch (Exception ex) {
            Logger.error(TAG, "deserialize", ex);
        }

        return result;
    }

    // The first option is always the correct one
    public void setupShuffledOptions() {
        Option option1 = new Option(this.optionA, true);
        Option option2 = new Option(this.optionB, false);
        Option option3 = new Option(this.optionC, false);
        Option option4 = new Option(this.optionD, false);
        this.options = new ArrayList<Option>();
        this.options.add(option1); this.options.add(option2);
        this.options.add(option3); this.options.add(option4);
        // Collections.shuffle uses a default random source, so the order differs between calls.
        // The correct flag moves with its option, which is how the right answer is found after
        // shuffling. Each call replaces the previous list.
        Collections.shuffle(this.options);
    }

    /**
     * Builds A, B, C and D in that order, with only A marked correct.
     */
    public void setupOptions() {
        Option option1 = new Option(this.optionA, true);
        Option option2 = new Option(this.optionB, false);
        Option option3 = new Option(this.optionC, false);
        Option option4 = new Option(this.optionD, false);
        this.options = new ArrayList<Option>();
        this.options.add(option1); this.options.add(option2);
        this.options.add(option3); this.options.add(option4);
    }

    /**
     * Writes the raw texts under the same keys fromJson reads, so the result can be parsed back.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("level", this.level);
            jsonObject.put("content", this.content);
            jsonObject.put("option_a", this.optionA);
            jsonObject.put("option_b", this.optionB);
            jsonObject.put("option_c", this.optionC);
            jsonObject.put("option_d", this.optionD);
        } catch (Exception ex) {
            Logger.error(TAG, "serialize", ex);
        }

        return jsonObject;
    }

    /**
     * An inner non-static class, so each Option keeps a reference to the Question that created it.
     */
    public class Option {
        public String text = null;
        public boolean correct = false;

        public Option(String text, boolean correct) {
            this.text = text;
            this.correct = correct;
        }
    }
}
