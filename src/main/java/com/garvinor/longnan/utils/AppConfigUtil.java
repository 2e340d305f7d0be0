/*
 * Caches the app configuration and the signed-in user's profile in static fields, loaded from the
 * server through HttpUtil, and offers small helpers built on them. getAppConfig and getUserInfo
 * answer from the cache when it is filled and otherwise fall through to refreshAppConfig or
 * refreshUserInfo, which always send a request, store the parsed bean and then call back. The
 * cached user bean doubles as the login flag and is also written by setUserInfo and getBalance.
 * getBraceletName and getCost read the cached config and return fallbacks when it has not been
 * loaded yet.
 */
package com.garvinor.longnan.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.bean.ProductTagsBean;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.app.bean.UserInfoBean;
import com.garvinor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppConfigUtil {
    //保存网络返回的数据
    private static AppConfigBean sAppConfig;
    /**
     * Null until refreshUserInfo succeeds or setUserInfo stores a bean; isLogin, getUserID and
     * getBalance all read it.
     */
    private static UserInfoBean sUserInfoBean;
    private static AppConfigUtil sConfigUtils;

    /**
     * Lazily creates the single instance under the class lock.
     */
    private static synchronized AppConfigUtil getInstance() {
        if (sConfigUtils == null) {
            sConfigUtils = new AppConfigUtil();
        }
        return sConfigUtils;
    }

    public interface AppConfigCallback {
        void onFailure(String errMsg);

        void onSuccess(AppConfigBean appConfigBean);
    }

    /**
     * On a cache hit the callback runs synchronously, before this method returns; on a miss it
     * runs only after the request completes.
     */
    public static void getAppConfig(final AppConfigCallback callback) {
        if (sAppConfig != null) {
            callback.onSuccess(sAppConfig);
            return;
        }
        refreshAppConfig(callback);
    }

    public static void refreshAppConfig(final AppConfigCallback callback) {
        HttpUtil.get("sys/config/", null, new BaseCallback() {
            @Override
            public void onSuccess(String string) {
                // The cache is replaced only on success; on error the previous value, possibly
                // null, is kept.
                sAppConfig = JSONObject.parseObject(string, AppConfigBean.class);
                callback.onSuccess(sAppConfig);
            }

            @Override
            public void onError(String errMsg) {
                callback.onFailure(errMsg);
            }
        });
    }


    public interface UserInfoCallback {
        void onFailure(String errMsg);

        void onSuccess(UserInfoBean userInfoBean);
    }

    /**
     * Same cache-then-network rule as getAppConfig, applied to the user profile.
     */
    public static void getUserInfo(final UserInfoCallback callback) {
        if (sUserInfoBean != null) {
            callback.onSuccess(sUserInfoBean);
            return;
        }
        refreshUserInfo(callback);
    }

    public static void refreshUserInfo(final UserInfoCallback callback) {
        HttpUtil.get("account/mine/", null, new BaseCallback() {
            @Override
            public void onSuccess(String string) {
                sUserInfoBean = JSONObject.parseObject(string, UserInfoBean.class);
                callback.onSuccess(sUserInfoBean);
            }

            @Override
            public void onError(String errMsg) {
                callback.onFailure(errMsg);
            }
        });
    }

    //检查是否登录
    public static boolean isLogin() {
        if (sUserInfoBean == null) {
            return false;
        }
        return true;
    }

    /**
     * Passing null makes isLogin return false and getUserID return an empty string.
     */
    public static void setUserInfo(UserInfoBean info) {
        sUserInfoBean = info;
    }

    public static String getUserID() {
        return sUserInfoBean != null ? sUserInfoBean.getId() : "";
    }

    /**
     * Collects the first top-level product tag named "手镯" and its children's names, then drops one
     * "全部" entry, since ArrayList.remove(Object) removes only the first occurrence. Example:
     * children 全部, A, B give [手镯, A, B]. The list is empty when the config has not loaded or no
     * tag matches.
     */
    public static ArrayList<String> getBraceletName() {
        ArrayList<String> bArray = new ArrayList<>();
        if (sAppConfig != null) {
            List<ProductTagsBean> productTagsBeans = sAppConfig.getProduct_tags();
            for (ProductTagsBean bean : productTagsBeans) {
                if (bean.getName().equals("手镯")) {
                    bArray.add(bean.getName());
                    List<ProductTagsBean> childrenBeans = bean.getChildren();
                    for (ProductTagsBean bean1 : childrenBeans) {
                        bArray.add(bean1.getName());
                    }
                    bArray.remove("全部");
                    // Stops after the first matching tag, so a second tag with the same name is
                    // ignored.
                    break;
                }
            }
        }

        return bArray;

    }

    public interface BalanceCallback {
        void onCallback(int balance);
    }

    /**
     * Always sends a request, unlike the cached getters. On success the balance is also written
     * into the cached user bean when one exists, and a missing balance key reads as 0 through
     * getIntValue. On error a toast shows the message and the callback receives 0.
     */
    public static void getBalance(final BalanceCallback callback) {
        HttpUtil.get("account/my_balance/", null, new BaseCallback() {
            @Override
            public void onSuccess(String string) {
                JSONObject jsonObject = JSONObject.parseObject(string);
                int balance = jsonObject.getIntValue("balance");
                if (sUserInfoBean != null) {
                    sUserInfoBean.setBalance(balance);
                }
                callback.onCallback(balance);
            }

            @Override
            public void onError(String errMsg) {
                ToastUtil.show(errMsg, Toast.LENGTH_SHORT);
                callback.onCallback(0);
            }
        });
    }


    /**
     * Puts the text on the system clipboard as plain text, then shows a confirmation toast.
     */
    public static void copyToClipboard(Context context, String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("Label", content);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        ToastUtil.show("已复制", Toast.LENGTH_SHORT);
    }


    /**
     * Returns the per-unit cost from the cached config as text, or "?" before the config has
     * loaded.
     */
    public static String getCost() {
        if (sAppConfig != null) {
            return String.valueOf(sAppConfig.getProduct_cost().getPer());
        } else {
            return "?";
        }

    }
 }
