/**
 * Stand-in for the Getui push SDK's PushManager (not available here): once initialised and given
 * the app's {@link GTIntentService} subclass, it makes a random client id for this process and
 * hands it to the service (onReceiveClientId, then onReceiveOnlineState(true)) on the main looper.
 * No push server is reached: {@link #sendTransmit} is the stand-in's test entry that delivers a
 * pass-through payload to onReceiveMessageData.
 */
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager sInstance = new PushManager();
    private Context mContext;
    private GTIntentService mService;
    private String mClientId;

    public static PushManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
        deliverClientId();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        try {
            GTIntentService service = serviceClass.newInstance();
            service.attach(context.getApplicationContext());
            mService = service;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create " + serviceClass.getName(), e);
        }
        deliverClientId();
    }

    /** Stand-in test entry: the push server sends this client a pass-through message. */
    public void sendTransmit(final Context context, byte[] payload) {
        final GTIntentService service = mService;
        if (service == null) {
            return;
        }
        final GTTransmitMessage message = new GTTransmitMessage(payload);
        post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveMessageData(context, message);
            }
        });
    }

    private void deliverClientId() {
        final GTIntentService service = mService;
        final Context context = mContext;
        if (service == null || context == null) {
            return;
        }
        if (mClientId == null) {
            // Random per process here; the Getui SDK gets the client id from its server.
            mClientId = UUID.randomUUID().toString().replace("-", "");
        }
        final String clientId = mClientId;
        post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveClientId(context, clientId);
                service.onReceiveOnlineState(context, true);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
