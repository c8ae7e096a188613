package com.teldezo.http;

public enum HttpMethod2 {
    GET,
    POST
}
