package com.renvatec.beaudiencesdk.api;

/**
 * The BeAudience API environments, each with its base URL (placeholders until the real hosts are set).
 */
public enum Environment {
    /**
     * Both URLs end with a slash, which Retrofit needs to resolve relative paths.
     */
    PRODUCTION("https://api.example.com/beaudience/"),
    DEVELOPMENT("https://dev.example.com/beaudience/");

    private final String baseUrl;

    Environment(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
