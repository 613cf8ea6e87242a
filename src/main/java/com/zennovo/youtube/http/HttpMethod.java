/*
 * Lists the two request methods a call can use.
 */
package com.zennovo.youtube.http;

/**
 * The HTTP method that HttpClient and HttpStrategy take per call.
 */
public enum HttpMethod {
    GET, POST
}
