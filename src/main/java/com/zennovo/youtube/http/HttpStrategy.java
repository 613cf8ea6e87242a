/*
 * Mirrors HttpClient's single method: read a URL with a method, possibly throwing IOException.
 */
package com.zennovo.youtube.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public interface HttpStrategy {
    InputStream getInputStream(URL url, HttpMethod httpMethod) throws IOException;
}
