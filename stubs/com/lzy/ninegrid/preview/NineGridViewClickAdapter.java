/** Stand-in for nine-grid's NineGridViewClickAdapter (library not served here): a tap opens the big images in PhotoViewerActivity at the tapped one. */
package com.lzy.ninegrid.preview;

import android.content.Context;
import android.content.Intent;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.PhotoViewerActivity;

public class NineGridViewClickAdapter extends NineGridViewAdapter {

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        ArrayList<String> urls = new ArrayList<>();
        for (ImageInfo info : imageInfo) {
            urls.add(info.getBigImageUrl());
        }
        // The library opens its own ImagePreviewActivity here; this stub opens PhotoViewerActivity
        // with only the big-image urls.
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putExtra("list", urls);
        intent.putExtra("currentItem", index);
        context.startActivity(intent);
    }
}
