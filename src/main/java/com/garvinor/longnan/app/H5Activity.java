/*
 * Screen that hosts one H5Fragment. It passes the url and name extras from its intent to the
 * fragment as arguments. After a recreation it reuses the fragment found under the "h5" tag
 * instead of adding a new one. A "share" extra turns on a top-bar more button and share(). The
 * back icon defers to the fragment, which steps back through web history or closes the screen.
 */
package com.garvinor.longnan.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.garvinor.longnan.R;
import com.garvinor.longnan.ui.SharePop;
import com.garvinor.longnan.utils.ShareBean;

/**
 * H5界面。
 */
public class H5Activity extends BaseAutoActivity {

    /**
     * These keys must match H5Fragment's EX_URL and EX_NAME, because the fragment reads its
     * arguments with its own constants.
     */
    public static final String EX_URL = "url";
    public static final String EX_NAME = "name";

    private H5Fragment mH5Fragment;
    // 父容器
    private View mLy_container;
    // 分享界面对象
    private SharePop mSharePop;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_h5;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // The click handler reads mH5Fragment only when clicked, so it is safe to set it up before
        // the fragment is assigned below.
        setBack();
        String url = intent.getStringExtra(EX_URL);
        String name = intent.getStringExtra(EX_NAME);

        mLy_container = findViewById(R.id.layout_container);
        // After a recreation (e.g. rotation) the fragment manager has put the page back already.
        mH5Fragment = (H5Fragment) getSupportFragmentManager().findFragmentByTag("h5");
        if (mH5Fragment == null) {
            mH5Fragment = new H5Fragment();
            Bundle bundle = new Bundle();
            bundle.putString(EX_URL, url);
            bundle.putString(EX_NAME, name);
            mH5Fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.layout_container, mH5Fragment, "h5")
                                       .commit();
        }

        // A missing share extra leaves mSharePop null, so there is no more button and share() does
        // nothing.
        ShareBean share = (ShareBean) intent.getSerializableExtra("share");
        if (share != null) {
            mSharePop = new SharePop(this);
            mSharePop.setShareData(share);
            ImageView img_more = setRightImage(R.drawable.ic_topbar_more);
            img_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSharePop.showAtLocation(mLy_container);
                }
            });
        }
    }

    @Override
    public ImageView setBack() {
        ImageView mImg_back = (ImageView) findViewById(R.id.img_back);
        mImg_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mH5Fragment.setBack();
            }
        });

        return mImg_back;
    }

    /**
     * 分享。
     */
    public void share() {
        // The null check covers pages opened without share data, including calls that come from
        // the page's script.
        if (mSharePop != null) {
            mSharePop.showAtLocation(mLy_container);
        }
    }

}
