/*
 * Selects form-body (POST) or query-string (GET) params in HttpClient.execute.
 */
package com.teldezo.http;

public enum HttpMethod {
    GET,
    POST
}
