/*
 * Collects the fields of a product listing and submits them, either to create a new product or,
 * when the intent carries an "id" extra, to edit that product after loading its current values
 * into the form. On submit, check() validates the form and fills the shared mParams.
 * uploadPhotos() then sends any local images through QiNiuUtil, uploadVideo() adds a video key
 * when a video is set, and post() sends everything to the add or edit endpoint. mIsUploading
 * blocks repeat submits while that chain runs. The photo grid works on mImageList, which keeps a
 * trailing empty string as the add-photo cell whenever fewer than MAX_PHOTO photos are present.
 */
package com.garvinor.longnan.ty_mine;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.utils.GalleryUtil;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.garvinor.activity.VideoSelectActivity;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.ty_market.bean.ProductDetailBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.adapter.list.BaseAdapterHelper;
import com.garvinor.ui.adapter.list.QuickAdapter;
import com.garvinor.ui.pop.CategorySelectorPop;
import com.garvinor.ui.view.NoScrollGridView;
import com.garvinor.utils.FileUtil;
import com.garvinor.utils.PhoneUtil;
import com.garvinor.utils.PreferencesUtil;
import com.garvinor.utils.QiNiuUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class AddOrEditProductActivity extends BaseAutoActivity implements View.OnClickListener {

    @Override
    protected int setContentViewID() {
        return R.layout.activity_post_product;
    }

    private HttpParams mParams;
    private View mTopbar;
    private TextView mTx_days, mTx_per;
    private View mLayout_tips;
    private LinearLayout mLayout_add;
    private RelativeLayout mLayout_video;
    private ImageView mImg_video;
    private TextView mText_duration;

    private EditText mEdit_desc;
    private NoScrollGridView mGrid_photo;
    private EditText mEdit_price;
    private TextView mTx_category;
    private EditText mEdit_sn, mEdit_long, mEdit_width, mEdit_height, mEdit_notes;
    private TextView mTx_my_point;
    private Button mBtn_post;

    private GalleryUtil mGallery;
    private QiNiuUtil mQiNiuUtil;

    private QuickAdapter mGridAdapter;
    /**
     * Image paths or URLs shown in the grid. When there is room, the list ends with one empty
     * string that acts as the add-photo cell. Checks against MAX_PHOTO and the validation in
     * check() depend on that placeholder being last.
     */
    private List<String> mImageList;
    private static final int MAX_PHOTO = 9;

    /**
     * An empty mProductId means create mode. videoPath is either an http URL from an existing
     * product or a local path chosen in VideoSelectActivity, and an empty value means no video.
     * check() refuses to submit while mCategoryID is empty.
     */
    private String mProductId, videoPath, mCategoryID;
    /**
     * Set once check() passes validation and cleared by each failure callback; on success the
     * activity finishes instead.
     */
    private boolean mIsUploading;

    private CategorySelectorPop mCategoryPop;

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        // A missing or empty extra selects create mode; getProductDetail() and post() branch on
        // this value.
        mProductId = getIntent().getStringExtra("id");
        mParams = new HttpParams();
        initView();
        // The three requests run independently. getProductDetail() does nothing in create mode.
        getPoint();
        getProductDetail();
        getFilters();
    }

    private void initView() {
        mQiNiuUtil = new QiNiuUtil();
        mGallery = new GalleryUtil();
        setBack();
        setTitle("发布宝贝");
        ImageView img_rule = setRightImage(R.drawable.ic_rule);
        img_rule.setOnClickListener(this);
        mTopbar = findViewById(R.id.topbar);
        mTx_per = (TextView) findViewById(R.id.tx_per);
        mTx_days = (TextView) findViewById(R.id.tx_days);
        mLayout_tips = findViewById(R.id.layout_tips);
        // The cost tip is shown only when creating and only until the user closes it, since
        // img_close_tips stores the flag; getCost() is requested only in that case.
        boolean hideTip = PreferencesUtil.getBoolean(this, "hide_post_product_tip", false);
        if (TextUtils.isEmpty(mProductId) && !hideTip) {
            getCost();
            mLayout_tips.setVisibility(View.VISIBLE);
        } else {
            mLayout_tips.setVisibility(View.GONE);
        }
        findViewById(R.id.img_close_tips).setOnClickListener(this);

        mLayout_add = (LinearLayout) findViewById(R.id.layout_add);
        mLayout_add.setOnClickListener(this);
        mLayout_video = (RelativeLayout) findViewById(R.id.layout_video);
        mImg_video = (ImageView) findViewById(R.id.img_video);
        mText_duration = (TextView) findViewById(R.id.text_duration);
        ImageView img_video_delete = (ImageView) findViewById(R.id.img_video_delete);
        img_video_delete.setOnClickListener(this);

        mEdit_desc = (EditText) findViewById(R.id.edit_desc);
        mGrid_photo = (NoScrollGridView) findViewById(R.id.grid_photo);
        setAdapter();
        mEdit_price = (EditText) findViewById(R.id.edit_price);
        RelativeLayout layout_category = (RelativeLayout) findViewById(R.id.layout_category);
        layout_category.setOnClickListener(this);
        mTx_category = (TextView) findViewById(R.id.tx_category);
        mEdit_sn = (EditText) findViewById(R.id.edit_sn);
        mEdit_long = (EditText) findViewById(R.id.edit_long);
        mEdit_width = (EditText) findViewById(R.id.edit_width);
        mEdit_height = (EditText) findViewById(R.id.edit_height);
        mEdit_notes = (EditText) findViewById(R.id.edit_notes);
        mBtn_post = (Button) findViewById(R.id.btn_post);
        mBtn_post.setOnClickListener(this);
        findViewById(R.id.tx_how).setOnClickListener(this);
        mTx_my_point = (TextView) findViewById(R.id.tx_my_point);
    }

    /*************************************** 获取宝贝成本 *************************************************/

    private void getCost() {
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean appConfig) {
                AppConfigBean.ProductCostBean productCost = appConfig.getProduct_cost();
                mTx_per.setText(productCost.getPer() + "个豆豆");
                mTx_days.setText("您发布的宝贝可以在商城展示" + productCost.getDays() + "天");
            }

            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /*************************************** 获取用户豆豆余额 *************************************************/

    private void getPoint() {
        HttpUtil.get("account/my_balance/", null, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                // The balance field of the response is shown as-is, with no number formatting.
                mTx_my_point.setText(JSONObject.parseObject(json).getString("balance"));
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /************************************** 修改产品时获取产品详情 ********************************************/

    private void getProductDetail() {
        if (!TextUtils.isEmpty(mProductId)) {
            HttpParams params = new HttpParams();
            params.put("id", mProductId);
            HttpUtil.get("product/detail4edit/", params, new BaseCallback() {
                @Override
                public void onSuccess(String json) {
                    ProductDetailBean product = JSONObject.parseObject(json, ProductDetailBean.class);
                    setData(product);
                }

                @Override
                public void onError(String errMsg) {
                    showMsg(errMsg);
                }
            });
        }
    }

    /**
     * Overwrites the form with server values, switches the title and button text to edit wording,
     * and rebuilds mImageList from the product's big images.
     */
    private void setData(ProductDetailBean product) {
        setTitle("编辑产品");
        videoPath = product.getVideo();
        if (!TextUtils.isEmpty(videoPath)) {
            mLayout_add.setVisibility(View.GONE);
            mLayout_video.setVisibility(View.VISIBLE);
            // The server detail carries no duration, so the duration label is hidden and only the
            // cover image is shown.
            mText_duration.setVisibility(View.INVISIBLE);
            Glide.with(this).load(product.getCover()).into(mImg_video);
        }
        mEdit_desc.setText(product.getDesc());
        mImageList.clear();
        List<String> big_images = product.getBig_images();
        for (String image : big_images) {
            mImageList.add(image);
        }
        // The add cell is appended only when there is room: with 9 server images the grid shows
        // just the photos.
        if (mImageList.size() < MAX_PHOTO) {
            mImageList.add("");
        }
        mGridAdapter.replaceAll(mImageList);
        mEdit_price.setText(product.getPrice());
        ProductDetailBean.CategoryBean category = product.getCategory();
        if (category != null) {
            mCategoryID = category.getId();
            mTx_category.setText(category.getName());
        }
        String size = product.getSize();
        if (!TextUtils.isEmpty(size)) {
            TextView[] txt = {mEdit_long, mEdit_width, mEdit_height};
            // Size is stored as dimensions joined by a literal asterisk (escaped because split
            // takes a regex), so "30*20*10" fills length, width and height in that order.
            String[] split = size.split("\\*");
            for (int i = 0; i < split.length; i++) {
                txt[i].setText(split[i]);
            }
        }
        mEdit_sn.setText(product.getSn());
        mEdit_notes.setText(product.getNote());
        mBtn_post.setText("完成");
    }

    /*************************************** 初始化分类样式 *************************************************/

    private void getFilters() {
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean appConfig) {
                initFilters(appConfig);
            }

            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * 初始化分类样式
     */
    private void initFilters(AppConfigBean appConfig) {
        // The popup exists only after the app config has loaded; until then a tap on the category
        // row does nothing.
        mCategoryPop = new CategorySelectorPop(this, new CategorySelectorPop.OnFilterListener() {
            @Override
            public void confirm(String name, String id) {
                mTx_category.setText(name);
                mCategoryID = id;
            }
        });
        mCategoryPop.setAdapter(appConfig.getProduct_tags());
    }

    /*************************************** 选择图片 *************************************************/

    private void selectPhotos() {
        showStatusPop(this, 0);
        mGallery.selectPhotos(mImageList, MAX_PHOTO, new GalleryUtil.OnResultCallback() {
            @Override
            public void onSuccess(List<String> list) {
                hideStatusPop();
                // Drops the add cell before appending so new paths follow the existing photos. For
                // example, ["a", ""] plus b, c gives ["a", "b", "c", ""].
                mImageList.remove("");
                mImageList.addAll(list);
                int size = mImageList.size();
                // Re-adds the add cell when the list is empty or the last entry is a photo and the
                // count is still under MAX_PHOTO; at exactly 9 photos no cell is added.
                if (size == 0 || (size < MAX_PHOTO && !TextUtils.isEmpty(mImageList.get(size - 1)))) {
                    mImageList.add("");
                }
                mGridAdapter.replaceAll(mImageList);
            }

            @Override
            public void onFailure(String errorMsg) {
                hideStatusPop();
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
                // Only an empty string in the last position is treated as the add cell, which
                // matches how every code path places the placeholder.
                if (helper.getPosition() == getCount() - 1 && TextUtils.isEmpty(item)) {
                    helper.setImageResource(R.id.photo, R.drawable.ic_null);
                    helper.setOnClickListener(R.id.photo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideInputMethod(mEdit_desc);
                            selectPhotos();
                        }
                    });
                    helper.setVisible(R.id.del, false);
                } else {
                    helper.setVisible(R.id.del, true);
                    helper.setOnClickListener(R.id.photo, null);
                    helper.setOnClickListener(R.id.del, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by the clicked row's position. If the list was full with no
                            // add cell, the last entry is now a photo, so a placeholder is
                            // appended: 9 photos minus one gives 8 photos plus "".
                            mImageList.remove(helper.getPosition());
                            int size = mImageList.size();
                            if (size == 0 || !TextUtils.isEmpty(mImageList.get(size - 1))) {
                                mImageList.add("");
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
                // Cell height is a quarter of the screen width after a scaled 20-unit margin. For
                // example, a width of 1080 with a rate of 1.5 gives a margin of 30 and a height of
                // (1080 - 30) / 4 = 262.
                int marginLeft = (int) (20 * PhoneUtil.getScreenRate(AddOrEditProductActivity.this));
                helper.getView().getLayoutParams().height = (PhoneUtil.getPhoneWidth(AddOrEditProductActivity.this) - marginLeft) / 4;
                helper.getView().requestLayout();
            }
        };
        mGrid_photo.setAdapter(mGridAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close_tips:
                mLayout_tips.setVisibility(View.GONE);
                PreferencesUtil.putBoolean(this, "hide_post_product_tip", true);
                break;
            case R.id.layout_add:
                // Request code 11 is matched in onActivityResult to receive the chosen video.
                startActivityForResult(new Intent(this, VideoSelectActivity.class), 11);
                break;
            case R.id.img_video_delete:
                // An empty videoPath makes uploadPhotos() go straight to post() without
                // uploadVideo().
                videoPath = "";
                mLayout_add.setVisibility(View.VISIBLE);
                mLayout_video.setVisibility(View.GONE);
                break;

            case R.id.layout_category:
                // Null until getFilters() has succeeded.
                if (mCategoryPop != null) {
                    hideInputMethod(mEdit_desc);
                    mCategoryPop.showPopAtLocation(mTopbar);
                }
                break;

            case R.id.btn_post:
                // Prevents a second upload and post chain from starting while one is running.
                if (!mIsUploading) {
                    check();
                } else {
                    showMsg("正在上传，请稍等...");
                }
                break;

            case R.id.tx_how:
                startH5ByName("zuandou");
                break;

            case R.id.img_right:
                startH5ByName("product_rule");
                break;

            default:
                break;
        }
    }

    /*************************************** 发布/编辑 *************************************************/

    private void check() {
        String desc = mEdit_desc.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            showMsg("请填写产品描述");
        } else if (mImageList.size() == 0 || TextUtils.isEmpty(mImageList.get(0))) {
            // the empty add-button placeholder is always last, so an empty first entry means no photos
            showMsg("请上传至少一张图片");
        } else if (TextUtils.isEmpty(mCategoryID)) {
            showMsg("请选择类别");
        } else {
            showStatusPop(this, 0);
            mIsUploading = true;

            // mParams is kept for the whole activity, so values from a failed attempt stay in it
            // and are overwritten on retry. Only "images" is cleared after a failed upload or
            // post.
            mParams.put("desc", desc);
            String price = mEdit_price.getText().toString();
            // An empty price is sent as "0", so price is always present in the request.
            mParams.put("price", TextUtils.isEmpty(price) ? "0" : price);
            mParams.put("category", mCategoryID);
            String sn = mEdit_sn.getText().toString();
            // sn, size and note are put only when non-empty.
            if (!TextUtils.isEmpty(sn)) {
                mParams.put("sn", sn);
            }
            String size = getSize();
            if (!TextUtils.isEmpty(size)) {
                mParams.put("size", size);
            }
            String notes = mEdit_notes.getText().toString();
            if (!TextUtils.isEmpty(notes)) {
                mParams.put("note", notes);
            }
            uploadPhotos();
        }

    }

    /**
     * Joins the non-empty dimension fields with "*" and removes the trailing separator. Long 30
     * and height 10 with width blank give "30*10"; all three blank give "".
     */
    private String getSize() {
        String sizeLong = mEdit_long.getText().toString();
        String sizeWidth = mEdit_width.getText().toString();
        String sizeHeight = mEdit_height.getText().toString();
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(sizeLong)) {
            builder.append(sizeLong).append("*");
        }
        if (!TextUtils.isEmpty(sizeWidth)) {
            builder.append(sizeWidth).append("*");
        }
        if (!TextUtils.isEmpty(sizeHeight)) {
            builder.append(sizeHeight).append("*");
        }
        String size = builder.toString();
        if (!TextUtils.isEmpty(size)) {
            size = size.substring(0, size.length() - 1);
        }
        return size;
    }

    /*************************************** 上传照片 *************************************************/

    private void uploadPhotos() {
        // Works on a copy so mImageList and the grid are untouched. The add cell is dropped, http
        // URLs are put into "images" directly, and only local paths remain for upload.
        ArrayList<String> temp = new ArrayList<>();
        temp.addAll(mImageList);
        Iterator<String> iterator = temp.iterator();
        while (iterator.hasNext()) {
            String img = iterator.next();
            if (TextUtils.isEmpty(img)) {
                iterator.remove();
                continue;
            }
            if (img.startsWith("http")) {
                mParams.putMulti("images", img);
                iterator.remove();
            }
        }
        // With no local files left, the chain moves straight on to the video step or to post().
        if (temp.size() == 0) {
            if (!TextUtils.isEmpty(videoPath)) {
                uploadVideo();
            } else {
                post();
            }
        } else {
            mQiNiuUtil.uploadImages(temp, "product/add/", new QiNiuUtil.UploadFileListener() {
                @Override
                public void onUploadComplete(SparseArray<String> result) {
                    // Uploaded keys are read from the SparseArray by key 0 to size-1 and appended
                    // after the remote URLs already in "images", so existing images come before
                    // new ones in the request.
                    for (int i = 0; i < result.size(); i++) {
                        mParams.putMulti("images", result.get(i));
                    }
                    if (!TextUtils.isEmpty(videoPath)) {
                        uploadVideo();
                    } else {
                        post();
                    }
                }

                @Override
                public void onUploadFail(String errMsg) {
                    mIsUploading = false;
                    hideStatusPop();
                    showMsg(errMsg);
                    // "images" is cleared because a retry puts every image into it again; keeping
                    // it would duplicate the entries.
                    mParams.remove("images");
                }
            });
        }
    }

    /*************************************** 上传视频 *************************************************/

    private void uploadVideo() {
        // An existing video from the server is not uploaded again; the part of the URL from
        // "product" onward is sent as the key, so a path of product/v1.mp4 is sent as
        // "product/v1.mp4".
        if (videoPath.startsWith("http")) {
            mParams.put("video", videoPath.substring(videoPath.indexOf("product")));
            post();
        } else {
            mQiNiuUtil.uploadVideo(videoPath, "product/add/", new QiNiuUtil.UploadVideoListener() {
                @Override
                public void onUploadComplete(String key) {
                    // The key returned by the upload is sent in the "video" field.
                    mParams.put("video", key);
                    post();
                }

                @Override
                public void onUploadFail(String errMsg) {
                    mIsUploading = false;
                    hideStatusPop();
                    showMsg(errMsg);
                    // Images were already put into mParams before the video step, so they are
                    // cleared here as on the other failure paths.
                    mParams.remove("images");
                }
            });
        }
    }

    /*************************************** 提交数据 *************************************************/

    private void post() {
        String url;
        // Create mode posts to product/add/. Edit mode posts to product/edit/ and adds the product
        // id.
        if (TextUtils.isEmpty(mProductId)) {
            url = "product/add/";
        } else {
            url = "product/edit/";
            mParams.put("id", mProductId);
        }
        HttpUtil.post(url, mParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                // Shows the server's message field, then closes the screen. mIsUploading is not
                // reset because the activity is finishing.
                showMsg(JSONObject.parseObject(json).getString("message"));
                hideStatusPop();
                finish();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
                mIsUploading = false;
                hideStatusPop();
                mParams.remove("images");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    // VideoSelectActivity returns the local file path and a display duration as
                    // string extras.
                    refreshVideo(data.getStringExtra("path"), data.getStringExtra("duration"));
                }
                break;
        }
    }

    /**
     * 刷新视频
     */
    private void refreshVideo(String path, String duration) {
        // Replaces any earlier video, including a server one, so the next submit uploads this
        // local file.
        videoPath = path;
        mText_duration.setText(duration);
        mLayout_add.setVisibility(View.GONE);
        mLayout_video.setVisibility(View.VISIBLE);
        Glide.with(this).load(videoPath).into(mImg_video);
    }

    @Override
    protected void onDestroy() {
        // The temp directory is deleted only when both storage permissions are held. The gallery
        // helper is released in either case.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            FileUtil.deleteFile(FileUtil.TEMP);
        }
        mGallery.release();
        super.onDestroy();
    }
}
