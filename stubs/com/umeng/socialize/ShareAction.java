/**
 * Stand-in for the Umeng share SDK's ShareAction (the SDK is not available here). share() does
 * not reach any platform: it records the share in SHARED (a test can read it) and reports success
 * to the callback on the main looper, onStart and then onResult. open() shows a plain list of the
 * display platforms and added buttons; a tap goes to the board listener, or shares on that
 * platform when there is none.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAction {

    /** Every share() call, oldest first. */
    public static final List<ShareAction> SHARED = Collections.synchronizedList(new ArrayList<ShareAction>());

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private Object mMedia;
    private String mText;
    private UMShareListener mCallback;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private final List<SnsPlatform> mButtons = new ArrayList<>();
    private ShareBoardlistener mBoardListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mMedia = web;
        return this;
    }

    public ShareAction withMedia(UMVideo video) {
        mMedia = video;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    /**
     * icon and grayIcon are dropped in this stub; the Umeng board shows them as the button's
     * images.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        mButtons.add(new SnsPlatform(keyword, showWord));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    public void share() {
        SHARED.add(this);
        if (mCallback == null) {
            return;
        }
        final UMShareListener callback = mCallback;
        final SHARE_MEDIA platform = mPlatform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(platform);
                callback.onResult(platform);
            }
        });
    }

    public void open() {
        final int platformCount = mDisplayList.length;
        String[] labels = new String[platformCount + mButtons.size()];
        for (int i = 0; i < platformCount; i++) {
            labels[i] = mDisplayList[i].toString();
        }
        for (int i = 0; i < mButtons.size(); i++) {
            labels[platformCount + i] = mButtons.get(i).mShowWord;
        }
        new AlertDialog.Builder(mActivity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < platformCount) {
                            SHARE_MEDIA media = mDisplayList[which];
                            if (mBoardListener != null) {
                                mBoardListener.onclick(new SnsPlatform(media.toString(), media.toString()), media);
                            } else {
                                setPlatform(media).share();
                            }
                        } else if (mBoardListener != null) {
                            mBoardListener.onclick(mButtons.get(which - platformCount), null);
                        }
                    }
                })
                .show();
    }

    public SHARE_MEDIA getPlatform() {
        return mPlatform;
    }

    /** The UMWeb or UMVideo given to withMedia, or null. */
    public Object getMedia() {
        return mMedia;
    }

    public String getText() {
        return mText;
    }
}
