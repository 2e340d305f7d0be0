/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, birthday, mobile number
 * and the WEIXIN, QQ and SINA account bindings. onCreating wires each row's clicks and pop-up
 * dialogs, then loads the profile from AppConfigUtil and fills the views through setData. Gender,
 * birthday, nickname and avatar edits go through modifyInfo, and bindings go through bindSns; both
 * store the returned bean with AppConfigUtil.setUserInfo before redrawing. Mobile changes and
 * unbinding re-fetch through refreshData instead. mPlatform is shared state: onClick sets it
 * before bind runs or the unbind dialog opens, and unbindSns reads it later when that dialog is
 * confirmed.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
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
import com.garvinor.ui.pop.BottomDialogPop;
import com.garvinor.ui.pop.DatePop;
import com.garvinor.ui.pop.DialogPop;
import com.garvinor.utils.QiNiuUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseAutoActivity implements View.OnClickListener{

    /**
     * Picks the photo for a new avatar. It is released in onDestroy.
     */
    private GalleryUtil mGallery;

    /**
     * Holds the bean last drawn by setData. onClick reads its weixin, qq and weibo fields to
     * choose between binding and unbinding, so it stays null until a load succeeds.
     */
    private UserInfoBean mUserInfo;//用户信息
    private QiNiuUtil mQiNiuUtil;//七牛
    private DatePop mDatePop;//日期对话框
    private BottomDialogPop mSexDialog;//性别对话框
    private View mTopbar;//标题栏
    private ImageView mImg_avatar;//头像
    private TextView mTx_name;//昵称
    private ImageView mImg_sex;//性别
    private TextView mTx_birthday;//生日
    private TextView mTx_wx;//微信
    private TextView mTx_qq;//qq
    private TextView mTx_weibo;//微博
    private TextView mTx_mobile;//手机
    private DialogPop mDialogUnbind;//解绑对话框
    /**
     * Set by onClick for the QQ, SINA and WEIXIN rows. bind passes it to UMShareAPI and unbindSns
     * maps it to sns_type, so it keeps whichever of those rows was tapped last.
     */
    private SHARE_MEDIA mPlatform;//绑定对象

    @Override
    protected int setContentViewID() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        // initView must run first so the views and dialogs exist before the getData callback calls
        // setData.
        initView();
        getData();
    }

    private void initView() {
        mQiNiuUtil = new QiNiuUtil();
        mGallery = new GalleryUtil();
        setBack();
        setTitle("账户信息");
        mTopbar = findViewById(R.id.topbar);
        // Every row forwards to onClick, which switches on the view id.
        findViewById(R.id.ly_avatar).setOnClickListener(this);
        findViewById(R.id.ly_name).setOnClickListener(this);
        findViewById(R.id.ly_sex).setOnClickListener(this);
        findViewById(R.id.ly_birthday).setOnClickListener(this);
        findViewById(R.id.ly_wx).setOnClickListener(this);
        findViewById(R.id.ly_qq).setOnClickListener(this);
        findViewById(R.id.ly_weibo).setOnClickListener(this);
        findViewById(R.id.ly_mobile).setOnClickListener(this);
        //性别选择对话框
        mSexDialog = new BottomDialogPop(this);
        mSexDialog.setTip("性别仅能选择一次");
        mSexDialog.setChoice1("男");
        mSexDialog.setChoice2("女");
        mSexDialog.setListener(new BottomDialogPop.OnDialogListener() {
            @Override
            public void onChoice1Click() {
                HttpParams params = new HttpParams();
                // The codes 1 and 2 match what setData reads back as "1" (male icon) and "2"
                // (female icon).
                params.put("gender", 1);
                modifyInfo(params);
            }

            @Override
            public void onChoice2Click() {
                HttpParams params = new HttpParams();
                params.put("gender", 2);
                modifyInfo(params);
            }
        });
        //日期选择对话框
        mDatePop = new DatePop(this);
        mDatePop.setListener(new DatePop.OnDateSelectedListener() {
            @Override
            public void onSelected(int year, int month, int day) {
                HttpParams params = new HttpParams();
                // The parts are joined without zero padding, so year 1990, month 5, day 3 is sent
                // as "1990-5-3". The month is sent exactly as DatePop delivers it.
                params.put("birthday", year+"-"+month+"-"+day);
                modifyInfo(params);
            }
        });
        //解绑对话框
        mDialogUnbind = new DialogPop(this);
        mDialogUnbind.setListener(new DialogPop.OnDialogListener() {
            @Override
            public void onConfirm() {
                // unbindSns acts on mPlatform, which the onClick that opened this dialog has
                // already set.
                unbindSns();
            }

            @Override
            public void onCancel() {
            }
        });

        mImg_avatar = (ImageView) findViewById(R.id.img_avatar);
        mTx_name = (TextView) findViewById(R.id.tx_name);
        mImg_sex = (ImageView) findViewById(R.id.img_sex);
        mTx_birthday = (TextView) findViewById(R.id.tx_birthday);
        mTx_wx = (TextView) findViewById(R.id.tx_wx);
        mTx_qq = (TextView) findViewById(R.id.tx_qq);
        mTx_weibo = (TextView) findViewById(R.id.tx_weibo);
        mTx_mobile = (TextView) findViewById(R.id.tx_mobile);
    }

    /**
     * Delegates to AppConfigUtil.getUserInfo. A failure only shows the message and leaves the
     * views and mUserInfo unchanged.
     */
    private void getData() {
        //获取个人信息
        AppConfigUtil.getUserInfo(new AppConfigUtil.UserInfoCallback() {
            @Override
            public void onSuccess(UserInfoBean userInfo) {
                setData(userInfo);
            }

            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    private void setData(UserInfoBean userInfo) {
        // The bean is kept so that later taps in onClick can test which accounts are bound.
        mUserInfo = userInfo;
        //头像
        Glide.with(this).load(mUserInfo.getAvatar()).into(mImg_avatar);
        //昵称
        mTx_name.setText(mUserInfo.getName());
        //性别
        String gender = mUserInfo.getGender();
        // Only "1" and "2" change the icon. Any other value, including null, leaves the image as
        // it was. Calling equals on the constant avoids a null dereference.
        if ("1".equals(gender)) {
            mImg_sex.setImageResource(R.drawable.ic_info_male);
        } else if ("2".equals(gender)) {
            mImg_sex.setImageResource(R.drawable.ic_info_female);
        }
        //生日
        String birthday = mUserInfo.getBirthday();
        // A null or empty birthday shows the prompt text instead of a date.
        mTx_birthday.setText(TextUtils.isEmpty(birthday)?"选择生日":birthday);
        //微信
        mTx_wx.setText(TextUtils.isEmpty(mUserInfo.getWeixin())?"未绑定":mUserInfo.getWeixin());
        // Each social row shows its stored value, or "未绑定" when it is null or empty. onClick uses
        // the same empty test to decide between bind and unbind.
        mTx_qq.setText(TextUtils.isEmpty(mUserInfo.getQq())?"未绑定":mUserInfo.getQq());
        mTx_weibo.setText(TextUtils.isEmpty(mUserInfo.getWeibo())?"未绑定":mUserInfo.getWeibo());
        //手机
        mTx_mobile.setText(mUserInfo.getMobile());
    }

    /**
     * 请求修改个人信息的接口
     */
    private void modifyInfo(HttpParams params) {
        // Shared by the gender, birthday, nickname and avatar edits, each of which sends a single
        // field. The reply is parsed as a full UserInfoBean and stored with
        // AppConfigUtil.setUserInfo before setData redraws, so later readers of the stored profile
        // see the change.
        HttpUtil.post("account/update_profile/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                showMsg("操作成功");
                UserInfoBean userInfoBean = JSONObject.parseObject(json, UserInfoBean.class);
                AppConfigUtil.setUserInfo(userInfoBean);
                setData(userInfoBean);
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * 重新再服务器获取最新个人信息
     */
    private void refreshData() {
        // Used after flows whose reply carries no profile bean (mobile change and unbind).
        // AppConfigUtil.refreshUserInfo is called rather than getUserInfo, and success redraws
        // through setData.
        AppConfigUtil.refreshUserInfo(new AppConfigUtil.UserInfoCallback() {
            @Override
            public void onSuccess(UserInfoBean userInfo) {
                setData(userInfo);
            }

            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * 选择单张照片
     */
    private void selectSinglePhoto() {
        mGallery.selectSinglePhoto(new GalleryUtil.OnResultCallback() {
            @Override
            public void onSuccess(List<String> list) {
                // Only the first path is uploaded. get(0) needs the list to be non-empty.
                uploadAvatar(list.get(0));
            }

            @Override
            public void onFailure(String errorMsg) {
                showMsg(errorMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 11 and 12 match the startActivityForResult calls in onClick. Code 11 needs
        // only non-null data, not RESULT_OK, and the returned name is sent as given.
        if (requestCode == 11 && data != null) {
            //修改昵称结果
            HttpParams params = new HttpParams();
            params.put("name", data.getStringExtra("new_name"));
            modifyInfo(params);
        } else if (requestCode == 12 && resultCode == RESULT_OK){
            //修改手机号成功
            refreshData();
        } else {
            //第三方授权
            UMShareAPI umShareAPI = UMShareAPI.get(this);
            // Every other result goes here, including code 12 without RESULT_OK, so that an
            // authorization started by bind can finish.
            umShareAPI.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(String photoPath) {
        // A one-element list is passed, so the URL is read back at key 0, the only entry.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photoPath);
        mQiNiuUtil.uploadImages(paths, "account/update_profile/", new QiNiuUtil.UploadFileListener() {
            @Override
            public void onUploadComplete(SparseArray<String> fileUrlArray) {
                HttpParams params = new HttpParams();
                params.put("avatar", fileUrlArray.get(0));
                modifyInfo(params);
            }

            @Override
            public void onUploadFail(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case matches one row registered in initView. Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.ly_avatar:
                selectSinglePhoto();
                break;
            case R.id.ly_birthday:
                mDatePop.showAtLocation(mTopbar);
                break;
            case R.id.ly_mobile:
                // On RESULT_OK, code 12 makes onActivityResult call refreshData.
                startActivityForResult(new Intent(this, ModifyMobileActivity.class), 12);
                break;
            case R.id.ly_name:
                // The currently displayed name goes out as old_name, and code 11 brings the result
                // back to modifyInfo.
                startActivityForResult(new Intent(this, ModifyNameActivity.class)
                        .putExtra("old_name", mTx_name.getText().toString()), 11);
                break;
            case R.id.ly_qq:
                mPlatform = SHARE_MEDIA.QQ;
                // An empty QQ value means not bound, which mirrors what setData displays. Because
                // mPlatform is set first, a later confirm unbinds this platform.
                if (TextUtils.isEmpty(mUserInfo.getQq())) {//绑定qq
                    bind();
                } else {// 弹出解绑对话框
                    mDialogUnbind.setTip("确定要解绑QQ吗？");
                    mDialogUnbind.showAtLocation(mTopbar);
                }
                break;
            case R.id.ly_sex:
                mSexDialog.showAtLocation(mTopbar);
                break;
            case R.id.ly_weibo:
                mPlatform = SHARE_MEDIA.SINA;
                if (TextUtils.isEmpty(mUserInfo.getWeibo())) {//绑定微博
                    bind();
                } else {// 弹出解绑对话框
                    mDialogUnbind.setTip("确定要解绑微博吗？");
                    mDialogUnbind.showAtLocation(mTopbar);
                }
                break;
            case R.id.ly_wx:
                mPlatform = SHARE_MEDIA.WEIXIN;
                if (TextUtils.isEmpty(mUserInfo.getWeixin())) {//绑定微信
                    bind();
                } else {// 弹出解绑对话框
                    mDialogUnbind.setTip("确定要解绑微信吗？");
                    mDialogUnbind.showAtLocation(mTopbar);
                }
                break;
        }
    }

    /**
     * 绑定微信/QQ/微博
     */
    private void bind() {
        // getPlatformInfo runs the third-party authorization. On completion, the returned user
        // fields are forwarded to the server by bindSns.
        UMShareAPI.get(this).getPlatformInfo(this, mPlatform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {}
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                HttpParams params = new HttpParams();
                // Platform codes sent to the server: WEIXIN=1, QQ=2, SINA=3. Any other platform
                // stays 0. unbindSns() uses the same mapping, so change both together.
                int sns_type = 0;
                if (platform == SHARE_MEDIA.WEIXIN) {
                    sns_type = 1;
                } else if (platform == SHARE_MEDIA.QQ) {
                    sns_type = 2;
                } else if (platform == SHARE_MEDIA.SINA) {
                    sns_type = 3;
                }
                params.put("sns_type", sns_type);
                // Each value comes from the platform's data map. A key the platform does not
                // supply puts null into params.
                params.put("uid", data.get("uid"));
                params.put("openid", data.get("openid"));
                params.put("unionid", data.get("unionid"));
                params.put("name", data.get("name"));
                params.put("gender", data.get("gender"));
                params.put("iconurl", data.get("iconurl"));
                //请求绑定第三方账号接口
                bindSns(params);
            }
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                showMsg("授权失败");
            }
            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                showMsg("授权取消");
            }
        });
    }

    /**
     * 绑定第三方账号的接口
     */
    private void bindSns(HttpParams params) {
        // Behaves like modifyInfo but shows no success message. The returned bean is stored and
        // then drawn.
        HttpUtil.post("account/bind_sns/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                UserInfoBean userInfoBean = JSONObject.parseObject(json, UserInfoBean.class);
                AppConfigUtil.setUserInfo(userInfoBean);
                setData(userInfoBean);
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * 解绑第三方账号
     */
    private void unbindSns() {
        HttpParams params = new HttpParams();
        // Uses the same mapping as bind. For example, after a tap on the QQ row, mPlatform is QQ
        // and 2 is sent. A null mPlatform leaves 0.
        int sns_type = 0;
        if (mPlatform == SHARE_MEDIA.WEIXIN) {
            sns_type = 1;
        } else if (mPlatform == SHARE_MEDIA.QQ) {
            sns_type = 2;
        } else if (mPlatform == SHARE_MEDIA.SINA) {
            sns_type = 3;
        }
        params.put("sns_type", sns_type);
        // The request is a GET, whereas binding uses POST. Only the reply's "message" field is
        // read, and then refreshData reloads the profile so the row shows "未绑定".
        HttpUtil.get("account/unbind_sns/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = JSONObject.parseObject(json);
                showMsg(jsonObject.getString("message"));
                refreshData();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The gallery helper is released before the superclass tears the activity down.
        mGallery.release();
        super.onDestroy();
    }
}
