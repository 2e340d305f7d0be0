/*
 * Shares content to social platforms through the Umeng ShareAction API and, for multi-image posts,
 * hands saved local copies of the images to another app through an explicit send intent.
 * share2Platform and showShareBoard both wrap a ShareBean's url, name, image and description in a
 * web card; the board variant adds a custom copy-link button. shareToWXcircle runs MyDownloadTask,
 * which fetches each image with Glide in the background and copies it into FileUtil.DOWNLOAD, then
 * on the main thread calls share and asks the media scanner to index the copies. ShareListener
 * turns share outcomes into toasts and, when permissions are missing, a permission request.
 */
package com.garvinor.longnan.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.garvinor.longnan.app.MyApplication;
import com.garvinor.utils.FileUtil;
import com.garvinor.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import pub.devrel.easypermissions.EasyPermissions;

public class ShareUtil {

    //单独分享
    public static void share2Platform(final Activity activity, ShareBean bean, SHARE_MEDIA media) {
        UMWeb web = new UMWeb(bean.getUrl());
        web.setTitle(bean.getName());//标题
        UMImage image = new UMImage(activity, bean.getImage());
        web.setThumb(image);  //缩略图
        web.setDescription(bean.getDesc());
        new ShareAction(activity)
                .setPlatform(media)
                .withMedia(web)
                .setCallback(new ShareListener(activity))
                .share();
    }

