/*
 * Uploads local images, a video or an audio file to Qiniu storage and reports the stored keys
 * through listeners. The constructor starts an asynchronous request for an upload token, and each
 * upload method needs that token. While the token is absent, a method asks for it again and
 * reports failure at once, so an upload made before the token arrives fails and must be retried.
 * Images are tracked by list position, so results stay in input order whatever order the uploads
 * finish in.
 */
package com.garvinor.utils;

import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.List;
import java.util.UUID;

public class QiNiuUtil
{
    private UploadManager uploadManager;
    private String mQiNiuToken;
    /**
     * Number of results uploadImages waits for; this is shared instance state that each call
     * resets.
     */
    private int mImgNum;

    public QiNiuUtil()
    {
        // Lets the SDK pick the storage region automatically over HTTPS.
        Configuration config = new Configuration.Builder().zone(FixedZone.httpsAutoZone).build();
        uploadManager = new UploadManager(config);
        getQiNiuToken();
    }

    private void getQiNiuToken()
    {
        HttpUtil.get("qiniu/upload_token/", null, new BaseCallback()
        {
            @Override
            public void onSuccess(String json)
            {
                JSONObject object = JSONObject.parseObject(json);
                // Overwrites any earlier token; on error, the message is only passed to AppLogger.
                mQiNiuToken = object.getString("token");
            }

            @Override
            public void onError(String errMsg)
            {
                AppLogger.e(errMsg);
            }
        });
    }

    public void uploadImages(List<String> paths, String prefix, final UploadFileListener listener)
    {
        if (mQiNiuToken != null)
        {
            mImgNum = paths.size();
            final SparseArray<String> arrayTemp = new SparseArray<>();
            int pos = 0;
            for (String path : paths)
            {
                if (path != null)
                {
                    if (path.startsWith("http"))
                    {
                        arrayTemp.put(pos++, path);
                        // When the entries counted so far are all remote and already fill the
                        // expected count, completion fires here and the method ends.
                        if (mImgNum == arrayTemp.size())
                        {
                            listener.onUploadComplete(arrayTemp);
                            return;
                        }
                        continue;
                    }
                }
                else
                {
                    mImgNum--;
                    continue;
                }
                // The position is reserved before the asynchronous put, so the key lands at this
                // entry's position however late its callback arrives.
                final int finalPos = pos++;
                // Slashes become dashes so the prefix adds no path separators to the key;
                // repeating this on later iterations changes nothing.
                prefix = prefix.replace("/", "-");
                uploadManager.put(path, getImageName(path, prefix), mQiNiuToken, new UpCompletionHandler()
                {
                    @Override
                    public void complete(String key, ResponseInfo info, org.json.JSONObject response)
                    {
                        //网络回来的地方
                        // A failed upload is reported and fills no position, so completion then
                        // never fires.
                        if (!info.isOK())
                        {
                            listener.onUploadFail("当前网络不佳，上传图片失败");
                            return;
                        }
                        arrayTemp.put(finalPos, key);
                        // Completion fires once all positions are filled. Callbacks can arrive in
                        // any order.
                        if (mImgNum == arrayTemp.size())
                        {
                            listener.onUploadComplete(arrayTemp);
                        }
                    }
                }, null);
            }
            // Remote addresses followed by null entries: nothing is uploaded, so the count only
            // now matches.
            if (mImgNum == arrayTemp.size())
            {
                listener.onUploadComplete(arrayTemp);
            }
        }
        else
        {
            getQiNiuToken();
            listener.onUploadFail("当前网络不佳，上传图片失败");
        }
    }

    /**
     * Builds a key from the prefix, a random UUID, an underscore and the pixel size, e.g. "shop-"
     * + uuid + "_1080x1920". Bounds-only decoding reads the size without loading pixels; if the
     * file cannot be decoded, the size comes out as -1x-1.
     */
    private String getImageName(String path, String prefix)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        return new StringBuilder(prefix)
                .append(UUID.randomUUID().toString()).append("_").append(width)
                .append("x").append(height).toString();
    }

    public void uploadVideo(String videoPath, String prefix, final UploadVideoListener listener)
    {
        if (mQiNiuToken == null)
        {
            getQiNiuToken();
            listener.onUploadFail("当前网络不佳，上传视频失败");
        }
        else
        {
            prefix = prefix.replace("/", "-");
            // Video keys join the prefix and a UUID with a dash and carry no size.
            String key = new StringBuilder(prefix).append("-").append(UUID.randomUUID()).toString();
            uploadManager.put(videoPath, key, mQiNiuToken, new UpCompletionHandler()
            {
                @Override
                public void complete(String key, ResponseInfo info, org.json.JSONObject response)
                {
                    //网络回来的地方
                    if (!info.isOK())
                    {
                        listener.onUploadFail("当前网络不佳，上传视频失败");
                        return;
                    }
                    listener.onUploadComplete(key);
                }
            }, null);
        }
    }

    public void uploadAudio(String audioPath, String prefix, int duration, final UploadFileListener listener)
    {
        if (mQiNiuToken == null)
        {
            getQiNiuToken();
            listener.onUploadFail("当前网络不佳，上传失败");
        }
        else
        {
            // The single key is stored at position 0 so that audio uploads can reuse the image
            // listener.
            final SparseArray<String> arrayTemp = new SparseArray<>();
            prefix = prefix.replace("/", "-");
            uploadManager.put(audioPath, getAudioName(duration + "", prefix), mQiNiuToken, new UpCompletionHandler()
            {
                @Override
                public void complete(String key, ResponseInfo info, org.json.JSONObject response)
                {
                    //网络回来的地方
                    if (!info.isOK())
                    {
                        listener.onUploadFail("当前网络不佳，上传失败");
                        return;
                    }
                    arrayTemp.put(0, key);
                    listener.onUploadComplete(arrayTemp);
                }
            }, null);
        }
    }

    private String getAudioName(String duration, String prefix)
    {
        // Appends the duration, so a duration of 15 gives prefix + uuid + "_15".
        return new StringBuilder(prefix)
                .append(UUID.randomUUID().toString()).append("_").append(duration).toString();
    }

    /***
     * 上传图片接口
     */
    public interface UploadFileListener
    {

        void onUploadComplete(SparseArray<String> url);

        void onUploadFail(String errMsg);
    }

    /***
     * 上传视频接口
     */
    public interface UploadVideoListener
    {
        void onUploadComplete(String url);

        void onUploadFail(String errMsg);
    }
}
