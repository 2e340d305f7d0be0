/*
 * Defines the string keys that MessageEvent instances carry, so the code posting an event and the
 * code receiving it agree on what the event means.
 */
package com.garvinor.longnan.message;

/**
 * Fields in an interface are implicitly public static final compile-time constants and are inlined
 * into callers, so changing a value needs every user recompiled.
 */
public interface MessageType {
    //个推
    String NOTIFICATION = "notification";

    //微信登录
    String LOGIN_BY_WX = "login_by_wx";

    //登录成功
    String LOGIN_SUCCESS = "login_success";

    //登出
    String LOGOUT = "logout";

    //被踢
    String KICK = "kick";

    //频道通知
    String CHANNEL_NOTIFICATION = "notification";

    //频道更新
    String CHANNEL_UPDATE = "update";

    //通知中心清空
    String NOTIFICATION_CLEAR = "notification_clear";

    //绑定微信
    String BIND_WX = "bind_wx";

    //支付微信支付成功
    String PAY_WECHAT_SUCCESS = "pay_wechat_success";

    //隐藏编辑页面的控件
    String HIDE_EDIT_LAYOUT = "hide_edit_layout";

    //显示右上角文字控件
    String SHOW_RIGHT_TEXT = "show_right_text";

    //刷新帖子
    String REFRESH_POST = "refresh_post";

    //刷新我的寄卖列表
    String REFRESH_MY_PRO_LIST = "refresh_my_pro_list";

    //刷新打赏后的余额
    String REFRESH_REWARD = "refresh_reward";

    String NEW_MESSAGE = "new_message";

    //我的产品列表
    String MY_PRODUCT = "my_product";
}
