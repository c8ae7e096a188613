/*
 * Maps ad result codes to text: 0 and -4 have their own, any other code a generic failure.
 */
package com.teldezo.error;

public class ErrorMessages {

    public static String getMessage(int code) {
        switch (code) {
            case 0:
                return "Success";
            case -4:
                return "No ads available";
            default:
                return "Failed to load ads";
        }
    }
}