    /**
     * Opens the share board limited to the six listed platforms plus one custom button. Picking a
     * platform starts a fresh ShareAction carrying the same web card from inside the click
     * listener; the custom button instead copies the url as text.
     */
    public static void showShareBoard(final Activity activity, final ShareBean bean) {
        UMWeb web = new UMWeb(bean.getUrl());
        web.setTitle(bean.getName());//标题
        UMImage image = new UMImage(activity, bean.getImage());
        web.setThumb(image);  //缩略图
        web.setDescription(bean.getDesc());
        //设置监听器
        ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // A null platform means a custom button was tapped, told apart by its keyword,
                // which must match the one given to addButton below.
                if (share_media == null) {
                    //点击自定义按钮
                    if (snsPlatform.mKeyword.equals("umeng_sharebutton_custom")) {
                        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setText(bean.getUrl());
                        ToastUtil.show("复制成功", Toast.LENGTH_SHORT);
                    }
                } else {
                    new ShareAction(activity).setPlatform(share_media)
                            .setCallback(new ShareListener(activity))
                            .withMedia(web)
                            .share();
                }
            }
        };
        // Text and keyword of the custom button are the same string, so the keyword check in the
        // listener matches it.
        new ShareAction(activity)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.WEIXIN_FAVORITE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setCallback(new ShareListener(activity))
                .addButton("umeng_sharebutton_custom", "umeng_sharebutton_custom", "ic_link", "ic_link")  //添加自定义按钮Item
                .setShareboardclickCallback(shareBoardlistener)  //设置监听
                .open();
    }

    //分享视频到朋友圈
    public static void shareVideoToCircle(Activity activity, String url, String thumb, String content) {
        // Shares a video link with its thumbnail and the given text directly to the circle
        // platform; no result callback is attached, so no toast follows.
        UMVideo video = new UMVideo(url);
//视频的标题
        video.setTitle("This is music title");
//视频的缩略图
        UMImage image = new UMImage(activity, thumb);
        video.setThumb(image);
//视频的描述
        video.setDescription("my description");
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(content)
                .withMedia(video)
                .share();
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Passes the host activity's result through to the Umeng SDK.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    public static void release(Context context) {
        // Releases what the Umeng SDK holds for this context.
        UMShareAPI.get(context).release();
    }


    /**
     * Keeps the activity so onError can check and request permissions against it.
     */
    public static class ShareListener implements UMShareListener {
        private Activity mActivity;

        public ShareListener(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.show("分享成功", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // On any share error all six permissions are checked together; if any is missing, one
            // toast is shown and the whole set is requested with request code 2000, which arrives
            // in the activity's permission result. Otherwise only a plain failure toast is shown.
            String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (!EasyPermissions.hasPermissions(mActivity, permissions)) {
                ToastUtil.show("分享失败，您还没授予相应权限", Toast.LENGTH_SHORT);
                EasyPermissions.requestPermissions(mActivity, "分享功能需要您开启相应权限", 2000, permissions);
            } else {
                ToastUtil.show("分享失败", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    }

    /**
     * 分享朋友圈
     *
     * @param activity 上下文
     * @param list     图片地址列表
     * @param text     分享文字
     */
    public static void shareToWXcircle(Activity activity, List<String> list, String text) {
        new MyDownloadTask(activity, list, text).execute();
    }

    /**
     * Takes no parameters and reports no progress; its result is the list of local paths that were
     * copied successfully.
     */
    public static class MyDownloadTask extends AsyncTask<Void, Void, List<String>> {

        private List<String> mImgPathList;
        private String mDesc;
        private Activity mActivity;

        public MyDownloadTask(Activity activity, List<String> imgPathList, String desc) {
            mActivity = activity;
            mImgPathList = imgPathList;
            mDesc = desc;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {

            List<String> downloadPathList = new ArrayList<>();

            int size = mImgPathList.size();
            for (int i = 0; i < size; i++) {
                try {
                    FutureTarget<File> futureTarget =
                            Glide.with(mActivity)
                                    .asFile()
                                    .load(mImgPathList.get(i))
                                    .submit();

                    // Blocks until Glide has the image as a file; this wait is allowed only
                    // because doInBackground runs off the main thread.
                    File imageFile = futureTarget.get();

                    // The name comes from the current millisecond and the image's index, so two
                    // copies finishing within the same millisecond don't share a path.
                    String targetPath = FileUtil.DOWNLOAD+System.currentTimeMillis() + "_" + i + ".jpg";
                    // Only copies FileUtil reports as successful are kept, so the result can be
                    // shorter than the input list, or empty.
                    boolean b = FileUtil.copyFile(imageFile.getPath(), targetPath);
                    if (b) {
                        downloadPathList.add(targetPath);
                    }

                } catch (InterruptedException | ExecutionException e) {
                    // A failed download skips only that image; the loop carries on with the rest.
                    e.printStackTrace();
                }
            }

            return downloadPathList;
        }

        @Override
        protected void onPostExecute(List<String> imgPathList) {
            // Runs on the main thread; share receives only the copied paths, and an empty list
            // leads to its "图片不存在" toast.
            share(mActivity, mDesc, imgPathList);

            // The array is sized to the list so toArray fills it in place; scanning makes the new
            // files visible to gallery apps.
            String[] paths = new String[imgPathList.size()];
            MediaScannerConnection.scanFile(MyApplication.applicationContext, imgPathList.toArray(paths), null, null);

        }
    }

    /**
     * Builds an ACTION_SEND_MULTIPLE intent aimed at a fixed activity in another package,
     * attaching one Uri per existing file and the caption as an extra.
     */
    public static void share(Activity activity, String Kdescription, List<String> paths) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> imageList = new ArrayList<>();
        for (String picPath : paths) {
            File f = new File(picPath);
            if (f.exists()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = null;
                    try {
                        // insertImage returns null when the insert fails, leaving uri null.
                        String inserted = MediaStore.Images.Media.insertImage(activity.getContentResolver(), f.getAbsolutePath(),
                                f.getName(), null);
                        if (inserted != null) {
                            uri = Uri.parse(inserted);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // An image the insert failed for is left out.
                    if (uri != null) {
                        imageList.add(uri);
                    }
                } else {
                    Uri uri = Uri.fromFile(f);
                    imageList.add(uri);
                }
            }
        }
        // Only files that exist on disk (from API 24, that went into MediaStore) count. If none
        // do, no intent is sent.
        if (imageList.size() == 0) {
            Toast.makeText(activity, "图片不存在", Toast.LENGTH_SHORT).show();
        } else {
            // The caption also goes to the clipboard, so it can be pasted in the receiving app.
            AppConfigUtil.copyToClipboard(activity, Kdescription); //存入剪贴板
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageList);
            intent.putExtra("Kdescription", Kdescription);
            // NEW_TASK lets the foreign activity start in its own task, and the read grant lets it
            // open the content Uris in the stream extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        }
    }

}
