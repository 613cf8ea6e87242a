package com.zennovo;

/**
 * Holds the developer key.
 */
public class DeveloperKey {
    public static final String DEVELOPER_KEY = "YOUR_API_KEY";
}
