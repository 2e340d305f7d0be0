/*
 * Receives push SDK callbacks and turns pass-through messages into app behavior.
 * onReceiveMessageData parses the payload as JSON into a GetuiMsgBean; when is_local is y,
 * createNotification shows a notification whose tap target setIntent picks from the action.
 * handleAction then adds the badge to a per-type counter in preferences and posts a sticky event.
 * The two static fields are shared by every instance in the process.
 */
package com.garvinor.longnan.message.getui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.H5Activity;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.longnan.message.MessageType;
import com.garvinor.longnan.ty_home.CommentDetailActivity;
import com.garvinor.longnan.ty_home.PostDetailActivity;
import com.garvinor.longnan.ty_market.ProductDetailActivity;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.longnan.ty_mine.MyPunishActivity;
import com.garvinor.utils.AppLogger;
import com.garvinor.utils.PreferencesUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import io.rong.eventbus.EventBus;

public class GetuiIntentService extends GTIntentService {
    /**
     * Time of the last notification that played a sound; it starts at 0, so the first unmuted
     * notification always passes the 3000 ms check.
     */
    private static long lastNotifyTime;
    /**
     * Incremented before each use, so the first notification gets id 2; it serves as both the
     * notification id and the PendingIntent request code.
     */
    private static int notifyId = 1;

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        AppLogger.e("clientid:" + clientid);
        // The client id is kept under the getui_alias preference key, and each later callback
        // overwrites it.
        PreferencesUtil.putString(context, "getui_alias", clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        AppLogger.e("透传消息");
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload == null) {
            AppLogger.e(" receiver payload = null");
        } else {
            // Decodes the bytes with the platform default charset before parsing; handleAction
            // runs for every parsed message, while a notification is shown only when is_local is
            // y.
            String data = new String(payload);
            AppLogger.e(data);
            GetuiMsgBean bean = JSONObject.parseObject(data, GetuiMsgBean.class);
            if (bean != null) {
                if ("y".equals(bean.getIs_local())) {
                    createNotification(context, bean);
                }
                handleAction(bean);
            }
        }
    }

    private void createNotification(Context context, GetuiMsgBean bean) {
        Bitmap btm = BitmapFactory.decodeResource(context.getResources(), R.drawable.push);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MessageType.NOTIFICATION);
        builder.setContentTitle(bean.getTitle())
                .setContentText(bean.getBody())//内容
                .setSmallIcon(R.drawable.push_small)
                .setLargeIcon(btm);
        // Sound and vibration need is_mute n and more than 3000 ms since the last sounded
        // notification, and lastNotifyTime moves only when they are set. Example: messages at 0,
        // 2000 and 3500 ms; the first sounds, the second is silent, and the third sounds because
        // 3500 minus 0 exceeds 3000.
        if ("n".equals(bean.getIs_mute()) && System.currentTimeMillis() - lastNotifyTime > 3000) {
            AppLogger.i(System.currentTimeMillis() + "|" + lastNotifyTime);
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131558401"));
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            lastNotifyTime = System.currentTimeMillis();
        }
        notifyId++;
        // A distinct request code per notification keeps FLAG_UPDATE_CURRENT from replacing the
        // extras of an earlier notification's pending intent, which would make older taps open the
        // newest target.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, setIntent(context, bean), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyId, builder.build());
    }

    /**
     * Maps the action to a target activity and puts object under the key that activity reads (url,
     * id or user). my_black passes no object, and an unlisted action leaves the intent with no
     * component set.
     */
    private Intent setIntent(Context context, GetuiMsgBean bean) {
        Intent intent = new Intent();
        String object = bean.getObject();
        switch (bean.getAction()) {
            case "h5":
                intent.setClass(context, H5Activity.class);
                intent.putExtra("url", object);
                break;
            case "comment":
                intent.setClass(context, CommentDetailActivity.class);
                intent.putExtra("id", object);
                break;
            case "post":
                intent.setClass(context, PostDetailActivity.class);
                intent.putExtra("id", object);
                break;
            case "product":
                intent.setClass(context, ProductDetailActivity.class);
                intent.putExtra("id", object);
                break;
            case "user":
                intent.setClass(context, HomePageActivity.class);
                intent.putExtra("user", object);
                break;
            case "my_black":
                intent.setClass(context, MyPunishActivity.class);
                break;
        }
        // openApp is true when another package's activity is on top at the moment the notification
        // is built, not when it is tapped.
        intent.putExtra("openApp", !isRunningForeground());
        return intent;
    }

    public boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
        ComponentName componentInfo = runningTaskInfo.topActivity;
        String currentPackageName = componentInfo.getPackageName();
        String packageName = getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(packageName)) {
            return true;
        } else {
            return false;
        }
    }

    private void handleAction(GetuiMsgBean bean) {
        String msg = "";
        // Each known badge type adds getBadge to its own stored counter; for example, noti_comment
        // at 2 plus a badge of 3 becomes 5. Any other type changes no counter and still posts an
        // event with an empty message.
        switch (bean.getBadge_type()) {
            case "system":
                int countSystemNoti = PreferencesUtil.getInt(this, "noti_system", 0);
                PreferencesUtil.putInt(this, "noti_system", (countSystemNoti + bean.getBadge()));
                msg = MessageType.NOTIFICATION;
                break;
            case "comment":
                int countCommentNoti = PreferencesUtil.getInt(this, "noti_comment", 0);
                PreferencesUtil.putInt(this, "noti_comment", (countCommentNoti + bean.getBadge()));
                msg = MessageType.NOTIFICATION;
                break;
            case "like":
                int countLikeNoti = PreferencesUtil.getInt(this, "noti_like", 0);
                PreferencesUtil.putInt(this, "noti_like", (countLikeNoti + bean.getBadge()));
                msg = MessageType.NOTIFICATION;
                break;
        }
        // A sticky post keeps the latest event of this class for subscribers that register
        // afterwards, so a screen opened later still receives it.
        EventBus.getDefault().postSticky(new MessageEvent(msg));
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        AppLogger.e("上线通知" + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        AppLogger.e("事件处理回执");
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }
}
