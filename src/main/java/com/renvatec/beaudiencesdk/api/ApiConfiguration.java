package com.renvatec.beaudiencesdk.api;

/**
 * Holds the environment chosen at initialisation and gives the API base URL.
 */
public class ApiConfiguration {

    private static Environment mEnvironment = Environment.PRODUCTION;

    /**
     * Takes effect only for Retrofit clients built afterwards, since the base URL is read at
     * setup.
     */
    public static void setEnvironment(Environment environment) {
        mEnvironment = environment;
    }

    /** @return the system property beaudience.api.url when set, else the environment's URL */
    public static String getBaseUrl() {
        return System.getProperty("beaudience.api.url", mEnvironment.getBaseUrl());
    }
}
