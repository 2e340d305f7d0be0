/*
 * Supplies the API base URL from the api.host system property, with a fallback.
 */
package com.garvinor.http;

public interface BaseHttp {

    String HOST = System.getProperty("api.host", "https://api.example/rest/v1/");


}
