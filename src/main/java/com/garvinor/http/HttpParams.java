/*
 * Collects request parameters as a map from key to a list of values and renders them as a
 * URL-encoded query string, which HttpUtil uses both for GET URLs and for POST bodies.
 */
package com.garvinor.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数。put 覆盖同名参数，putMulti 追加同名参数（如多张图片）。值为null的参数不发送。
 */
public class HttpParams {
    /**
     * LinkedHashMap keeps keys in insertion order, so encode output is stable. A key re-added
     * through put moves to the end, because put removes it first.
     */
    private final Map<String, List<String>> mParams = new LinkedHashMap<>();

    public void put(String key, Object value) {
        mParams.remove(key);
        putMulti(key, value);
    }

    public void putMulti(String key, Object value) {
        if (value == null) {
            return;
        }
        List<String> values = mParams.get(key);
        if (values == null) {
            values = new ArrayList<>();
            mParams.put(key, values);
        }
        // Values are stored as String.valueOf text, so numbers and booleans are encoded in their
        // toString form.
        values.add(String.valueOf(value));
    }

    public void remove(String key) {
        mParams.remove(key);
    }

    /**
     * 编码为 key=value&key=value 形式。
     */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, List<String>> entry : mParams.entrySet()) {
                for (String value : entry.getValue()) {
                    // Example: put("a", 1) followed by putMulti("img", "x") twice encodes as
                    // a=1&img=x&img=x.
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every runtime to support UTF-8, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
