package com.garvinor.longnan.message.rongyun;

/**
 * The chat input's extension set. isWX picks the set for WeChat mini-program peers, which can
 * only take text and images.
 */
public class MyExtensionModule {
    /**
     * Final, so a module's extension set is fixed for its whole lifetime.
     */
    private final boolean mIsWX;

    public MyExtensionModule(boolean isWX) {
        mIsWX = isWX;
    }
}
