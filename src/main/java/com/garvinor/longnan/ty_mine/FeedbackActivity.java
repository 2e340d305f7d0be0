/*
 * Collects feedback text plus either one video or up to nine photos, and posts them to
 * "sys/feedback/". The media sit in mImageList, shown in a grid whose trailing empty string acts
 * as the add cell. The videoOrPhoto flag ties the picker dialog, the grid and the commit path
 * together. On commit with media, a status popup is shown and the files are uploaded through
 * QiNiuUtil. The returned keys are stored in mParams, then commit posts them together with the
 * text. Leaving the screen deletes FileUtil.TEMP when both storage permissions are held, and
 * releases the gallery helper.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.finalteam.galleryfinal.utils.GalleryUtil;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.activity.VideoSelectActivity;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.ui.adapter.list.BaseAdapterHelper;
import com.garvinor.ui.adapter.list.QuickAdapter;
import com.garvinor.ui.pop.BottomDialogPop;
import com.garvinor.ui.view.NoScrollGridView;
import com.garvinor.utils.FileUtil;
import com.garvinor.utils.PhoneUtil;
import com.garvinor.utils.QiNiuUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class FeedbackActivity extends BaseAutoActivity {

    /**
     * Cap passed to the gallery picker; the add cell is re-appended only while the list is below
     * it.
     */
    private static final int MAX_PHOTO = 9;
    private EditText mEd_advice;
    private NoScrollGridView mGrid_photo;
    // The last empty entry, if present, is the "add" cell of the grid
    private ArrayList<String> mImageList;
    private BottomDialogPop mPhotoDialog;
    private QiNiuUtil mQiNiuUtil;
    private QuickAdapter<String> mGridAdapter;
    private GalleryUtil mGallery;
    /**
     * Filled in two steps: the upload callbacks put the media keys first, then commit adds "desc"
     * and posts everything.
     */
    private HttpParams mParams;
    // true: the list holds (or may take) a video, false: it holds photos
    private boolean videoOrPhoto = true;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        mQiNiuUtil = new QiNiuUtil();
        mGallery = new GalleryUtil();
        mParams = new HttpParams();

        setBack();
        setTitle("意见反馈");
        setRightText("反馈有奖").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startH5ByName("feedback");
            }
        });
        mEd_advice = (EditText) findViewById(R.id.ed_advice);
        mGrid_photo = (NoScrollGridView) findViewById(R.id.grid_photo);
        setAdapter();
        mPhotoDialog = new BottomDialogPop(this);
        mPhotoDialog.setTip("请选择");
        mPhotoDialog.setChoice1("视频");
        mPhotoDialog.setChoice2("手机相册");

        mPhotoDialog.setListener(new BottomDialogPop.OnDialogListener() {
            @Override
            public void onChoice1Click() {
                // A video is refused while photos are selected, so the list never mixes both
                // kinds.
                if (!videoOrPhoto) {
                    showMsg("选择视频请先删除已选图片");
                } else {
                    // Request code 12 is the one handled in onActivityResult.
                    startActivityForResult(new Intent(FeedbackActivity.this, VideoSelectActivity.class), 12);
                }
            }

            @Override
            public void onChoice2Click() {
                selectPhotos();
            }
        });

        Button btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // Nothing to send means empty text and a first entry
                                              // that is only the add cell, for example a list of
                                              // just "".
                                              if (TextUtils.isEmpty(mEd_advice.getText().toString()) && (mImageList.size() <= 0 || TextUtils.isEmpty(mImageList.get(0)))) {
                                                  showMsg("不能发布空信息");
                                              } else if (mImageList.size() > 0 && !TextUtils.isEmpty(mImageList.get(0))) {
                                                  showStatusPop(FeedbackActivity.this, 0);
                                                  if (videoOrPhoto) uploadVideo();
                                                  else uploadPhotos();
                                              } else
                                                  commit();
                                          }
                                      }
        );
    }

    private void selectPhotos() {
        // The current list, add cell included, is passed to the gallery helper; the add cell is
        // taken out and the returned paths are then appended.
        mGallery.selectPhotos(mImageList, MAX_PHOTO, new GalleryUtil.OnResultCallback() {
            @Override
            public void onSuccess(List<String> photoList) {
                // Any returned photo switches the form to photo mode; an empty result keeps the
                // mode it had.
                videoOrPhoto = videoOrPhoto && photoList.size() <= 0;
                // Removes the first empty entry, which is the trailing add cell, so new paths land
                // after the old ones.
                mImageList.remove("");
                mImageList.addAll(photoList);
                int size = mImageList.size();
                // The add cell is only re-appended while fewer than 9 entries exist and the last
                // one is a real path; for example 3 old photos and 2 new photos give 5 entries
                // ending in a path, so a new add cell follows.
                if (size == 0 || (size < MAX_PHOTO && !TextUtils.isEmpty(mImageList.get(size - 1))))
                    mImageList.add("");
                mGridAdapter.replaceAll(mImageList);
            }

            @Override
            public void onFailure(String errorMsg) {
                showMsg(errorMsg);
            }
        });
    }

    private void setAdapter() {
        mImageList = new ArrayList<>();
        mImageList.add("");
        mGridAdapter = new QuickAdapter<String>(this, R.layout.item_photo_grid, mImageList) {
            @Override
            protected void convert(final BaseAdapterHelper helper, String item) {
                // The add cell is recognised only when it is both empty and last; every other
                // entry is treated as a media path.
                if (helper.getPosition() == getCount() - 1 && TextUtils.isEmpty(item)) {
                    helper.setImageResource(R.id.photo, R.drawable.ic_null);
                    helper.setOnClickListener(R.id.photo, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideInputMethod(mEd_advice);
                            mPhotoDialog.showAtLocation(mEd_advice);
                        }
                    });
                    helper.setVisible(R.id.del, false);
                    helper.setVisible(R.id.video, false);
                } else {
                    helper.setVisible(R.id.del, true);
                    helper.setOnClickListener(R.id.photo, null);
                    // The video marker appears on media cells only in video mode.
                    helper.setVisible(R.id.video, videoOrPhoto);
                    helper.setOnClickListener(R.id.del, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // After a delete, the add cell is re-appended if the last entry is a
                            // path. For example, 9 photos with no add cell drop to 8, and the add
                            // cell returns. Note that size is read before that append.
                            mImageList.remove(helper.getPosition());
                            int size = mImageList.size();
                            if (size == 0 || !TextUtils.isEmpty(mImageList.get(size - 1)))
                                mImageList.add("");
                            // A list left as just the add cell returns to video mode. For example,
                            // deleting the only photo from ["x.jpg", ""] leaves [""], of size 1.
                            if (size == 1 && TextUtils.isEmpty(mImageList.get(size - 1)))
                                videoOrPhoto = true;
                            replaceAll(mImageList);
                        }
                    });
                    if (item.startsWith("http")) helper.setImageUrl(R.id.photo, item);
                    else helper.setImageUrl(R.id.photo, "file://" + item);
                }
                // Cell height is the screen width minus a scaled 20-pixel margin, divided by 4.
                // For example, a width of 1080 and a rate of 1.0 give (1080 - 20) / 4 = 265.
                int marginLeft = (int) (20 * PhoneUtil.getScreenRate(FeedbackActivity.this));
                helper.getView().getLayoutParams().height = (PhoneUtil.getPhoneWidth(FeedbackActivity.this) - marginLeft) / 4;
                helper.getView().requestLayout();
            }
        };
        mGrid_photo.setAdapter(mGridAdapter);
    }

    private void uploadVideo() {
        // In video mode the first entry is the video path; its upload key is sent as "video".
        mQiNiuUtil.uploadVideo(mImageList.get(0), "sys/feedback/", new QiNiuUtil.UploadVideoListener() {
            @Override
            public void onUploadComplete(String key) {
                mParams.put("video", key);
                commit();
            }

            @Override
            public void onUploadFail(String errMsg) {
                hideStatusPop();
                showMsg(errMsg);
            }
        });
    }

    private void uploadPhotos() {
        // Works on a copy so the empty add cell can be dropped for the upload without changing the
        // grid.
        ArrayList<String> temp = new ArrayList<>();
        temp.addAll(mImageList);
        Iterator<String> iterator = temp.iterator();
        while (iterator.hasNext()) {
            String img = iterator.next();
            if (TextUtils.isEmpty(img)) iterator.remove();
        }

        mQiNiuUtil.uploadImages(temp, "sys/feedback/", new QiNiuUtil.UploadFileListener() {
            @Override
            public void onUploadComplete(SparseArray<String> result) {
                // Results are read by key from 0 to size-1, so the keys are expected to be
                // consecutive from 0.
                for (int i = 0; i < result.size(); i++) {
                    mParams.putMulti("images", result.get(i));
                }
                commit();
            }

            @Override
            public void onUploadFail(String errMsg) {
                showMsg(errMsg);
                hideStatusPop();
            }
        });
    }

    private void commit() {
        // Set on every attempt, so a retry sends the current text.
        mParams.put("desc", mEd_advice.getText().toString());
        HttpUtil.post("sys/feedback/", mParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                // Shows the server's "message" field, then closes the screen.
                showMsg(JSONObject.parseObject(json).getString("message"));
                finish();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
                hideStatusPop();
                // Dropping "images" keeps a later retry, which uploads again, from appending the
                // keys a second time.
                mParams.remove("images");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12:
                if (resultCode == RESULT_OK) {
                    // The video picker returns its file path in the "path" extra.
                    String path = data.getStringExtra("path");
                    refreshVideo(path);
                }
                break;
        }
    }

    private void refreshVideo(String path) {
        // The list is replaced by that single entry. A non-empty path turns on video mode, while
        // an empty one sets photo mode with only the add cell.
        videoOrPhoto = !TextUtils.isEmpty(path);
        mImageList.clear();
        mImageList.add(path);
        mGridAdapter.replaceAll(mImageList);
    }

    @Override
    protected void onDestroy() {
        // Temp files are only deleted when both read and write storage permissions are held.
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        if (EasyPermissions.hasPermissions(this, perms)) {
            FileUtil.deleteFile(FileUtil.TEMP);
        }
        mGallery.release();
        // The popup is closed before super.onDestroy, in case an upload or commit is still
        // pending.
        hideStatusPop();
        super.onDestroy();
    }
}
