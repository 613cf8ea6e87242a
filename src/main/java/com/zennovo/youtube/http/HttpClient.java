/*
 * Contract for opening an input stream for a URL and HTTP method.
 */
package com.zennovo.youtube.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public interface HttpClient {
    InputStream getInputStream(URL url, HttpMethod httpMethod) throws IOException;
}
