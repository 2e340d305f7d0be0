/*
 * Manages the app's folders under external storage and offers recursive delete and size, size
 * formatting, and stream copying. The static block creates the three folders when the class first
 * loads, so callers can write into CACHE, TEMP or DOWNLOAD straight away. copyFile and
 * downloadVideo both go through copy, which creates the target's parent folder and closes both
 * streams it works with.
 */
package com.garvinor.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 本地文件目录和文件操作。
 */
public class FileUtil {
    private static final String ROOT = Environment.getExternalStorageDirectory() + "/longnan/";
    public static final String CACHE = ROOT + "cache/";
    public static final String TEMP = ROOT + "temp/";
    public static final String DOWNLOAD = ROOT + "download/";

    static {
        // mkdirs returns false when the folder already exists; the result is ignored, so repeat
        // loads do nothing.
        new File(CACHE).mkdirs();
        new File(TEMP).mkdirs();
        new File(DOWNLOAD).mkdirs();
    }

    /**
     * 删除文件或目录（连同目录下的全部内容）。
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, so the recursion stops there.
        // Children are deleted first because a folder must be empty before its own delete
        // succeeds.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        file.delete();
    }

    public static long getFileSize(File file) throws Exception {
        long size = 0;
        File[] children = file.listFiles();
        // A plain file ends the recursion with its length; a missing path gives 0.
        if (children == null) {
            return file.length();
        }
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    public static String showFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // For example, 1536 bytes gives 1.50KB and 3145728 bytes gives 3.00MB. From one MiB upward
        // the unit switches to MB.
        if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        }
        return df.format(size / 1024.0 / 1024.0) + "MB";
    }

    public static boolean copyFile(String srcPath, String targetPath) {
        try {
            copy(new FileInputStream(srcPath), new File(targetPath));
            return true;
        } catch (Exception e) {
            // Any failure, including a missing source file, is reported only as false.
            return false;
        }
    }

    private static void copy(InputStream in, File target) throws Exception {
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * 后台下载视频到下载目录，完成后通知媒体库。
     */
    public static void downloadVideo(final Context context, final String url) {
        // The thread keeps the application context rather than the caller's, so a screen that
        // closes is not held while the download runs.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The current time in milliseconds names the file, so each download gets its
                    // own file.
                    File target = new File(DOWNLOAD + System.currentTimeMillis() + ".mp4");
                    copy(new URL(url).openStream(), target);
                    // Asks the media scanner to index the new file so that it shows up in
                    // galleries.
                    appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
                } catch (Exception e) {
                    AppLogger.e("视频下载失败：" + e.getMessage());
                }
            }
        }).start();
    }
}
