/*
 * Composes and publishes a post made of text plus either a chosen video or gallery photos, with an
 * optional tag, location and broadcaster. The photo grid is driven by mImageList and by
 * videoOrPhoto. In mImageList a trailing empty string is the add tile. videoOrPhoto decides
 * whether the grid's media count as a video or as photos. The picker dialog, the gallery callback,
 * the delete button and refreshVideo all edit these two together. Request fields collect in
 * mParams as the user acts. Pressing post first uploads any media to QiNiu, stores the returned
 * keys in mParams, then sends everything to "post/add/" and opens the new post's detail page on
 * success.
 */
package com.garvinor.longnan.ty_home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.utils.GalleryUtil;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.activity.VideoSelectActivity;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.adapter.list.BaseAdapterHelper;
import com.garvinor.ui.adapter.list.QuickAdapter;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.ui.pop.BottomDialogPop;
import com.garvinor.ui.view.NoScrollGridView;
import com.garvinor.utils.FileUtil;
import com.garvinor.utils.PhoneUtil;
import com.garvinor.utils.QiNiuUtil;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PostNewActivity extends BaseAutoActivity implements View.OnClickListener {
    /**
     * Limit handed to the gallery picker; once the grid holds this many photos no empty add tile
     * is appended.
     */
    private static final int MAX_PHOTO = 9;
    private QuickAdapter<String> mGridAdapter;
    /**
     * Grid contents are local file paths or http URLs, plus a trailing empty string standing for
     * the add tile while there is room. After a video is chosen it holds that single path and no
     * placeholder.
     */
    private ArrayList<String> mImageList;
    private BottomDialogPop mPhotoDialog;
    private EditText mEd_content;
    private NoScrollGridView mGrid_photo;
    private View mLy_location;
    private TextView mTx_location;
    private RecyclerView mRecyc_tags;
    private GalleryUtil mGallery;

    /**
     * Starts true even with nothing selected. Only picking photos sets it false, and deleting down
     * to the bare add tile or choosing a video sets it back. It picks the upload path and whether
     * media tiles show the video badge.
     */
    private boolean videoOrPhoto = true; //该贴包含视频_true，或者包含图片_false

    private QiNiuUtil mQiNiuUtil;//七牛工具类

    private String mSelectedTagID = "";//选中的标签ID
    /**
     * Set when posting starts and cleared on every upload or request failure, so further taps on
     * post are refused meanwhile; on success the screen finishes instead.
     */
    private boolean mIsPosting;//是否正在请求接口

    /**
     * Request body built up over the screen's life: broadcaster at start, location from the
     * picker, media keys after upload, and desc and category just before sending. It is kept
     * across failed tries, so earlier values stay in it.
     */
    private HttpParams mParams;
    private String mBroadcasterName;
    private boolean mIsLive;//发布的是否是直播

    @Override
    protected int setContentViewID() {
        return R.layout.activity_post_new;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The live tab and a broadcaster's home page pass "isLive": the post then takes the fixed
        // tag "3" and the tag list is hidden (see initView).
        mIsLive = intent.getBooleanExtra("isLive", false);
        String broadcasterID = intent.getStringExtra("broadcaster");
        mBroadcasterName = intent.getStringExtra("broadcaster_name");

        mParams = new HttpParams();

        // The broadcaster field is only sent when an ID was passed in.
        if (!TextUtils.isEmpty(broadcasterID)) {
            mParams.put("broadcaster", broadcasterID);
        }
        initView();
    }

    private void initView() {
        mQiNiuUtil = new QiNiuUtil();
        mGallery = new GalleryUtil();
        setBack();
        setTitle("说点什么");
        ImageView img_rule = setRightImage(R.drawable.ic_rule);
        img_rule.setOnClickListener(this);

        mEd_content = (EditText) findViewById(R.id.ed_content);

        mGrid_photo = (NoScrollGridView) findViewById(R.id.grid_photo);
        setAdapter();

        mRecyc_tags = (RecyclerView) findViewById(R.id.recyc_tags);
        if (mIsLive) {
            mSelectedTagID = "3";
            mRecyc_tags.setVisibility(View.GONE);
        } else {
            FlexboxLayoutManager manager = new FlexboxLayoutManager(this);
            manager.setFlexDirection(FlexDirection.ROW);
            manager.setFlexWrap(FlexWrap.WRAP);
            manager.setAlignItems(AlignItems.STRETCH);
            manager.setJustifyContent(JustifyContent.FLEX_START);
            mRecyc_tags.setLayoutManager(manager);
            getTags();
        }

        TextView tx_broadcaster = (TextView) findViewById(R.id.tx_broadcaster);
        tx_broadcaster.setVisibility(TextUtils.isEmpty(mBroadcasterName) ? View.GONE : View.VISIBLE);
        tx_broadcaster.setText(mBroadcasterName);

        mLy_location = findViewById(R.id.ly_location);
        mLy_location.setOnClickListener(this);
        // Hidden until a location comes back through onActivityResult; tapping the shown row
        // clears it again.
        mLy_location.setVisibility(View.GONE);
        mTx_location = (TextView) findViewById(R.id.tx_location);

        ImageView img_location = (ImageView) findViewById(R.id.img_location);
        img_location.setOnClickListener(this);

        Button btn_post = (Button) findViewById(R.id.btn_post);
        btn_post.setOnClickListener(this);

        mPhotoDialog = new BottomDialogPop(this);
        mPhotoDialog.setTip("请选择");
        mPhotoDialog.setChoice1("视频");
        mPhotoDialog.setChoice2("手机相册");
        // Choice 1 opens video selection with request code 12 but is refused while photos are in
        // the grid; choice 2 opens the gallery in either mode.
        mPhotoDialog.setListener(new BottomDialogPop.OnDialogListener() {
            @Override
            public void onChoice1Click() {
                if (!videoOrPhoto) {
                    showMsg("选择视频请先删除已选图片");
                } else {
                    startActivityForResult(new Intent(PostNewActivity.this, VideoSelectActivity.class), 12);
                    mPhotoDialog.dismiss();
                }
            }

            @Override
            public void onChoice2Click() {
                selectPhotos();
                mPhotoDialog.dismiss();
            }
        });
    }

    // 获取贴子tag列表
    private void getTags() {
        // Keeps only tags whose id parses as a number of at least 10; an id that fails to parse
        // stays 0 and is dropped. Example: ids "3", "12" and "abc" leave just "12". A config load
        // failure is passed to showMsg and the tag list stays empty.
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean appConfig) {
                List<AppConfigBean.PostTagsBean> tags = appConfig.getPost_tags();
                List<AppConfigBean.PostTagsBean> postTags = new ArrayList<>();
                for (AppConfigBean.PostTagsBean tag : tags) {
                    long id = 0;
                    try {
                        id = Long.valueOf(tag.getId());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (id >= 10) {
                        postTags.add(tag);
                    }
                }
                initTags(postTags);
            }

            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    // 设置tag布局
    private void initTags(List<AppConfigBean.PostTagsBean> postTags) {
        CommonAdapter<AppConfigBean.PostTagsBean> adapter;
        adapter = new CommonAdapter<AppConfigBean.PostTagsBean>(this, R.layout.item_post_tag, postTags) {
            @Override
            protected void convert(ViewHolder holder, final AppConfigBean.PostTagsBean bean, int position) {
                holder.setText(R.id.tx_name, bean.getName());
                // A tag is drawn selected when its id equals mSelectedTagID. Tapping sets that id
                // and redraws every row, so the last tapped tag stays highlighted and tapping it
                // again does not unselect it.
                holder.getView(R.id.tx_name).setSelected(mSelectedTagID.equals(bean.getId()));
                holder.setOnClickListener(R.id.tx_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelectedTagID = bean.getId();
                        notifyDataSetChanged();
                    }
                });
            }
        };
        mRecyc_tags.setAdapter(adapter);
    }

    private void selectPhotos() {
        // The current list, placeholder included, is passed to the gallery together with the
        // limit.
        mGallery.selectPhotos(mImageList, MAX_PHOTO, new GalleryUtil.OnResultCallback() {
            @Override
            public void onSuccess(List<String> list) {
                // An empty result keeps the grid's mode. Any picked photo switches it to photo
                // mode, which hides the video badge and blocks choosing a video.
                videoOrPhoto = videoOrPhoto && list.size() <= 0;
                // Removes only the first empty string, the placeholder, before appending the new
                // paths. A placeholder is then re-added when the list is empty, or is below
                // MAX_PHOTO and ends in a real path. Example: [a, b, c, ""] plus two picks becomes
                // [a, b, c, d, e, ""]; reaching nine photos leaves no placeholder.
                mImageList.remove("");
                mImageList.addAll(list);
                int size = mImageList.size();
                if (size == 0 || (size < MAX_PHOTO && !TextUtils.isEmpty(mImageList.get(size - 1)))) {
                    mImageList.add("");
                }
                mGridAdapter.replaceAll(mImageList);
            }

            @Override
            public void onFailure(String errorMsg) {
                showMsg(errorMsg);
            }
        });
    }

    private void setAdapter() {
        // The list starts as a lone placeholder, so the grid first shows only the add tile.
        mImageList = new ArrayList<>();
        mImageList.add("");
        mGridAdapter = new QuickAdapter<String>(this, R.layout.item_photo_grid, mImageList) {

            @Override
            protected void convert(final BaseAdapterHelper helper, String item) {
                // Only the last item, when empty, is the add tile. It hides the keyboard and opens
                // the picker dialog, and its delete and video markers are hidden.
                if (helper.getPosition() == getCount() - 1 && TextUtils.isEmpty(item)) {
                    helper.setImageResource(R.id.photo, R.drawable.ic_null);
                    helper.setOnClickListener(R.id.photo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideInputMethod(mEd_content);
                            mPhotoDialog.showAtLocation(mEd_content);
                        }
                    });
                    helper.setVisible(R.id.del, false);
                    helper.setVisible(R.id.video, false);
                } else {
                    helper.setVisible(R.id.del, true);
                    helper.setOnClickListener(R.id.photo, null);
                    // The video badge follows the mode flag, so in video mode it shows on every
                    // media tile.
                    helper.setVisible(R.id.video, videoOrPhoto);
                    helper.setOnClickListener(R.id.del, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by the tile's position, then restores a placeholder when the
                            // list emptied or now ends in a real path. size is read before that
                            // add, so size 1 with an empty last item means only the placeholder
                            // remained and the grid returns to video mode. Example: [a, ""] minus
                            // a gives [""], size 1, mode reset. A full nine minus one gives eight
                            // plus a placeholder.
                            mImageList.remove(helper.getPosition());

                            int size = mImageList.size();
                            if (size == 0 || !TextUtils.isEmpty(mImageList.get(size - 1))) {
                                mImageList.add("");
                            }
                            if (size == 1 && TextUtils.isEmpty(mImageList.get(size - 1))) {
                                videoOrPhoto = true;
                            }

                            replaceAll(mImageList);
                        }
                    });

                    if (item.startsWith("http")) {
                        helper.setImageUrl(R.id.photo, item);
                    } else {
                        helper.setImageUrl(R.id.photo, "file://" + item);
                    }
                }
                // Each tile's height is a quarter of the screen width minus a scaled 20-unit
                // margin. Example: width 1080 and rate 1.5 give (1080 − 30) / 4 = 262 after
                // integer division.
                int marginLeft = (int) (20 * PhoneUtil.getScreenRate(PostNewActivity.this));
                helper.getView().getLayoutParams().height = (PhoneUtil.getPhoneWidth(PostNewActivity.this) - marginLeft) / 4;
                helper.getView().requestLayout();
            }
        };
        mGrid_photo.setAdapter(mGridAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of VideoSelectActivity; anything but RESULT_OK leaves the grid untouched.
            case 12:
                if (resultCode == RESULT_OK) {
                    refreshVideo(data.getStringExtra("path"));
                }
                break;

            // Result of SelectLocationActivity. Any result code is accepted as long as data came
            // back. An empty address removes the location fields; otherwise the same "city ·
            // address" text is shown and sent with the coordinate strings.
            case 13:
                if (data == null) return;
                String address = data.getStringExtra("address");
                String city = data.getStringExtra("city");
                if (TextUtils.isEmpty(address)) {
                    mLy_location.setVisibility(View.GONE);
                    mParams.remove("address");
                    mParams.remove("longitude");
                    mParams.remove("latitude");
                } else {
                    mTx_location.setText(city + " · " + address);
                    mLy_location.setVisibility(View.VISIBLE);

                    mParams.put("address", city + " · " + address);
                    mParams.put("longitude", data.getStringExtra("longitude"));
                    mParams.put("latitude", data.getStringExtra("latitude"));
                }

                break;
        }
    }

    private void refreshVideo(String path) {
        // Replaces the whole grid with the one path and no placeholder. An empty path sets photo
        // mode and leaves a lone empty item, which renders as the add tile.
        videoOrPhoto = !TextUtils.isEmpty(path);
        mImageList.clear();
        mImageList.add(path);
        mGridAdapter.replaceAll(mImageList);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right title icon opens the "post_rule" page.
        if (id == R.id.img_right) {
            startH5ByName("post_rule");

        } else if (id == R.id.img_location) {
            startActivityForResult(new Intent(this, SelectLocationActivity.class), 13);

        } else if (id == R.id.ly_location) {
            mLy_location.setVisibility(View.GONE);
            mParams.remove("address");
            mParams.remove("longitude");
            mParams.remove("latitude");

        } else if (id == R.id.btn_post) {
            if (mIsPosting) {
                showMsg("正在上传，请稍等...");
            } else if (TextUtils.isEmpty(mEd_content.getText().toString()) && (mImageList.size() <= 0 || TextUtils.isEmpty(mImageList.get(0)))) {
                showMsg("不能发布空信息");
            } else if (mImageList.size() <= 0 || TextUtils.isEmpty(mImageList.get(0))) {
                mIsPosting = true;
                post();
            } else {
                mIsPosting = true;
                showStatusPop(this, 0);
                if (videoOrPhoto) {
                    uploadVideo();
                } else {
                    uploadPhotos();
                }
            }
        }
    }

    //上传视频
    private void uploadVideo() {
        // Uploads the first grid item under the "post/add/" prefix and sends the returned key as
        // "video". A failure re-enables posting and hides the popup.
        mQiNiuUtil.uploadVideo(mImageList.get(0), "post/add/", new QiNiuUtil.UploadVideoListener() {
            @Override
            public void onUploadComplete(String key) {
                mParams.put("video", key);
                post();
            }

            @Override
            public void onUploadFail(String errMsg) {
                mIsPosting = false;
                hideStatusPop();
                showMsg(errMsg);
            }
        });
    }

    //上传图片
    private void uploadPhotos() {
        // Uploads a copy with the empty placeholders removed, so the grid's own list keeps its add
        // tile if the post fails.
        ArrayList<String> temp = new ArrayList<>();
        temp.addAll(mImageList);
        Iterator<String> iterator = temp.iterator();
        while (iterator.hasNext()) {
            String img = iterator.next();
            if (TextUtils.isEmpty(img)) {
                iterator.remove();
            }
        }

        mQiNiuUtil.uploadImages(temp, "post/add/", new QiNiuUtil.UploadFileListener() {
            @Override
            public void onUploadComplete(SparseArray<String> result) {
                // Adds the keys in SparseArray index order 0..size-1 as repeated "images" values,
                // in place of those of an earlier try whose post failed. This assumes the keys run
                // from 0 with no gaps.
                mParams.remove("images");
                for (int i = 0; i < result.size(); i++) {
                    mParams.putMulti("images", result.get(i));
                }
                post();
            }

            @Override
            public void onUploadFail(String errMsg) {
                mIsPosting = false;
                showMsg(errMsg);
                hideStatusPop();
            }
        });
    }

    //发送到接口
    private void post() {
        // desc is always overwritten with the current text. category is set only when a tag was
        // chosen, so a live post always carries "3".
        mParams.put("desc", mEd_content.getText().toString());
        if(!TextUtils.isEmpty(mSelectedTagID))
            mParams.put("category", mSelectedTagID);
        HttpUtil.post("post/add/", mParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                // The response's "message" is shown and its "id" opens PostDetailActivity.
                JSONObject object = JSONObject.parseObject(json);
                showMsg(object.getString("message"));
                hideStatusPop();
                // The caller is told of success before this screen hands over to the new post's
                // detail page.
                setResult(RESULT_OK);
                startActivity(new Intent(PostNewActivity.this, PostDetailActivity.class).putExtra("id", object.getString("id")));
                finish();
            }

            @Override
            public void onError(String errMsg) {
                mIsPosting = false;
                showMsg(errMsg);
                hideStatusPop();
            }
        });
    }

    @Override
    protected void onDestroy() {

        // The temp folder is deleted only when both storage permissions are held; the gallery is
        // released before the base class teardown.
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        if (EasyPermissions.hasPermissions(this, perms)) {
            FileUtil.deleteFile(FileUtil.TEMP);
        }
        mGallery.release();
        super.onDestroy();
    }


}
