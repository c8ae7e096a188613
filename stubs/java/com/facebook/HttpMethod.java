// Stand-in for the Facebook Android SDK (HttpMethod), for running the app here.
package com.facebook;

public enum HttpMethod {
    GET
}
