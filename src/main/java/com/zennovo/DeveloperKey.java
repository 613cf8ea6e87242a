package com.zennovo;

/**
 * Holds the developer key, assigned once when the class loads.
 */
public class DeveloperKey {
    public static final String DEVELOPER_KEY;
    static {{
        DEVELOPER_KEY = "YOUR_API_KEY";
    }}
}
