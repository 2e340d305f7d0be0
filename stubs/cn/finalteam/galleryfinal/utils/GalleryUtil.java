/** Stand-in for GalleryFinal's GalleryUtil (library not served here). */
package cn.finalteam.galleryfinal.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

/**
 * Opens PhotoSelectActivity on the images in the device's Pictures folder and hands the chosen
 * absolute paths to the callback. The callback waits in a static field while the picker is open.
 */
public class GalleryUtil {

    public interface OnResultCallback {
        void onSuccess(List<String> list);

        void onFailure(String errorMsg);
    }

    /** The callback of the picker that is open, cleared once it has answered. */
    public static OnResultCallback sCallback;

    private OnResultCallback mCallback;

    /** Picks up to max images in all, counting the non-empty paths already in selected. */
    public void selectPhotos(List<String> selected, int max, OnResultCallback callback) {
        int left = max;
        for (String path : selected) {
            if (!TextUtils.isEmpty(path)) {
                left--;
            }
        }
        if (left <= 0) {
            callback.onFailure("最多只能选择" + max + "张图片");
            return;
        }
        open(left, false, callback);
    }

    public void selectSinglePhoto(OnResultCallback callback) {
        open(1, true, callback);
    }

    private void open(int max, boolean single, OnResultCallback callback) {
        mCallback = callback;
        sCallback = callback;
        Context context = application();
        context.startActivity(new Intent(context, PhotoSelectActivity.class)
                .putExtra(PhotoSelectActivity.EX_MAX, max)
                .putExtra(PhotoSelectActivity.EX_SINGLE, single)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Forgets this helper's callback (the caller is going away). */
    public void release() {
        if (sCallback == mCallback) {
            sCallback = null;
        }
        mCallback = null;
    }

    // The callers build this helper without a Context, so the running application is asked for.
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
