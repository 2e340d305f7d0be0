/*
 * A settings screen that shows and clears the cache size, opens feedback for logged-in users, and
 * logs out. The size of the image_manager_disk_cache directory is measured on a background
 * AsyncTask when the screen is created and again after each clear, and both tasks write a readable
 * size string into mTx_cache. Logout is confirmed in a dialog and sent to the server, and only
 * then are the stored session values and cached user info cleared, LoginActivity opened and a
 * "logout" MessageEvent posted. Both dialogs are anchored to the top bar.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.app.LoginActivity;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.pop.DialogPop;
import com.garvinor.utils.FileUtil;
import com.garvinor.utils.PreferencesUtil;

import io.rong.eventbus.EventBus;

import java.io.File;

/**
 * 设置
 */

public class SettingActivity extends BaseAutoActivity implements View.OnClickListener{

    private TextView mTx_cache;
    private DialogPop mDialogClear;
    private DialogPop mDialogLogout;
    /**
     * The anchor view passed to showAtLocation for both confirmation dialogs.
     */
    private RelativeLayout mTopbar;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        setBack();
        setTitle("设置");
        mTopbar = (RelativeLayout) findViewById(R.id.topbar);
        RelativeLayout layout_clear_cache = (RelativeLayout) findViewById(R.id.layout_clear_cache);
        layout_clear_cache.setOnClickListener(this);
        mTx_cache = (TextView) findViewById(R.id.tx_cache);
        // cacheTask is a single field instance and can run only once, so this is its only execute
        // call.
        cacheTask.execute();
        RelativeLayout layout_feedback = (RelativeLayout) findViewById(R.id.layout_feedback);
        layout_feedback.setOnClickListener(this);
        Button btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);

        mDialogClear = new DialogPop(this);
        mDialogClear.setTip("确定要清空缓存吗？");
        mDialogClear.setListener(new DialogPop.OnDialogListener() {
            @Override
            public void onConfirm() {
                // An AsyncTask instance runs only once, so each clear executes a new one.
                clearTask().execute();
            }

            @Override
            public void onCancel() {
            }
        });

        mDialogLogout = new DialogPop(this);
        mDialogLogout.setTip("确定要退出登录吗？");
        mDialogLogout.setListener(new DialogPop.OnDialogListener() {
            @Override
            public void onConfirm() {
                logout();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout://退出
                mDialogLogout.showAtLocation(mTopbar);
                break;
            case R.id.layout_clear_cache://清空缓存
                mDialogClear.showAtLocation(mTopbar);
                break;
            case R.id.layout_feedback://意见反馈
                // When checkIsLogin returns false, nothing is started from here.
                if(checkIsLogin()){
                    startActivity(new Intent(this, FeedbackActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Local session state is cleared only in onSuccess; if the server call fails, the user stays
     * logged in on the device.
     */
    public void logout(){
        HttpUtil.get("account/logout/", null, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                showMsg(JSONObject.parseObject(json).getString("message"));
                // The three stored keys are overwritten with empty strings rather than removed.
                PreferencesUtil.putString(SettingActivity.this, "Cookie", "");
                PreferencesUtil.putString(SettingActivity.this, "CookieAll", "");
                PreferencesUtil.putString(SettingActivity.this, "session", "");
                AppConfigUtil.setUserInfo(null);

                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                // The event is posted after LoginActivity has been started, so other EventBus
                // subscribers can react to "logout" while this screen finishes.
                EventBus.getDefault().post(new MessageEvent("logout"));
                finish();
            }
            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    AsyncTask<Void, Void, String> cacheTask = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            File dir = new File(getApplicationContext().getCacheDir() + "/image_manager_disk_cache");
            // "0MB" is the fallback when measuring throws, for example if the directory cannot be
            // read.
            String str = "0MB";
            try {
                long size = FileUtil.getFileSize(dir);
                str = FileUtil.showFileSize(size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            mTx_cache.setText(str);
        }
    };

    AsyncTask<Void, Void, String> clearTask() { return new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {

            // FileUtil.CACHE is deleted on every clear, before the image directory check.
            FileUtil.deleteFile(FileUtil.CACHE);
            File dir = new File(getApplicationContext().getCacheDir() + "/image_manager_disk_cache");
            String str = "0MB";
            // If the image directory does not exist, "0MB" is returned without deleting or
            // measuring it.
            if(!dir.exists())
                return str;
            FileUtil.deleteFile(dir.getPath());
            // The directory is measured again after deletion, so the text shows whatever is left;
            // if measuring throws, "0MB" is shown.
            try {
                long size = FileUtil.getFileSize(dir);
                str = FileUtil.showFileSize(size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            mTx_cache.setText(str);
        }
    }; }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy() so that neither stays open once the
        // activity is destroyed.
        mDialogLogout.dismiss();
        mDialogClear.dismiss();
        super.onDestroy();
    }


}
