/*
 * Collects a shop application made of a contact name, a wxno value, a description, the bound
 * mobile number and photos in seven slots: three img_id slots, three shop slots and one
 * certificate slot. Paths of picked photos build up in mImgPaths. On commit, check validates the
 * form and fills mParams, uploads any photos through QiNiuUtil, and then post sends everything to
 * "account/apply_shop/". The mobile number comes from AppConfigUtil's user info and is reloaded
 * after ModifyMobileActivity returns for request code 11, and pressing back asks for confirmation
 * before leaving.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.utils.GalleryUtil;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.app.bean.UserInfoBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.pop.DialogPop;
import com.garvinor.utils.QiNiuUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交店铺申请资料
 */
public class PostShopInfoActivity extends BaseAutoActivity implements View.OnClickListener{
    private EditText mEd_name;
    private EditText mEd_wx;
    private EditText mEd_desc;
    private TextView mTx_mobile;
    private TextView mTx_bind_mobile;
    private ImageView mImg_id1;
    private ImageView mImg_id_del1;
    private ImageView mImg_id_del2;
    private ImageView mImg_id_del3;
    private ImageView mImg_id2;
    private ImageView mImg_id3;
    private ImageView mImg_shop1;
    private ImageView mImg_shop_del1;
    private ImageView mImg_shop2;
    private ImageView mImg_shop_del2;
    private ImageView mImg_shop3;
    private ImageView mImg_shop_del3;
    private ImageView mImg_certificate1;
    private ImageView mImg_certificate_del1;
    private DialogPop mDialogPop;
    private QiNiuUtil mQiNiuUtil;
    private GalleryUtil mGallery;
    /**
     * Request parameters that check builds and post reads; check creates a new instance for each
     * commit attempt, so values from a failed attempt are not carried into the next one.
     */
    private HttpParams mParams;
    /**
     * Local paths of the photos now shown in the slots, kept in the order they were picked rather
     * than in slot order; this is the list that gets uploaded on commit.
     */
    private ArrayList<String> mImgPaths;
    @Override
    protected int setContentViewID() {
        return R.layout.activity_post_shop_info;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {

        mQiNiuUtil = new QiNiuUtil();
        mGallery = new GalleryUtil();
        mImgPaths = new ArrayList<>();
        initView();
        // The mobile number arrives later through a callback; until then mTx_mobile keeps its
        // layout text, and check rejects an empty value.
        setData();
    }

    private void initView(){
        setBack();
        setTitle("提交资料");
        // onClick recognises this view by R.id.img_right and opens the "shop_apply" page.
        ImageView img_rule = setRightImage(R.drawable.ic_rule);
        img_rule.setOnClickListener(this);

        mEd_name = (EditText) findViewById(R.id.ed_name);
        mEd_wx = (EditText) findViewById(R.id.ed_wx);
        mEd_desc = (EditText) findViewById(R.id.ed_desc);

        mTx_mobile = (TextView) findViewById(R.id.tx_mobile);
        mTx_bind_mobile = (TextView) findViewById(R.id.tx_bind_mobile);
        mTx_bind_mobile.setOnClickListener(this);

        mImg_id1 = (ImageView) findViewById(R.id.img_id1);
        mImg_id1.setOnClickListener(this);
        mImg_id_del1 = (ImageView) findViewById(R.id.img_id_del1);
        mImg_id2 = (ImageView) findViewById(R.id.img_id2);
        mImg_id2.setOnClickListener(this);
        mImg_id_del2 = (ImageView) findViewById(R.id.img_id_del2);
        mImg_id3 = (ImageView) findViewById(R.id.img_id3);
        mImg_id3.setOnClickListener(this);
        mImg_id_del3 = (ImageView) findViewById(R.id.img_id_del3);

        mImg_shop1 = (ImageView) findViewById(R.id.img_shop1);
        mImg_shop1.setOnClickListener(this);
        mImg_shop_del1 = (ImageView) findViewById(R.id.img_shop_del1);
        mImg_shop2 = (ImageView) findViewById(R.id.img_shop2);
        mImg_shop2.setOnClickListener(this);
        mImg_shop_del2 = (ImageView) findViewById(R.id.img_shop_del2);
        mImg_shop3 = (ImageView) findViewById(R.id.img_shop3);
        mImg_shop3.setOnClickListener(this);
        mImg_shop_del3 = (ImageView) findViewById(R.id.img_shop_del3);

        mImg_certificate1 = (ImageView) findViewById(R.id.img_certificate1);
        mImg_certificate1.setOnClickListener(this);
        mImg_certificate_del1 = (ImageView) findViewById(R.id.img_certificate_del1);

        Button btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);

        // Shown from onBackPressed; confirming finishes the activity, and cancelling leaves the
        // form as it is.
        mDialogPop = new DialogPop(this);
        mDialogPop.setTip("确定取消提交资料？");
        mDialogPop.setListener(new DialogPop.OnDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * A non-empty mobile fills the text and hides the bind link, while an empty one changes
     * neither, so submission stays blocked until a number is bound; onActivityResult calls this
     * again after binding.
     */
    private void setData() {
        AppConfigUtil.getUserInfo(new AppConfigUtil.UserInfoCallback() {
            @Override
            public void onSuccess(UserInfoBean userInfo) {
                String mobile = userInfo.getMobile();
                if(!TextUtils.isEmpty(mobile)){
                    mTx_mobile.setText(mobile);
                    mTx_bind_mobile.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.img_id1){
            selectePhoto(mImg_id1, mImg_id_del1);
        }else if(id == R.id.img_id2){
            selectePhoto(mImg_id2, mImg_id_del2);
        } else if(id == R.id.img_id3){
            selectePhoto(mImg_id3, mImg_id_del3);
        } else if(id == R.id.img_shop1){
            selectePhoto(mImg_shop1, mImg_shop_del1);
        } else if(id == R.id.img_shop2){
            selectePhoto(mImg_shop2, mImg_shop_del2);
        } else if(id == R.id.img_shop3){
            selectePhoto(mImg_shop3, mImg_shop_del3);
        }else if(id == R.id.img_certificate1){
            selectePhoto(mImg_certificate1, mImg_certificate_del1);
        }else if(id == R.id.btn_commit){
            check();
        }else if(id == R.id.img_right){
            startH5ByName("shop_apply");
        }else if(id == R.id.tx_bind_mobile){
            // Request code 11 is the value onActivityResult checks before reloading the mobile
            // number.
            startActivityForResult(new Intent(this, ModifyMobileActivity.class), 11);
        }
    }

    /**
     * Picks one photo into the given slot and arms its delete button. Picking again on a slot that
     * already holds a photo deletes that one first, so only the photo shown is uploaded.
     */
    private void selectePhoto(final ImageView img, final ImageView img_del){
        mGallery.selectSinglePhoto(new GalleryUtil.OnResultCallback() {
            @Override
            public void onSuccess(List<String> list) {
                // Only the first returned path is used, since a single photo was requested.
                final String path = list.get(0);
                if(img_del.getVisibility() == View.VISIBLE){
                    // performClick runs the listener installed for the earlier photo, which still
                    // holds that photo's path, so the old path leaves mImgPaths before the new one
                    // is added.
                    img_del.performClick();
                }
                mImgPaths.add(path);
                Glide.with(PostShopInfoActivity.this).load(path).into(img);
                img_del.setVisibility(View.VISIBLE);
                // Each pick replaces the listener so that it captures this pick's path;
                // ArrayList.remove(Object) drops only the first equal entry, so if the same file
                // is in two slots, deleting one keeps a copy for the other.
                img_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img.setImageResource(R.drawable.ic_null);
                        img_del.setVisibility(View.GONE);
                        mImgPaths.remove(path);
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                showMsg(errorMsg);
            }
        });
    }

    /**
     * Checks run in order, name first and then bound mobile, and only the first failure is shown;
     * the wxno and description fields may be empty.
     */
    private void check() {
        final String name = mEd_name.getText().toString();
        if(TextUtils.isEmpty(name)){
            showMsg("请填写姓名");
        }else if(TextUtils.isEmpty(mTx_mobile.getText())){
            showMsg("请先绑定手机号码");
        }else{
            mParams = new HttpParams();
            mParams.put("contact", name);
            mParams.put("wxno", mEd_wx.getText().toString());
            mParams.put("desc", mEd_desc.getText().toString());
            // With no photos the request goes out directly without the status pop; otherwise the
            // pop stays up until the upload fails or post finishes.
            if(mImgPaths.size() > 0){
                showStatusPop(this, 0);
                mQiNiuUtil.uploadImages(mImgPaths, "account/apply_shop/", new QiNiuUtil.UploadFileListener() {
                    @Override
                    public void onUploadComplete(SparseArray<String> result) {
                        // Results are read by key from 0 to size()-1 and each one is appended
                        // under the repeated "images" parameter; for example, three uploads give
                        // three "images" values.
                        for (int i = 0; i < result.size(); i++) {
                            mParams.putMulti("images", result.get(i));
                        }
                        // post runs only after the upload callback, so the image results are
                        // already in mParams.
                        post();
                    }

                    @Override
                    public void onUploadFail(String errMsg) {
                        hideStatusPop();
                        showMsg(errMsg);
                    }
                });
            }else{
                post();
            }
        }
    }

    private void post(){
        // On error the form and mImgPaths stay as they are, so the next commit uploads the same
        // photos again; on success the server's "message" field is shown and the screen closes.
        HttpUtil.post("account/apply_shop/", mParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                hideStatusPop();
                showMsg(JSONObject.parseObject(json).getString("message"));
                finish();
            }
            @Override
            public void onError(String errMsg) {
                hideStatusPop();
                showMsg(errMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The number is reloaded only when binding reports RESULT_OK for this request.
        if(requestCode == 11 && resultCode == RESULT_OK){
            setData();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced, so back alone never closes the screen; it closes
        // only through the dialog's confirm or after a successful post.
        mDialogPop.showAtLocation(mEd_name);
    }


}
