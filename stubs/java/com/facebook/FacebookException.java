// Stand-in for the Facebook Android SDK (FacebookException), for running the app here.
package com.facebook;

public class FacebookException extends RuntimeException {
}
