package com.teldezo.trieuphu.util;

public class FacebookUtils {

    public static String getPictureUrl(String id) {
        return "https://graph.facebook.com/" + id + "/picture?type=large";
    }

    /**
     * The result puts prefix first, e.g. ("5", "u1") gives "u1-5".
     */
    public static String joinIds(String id, String prefix) {
        return prefix + "-" + id;
    }

}
