package com.garvinor.http;

public interface BaseHttp {

    String HOST = "https://api.example/rest/v1/";


}
