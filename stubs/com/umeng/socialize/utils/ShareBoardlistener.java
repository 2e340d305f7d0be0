/** Stand-in for the Umeng share SDK's share-board click callback (the SDK is not available here). */
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {

    /**
     * @param snsPlatform the tapped entry
     * @param share_media its platform, or null for a button added with addButton
     */
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
