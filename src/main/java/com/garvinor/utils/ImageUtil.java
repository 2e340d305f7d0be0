/*
 * Reads an image's width-to-height ratio from its address alone, without loading the image.
 */
package com.garvinor.utils;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片尺寸工具。
 */
public class ImageUtil {
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");

    /**
     * 图片的宽高比，取自图片地址里的尺寸（参数 w、h，或文件名中的 宽x高）；地址里没有尺寸时为1。
     */
    public static float getImageRatio(String url) {
        if (url == null) {
            return 1;
        }
        Uri uri = Uri.parse(url);
        try {
            String w = uri.getQueryParameter("w");
            String h = uri.getQueryParameter("h");
            // Query parameters win over the file name. A non-numeric value, or an address with no
            // query part to read, ends in the catch and gives 1 without trying the name.
            if (w != null && h != null) {
                return Float.parseFloat(w) / Float.parseFloat(h);
            }
        } catch (Exception e) {
            return 1;
        }
        String name = uri.getLastPathSegment();
        Matcher m = SIZE.matcher(name == null ? "" : name);
        // For example, photo_640x480.jpg gives 640 / 480 ≈ 1.33; a zero height is skipped.
        if (m.find() && Integer.parseInt(m.group(2)) > 0) {
            return Float.parseFloat(m.group(1)) / Float.parseFloat(m.group(2));
        }
        return 1;
    }
}
