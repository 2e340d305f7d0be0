/*
 * Shows one product's detail page. onCreating sends the id from the launching intent to
 * product/detail/, and on success the parsed bean builds three stacked list sections plus the
 * resale popup. A tab row above the list follows the scroll: it fades in while the head section
 * scrolls away, and tapping a tab jumps to its section. Bottom buttons favorite, resell, open the
 * shop or chat. Each one does nothing until the bean has loaded, and the share icon opens a popup
 * with share, collect and report setups.
 */
package com.garvinor.longnan.ty_market;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.ty_market.adapter.ProductHeadAdapter;
import com.garvinor.longnan.ty_market.adapter.ProductImagesAdapter;
import com.garvinor.longnan.ty_market.adapter.ProductRecommendAdapter;
import com.garvinor.longnan.ty_market.bean.ProductDetailBean;
import com.garvinor.longnan.ui.SharePop;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.longnan.utils.ShareUtil;
import com.garvinor.ui.pop.ResalePop;

import io.rong.imkit.RongIM;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ProductDetailActivity extends BaseAutoActivity implements View.OnClickListener {
    /**
     * Built once in onCreating with the product id and reused by getData.
     */
    private HttpParams mParams;
    /**
     * Null until the detail request succeeds; the onClick branches test it before using it.
     */
    private ProductDetailBean mBean;

    //TopBar
    private LinearLayout mLayout_location;
    private ImageView mImg_fancy;
    private TextView mTx_fancy;
    private TextView mTx_loca_product;//商品位置切换
    private TextView mTx_loca_desc;//详情位置切换
    private TextView mTx_loca_recommend;//推荐位置切换
    /**
     * Item positions the tabs scroll to and that changeLocation compares the first visible item
     * against; setData assigns 0, 1 and 2.
     */
    private int mPos_product;
    private int mPos_desc;
    private int mPos_recommend;

    //Dialog & Pop
    private SharePop mSharePop;
    /**
     * Created only in setData, after the detail has loaded.
     */
    private ResalePop mResalePop;

    private RecyclerView mRecycler;
    private DelegateAdapter mDelegateAdapter;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        // Views and mDelegateAdapter must exist before getData, because its success callback fills
        // them through setData.
        initView();
        mParams = new HttpParams();
        // getStringExtra returns null when the extra is absent, and that null is then sent as the
        // id.
        mParams.put("id", getIntent().getStringExtra("id"));
        getData();
    }

    private void initView() {
        setBack();
        setTitle("商品详情");
        // The returned view's id is R.id.img_right, which onClick handles as the share action.
        ImageView img_share = setRightImage(R.drawable.ic_topbar_more);
        img_share.setOnClickListener(this);
        mSharePop = new SharePop(this);

        mLayout_location = findViewById(R.id.layout_location);
        // The tab row starts fully transparent, and changeLocation raises its alpha as the list
        // scrolls.
        mLayout_location.setAlpha(0);

        findViewById(R.id.ly_loca_product).setOnClickListener(this);
        findViewById(R.id.ly_loca_desc).setOnClickListener(this);
        findViewById(R.id.ly_loca_recommend).setOnClickListener(this);
        mTx_loca_product = findViewById(R.id.tx_loca_product);
        mTx_loca_desc = findViewById(R.id.tx_loca_desc);
        mTx_loca_recommend = findViewById(R.id.tx_loca_recommend);

        findViewById(R.id.ly_fancy).setOnClickListener(this);
        mImg_fancy = findViewById(R.id.img_fancy);
        mTx_fancy = findViewById(R.id.tx_fancy);

        findViewById(R.id.ly_resale).setOnClickListener(this);
        findViewById(R.id.ly_shop).setOnClickListener(this);
        findViewById(R.id.ly_service).setOnClickListener(this);


        //Content
        mRecycler = findViewById(R.id.recycler);
        final VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll step recomputes which tab is selected and how opaque the row is.
                changeLocation();
            }
        });
        mDelegateAdapter = new DelegateAdapter(layoutManager, false);
        mRecycler.setAdapter(mDelegateAdapter);
    }

    /**
     * 滚动过程，改变定位位置
     */
    private void changeLocation() {
        VirtualLayoutManager layoutManager = (VirtualLayoutManager) mRecycler.getLayoutManager();
        int topPosition = layoutManager.findFirstVisibleItemPosition();
        layoutManager.findLastVisibleItemPosition();

        // All three tabs are cleared first so that exactly one ends up selected below.
        mTx_loca_product.setSelected(false);
        mTx_loca_desc.setSelected(false);
        mTx_loca_recommend.setSelected(false);

        if (topPosition < mPos_desc) {
            mTx_loca_product.setSelected(true);
            // The first attached child is taken as the top item. Its top goes more negative as the
            // head scrolls up: a top of -375 gives alpha 0.5, and a top of -750 or lower gives 1.
            View itemView = mRecycler.getChildAt(0);
            int itemTop = itemView.getTop();
            float alpha = -itemTop / 750f;
            mLayout_location.setAlpha(alpha >= 1 ? 1 : alpha);
        } else if (topPosition < mPos_recommend) {
            mTx_loca_desc.setSelected(true);
            // Once past the head section the row stays fully opaque.
            mLayout_location.setAlpha(1);
        } else {
            mTx_loca_recommend.setSelected(true);
            mLayout_location.setAlpha(1);
        }
    }

    private void moveToPosition(int position) {
        VirtualLayoutManager layoutManager = (VirtualLayoutManager) mRecycler.getLayoutManager();
        // An offset of 0 aligns the target item's top with the top of the list.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //TopBar
            case R.id.ly_loca_product://商品
                moveToPosition(mPos_product);
                break;
            case R.id.ly_loca_desc://详情
                moveToPosition(mPos_desc);
                break;
            case R.id.ly_loca_recommend://推荐
                moveToPosition(mPos_recommend);
                break;

            //BottomBar
            case R.id.ly_fancy://收藏
                // Favoriting needs a logged-in user and the loaded bean, since favorite reads its
                // id and like state.
                if (checkIsLogin() && mBean != null) {
                    favorite();
                }
                break;
            case R.id.ly_resale://转售
                if (mBean != null) {
                    //申请存储权限
                    requestStoragePermission();
                }
                break;
            case R.id.ly_shop://进商店
                if (mBean != null) {
                    startActivity(new Intent(this, ShopDetailActivity.class)
                            .putExtra("id", mBean.getOwner().getId()));
                }
                break;
            case R.id.ly_service://客服
                // Chatting needs the loaded owner, as the shop button does.
                if (checkIsLogin() && mBean != null) {
                    chat();
                }
                break;
            case R.id.img_right://分享
                if (mBean != null) {
                    // Both the collect and report setups get !isOwn, so they receive false when
                    // the current user owns the product.
                    boolean isOwn = AppConfigUtil.getUserID().equals(mBean.getOwner().getId());
                    //设置分享
                    mSharePop.setShareData(mBean.getShare());
                    //设置收藏
                    mSharePop.setFancy(!isOwn, mBean.getId(), "product"
                            , mBean.isHas_liked(), new SharePop.OnFancyCallback() {
                                @Override
                                public void onFancyCallback(boolean isFancy) {
                                    // Keeps mBean's like state in step with a toggle made from the
                                    // popup.
                                    mBean.setHas_liked(isFancy);
                                }
                            });
                    //设置举报
                    mSharePop.setImpeach(!isOwn, mBean.getId(), "product");
                    mSharePop.showAtLocation(mLayout_location);
                }
                break;
        }
    }

    /**
     * 点击收藏
     */
    private void favorite() {
        HttpParams params = new HttpParams();
        params.put("id", mBean.getId());
        params.put("type", "product");
        // The state is captured at tap time so the success callback stores its opposite; for
        // example, a liked product calls action/unlike/ and then becomes unliked.
        final boolean selected = mBean.isHas_liked();
        HttpUtil.get(selected ? "action/unlike/" : "action/like/", params, new BaseCallback() {
            @Override
            public void onSuccess(String s) {
                mBean.setHas_liked(!selected);
                mImg_fancy.setSelected(mBean.isHas_liked());
                mTx_fancy.setText(mBean.isHas_liked() ? "已收藏" : "收藏");
                // Each successful toggle replaces the activity result, so the caller receives the
                // final has_favorite state.
                Intent intent = new Intent();
                intent.putExtra("has_favorite", mBean.isHas_liked());
                setResult(RESULT_OK, intent);
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * 聊天
     */
    private void chat() {
        // Chatting is blocked when the current user owns the product.
        if (AppConfigUtil.getUserID().equals(mBean.getOwner().getId())) {
            showMsg("您不能与自己聊天");
            return;
        }
        // Starts a private chat whose target is the owner's rcid, with an empty title.
        RongIM.getInstance().startPrivateChat(this, mBean.getOwner().getRcid(), "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to ShareUtil after the base handling.
        ShareUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * 申请存储权限
     */
    public void requestStoragePermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The resale popup opens only when both storage permissions are already held.
        if (EasyPermissions.hasPermissions(this, perms)) {
            mResalePop.showAtLocation(mRecycler);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "龙南人需要您开启储存权限", 12, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //申请成功
        if (requestCode == 12) {
            showMsg("请重新转售");
        } else {
            showMsg("请重新分享");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 12) {
            showMsg("权限申请被拒绝，无法转售");
        } else {
            showMsg("权限申请被拒绝，无法分享");
        }
        //是否勾选“不再提示”，重新申请权限
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限申请")
                    .setRationale("权限申请被拒绝导致部分功能无法正常使用。是否打开系统设置开启相应权限？")
                    .build().show();
        }
    }

    private void getData() {
        HttpUtil.get("product/detail/", mParams, new BaseCallback() {
            @Override
            public void onSuccess(String s) {
                // The whole response body is parsed into the bean. On error, mBean stays null and
                // the buttons stay inactive.
                mBean = JSONObject.parseObject(s, ProductDetailBean.class);
                setData();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    private void setData() {
        // The bottom favorite button starts from the server's like state.
        mImg_fancy.setSelected(mBean.isHas_liked());
        mTx_fancy.setText(mBean.isHas_liked() ? "已收藏" : "收藏");

        //Head\Images\Recommend
        ProductHeadAdapter headAdapter = new ProductHeadAdapter(this, mBean);
        // Sub-adapters are added in this order, and the mPos values assigned after each call
        // follow the same order.
        mDelegateAdapter.addAdapter(headAdapter);
        mPos_product = 0;
        ProductImagesAdapter imagesAdapter = new ProductImagesAdapter(this, mBean.getImages());
        mDelegateAdapter.addAdapter(imagesAdapter);
        mPos_desc = 1;
        ProductRecommendAdapter recommendAdapter = new ProductRecommendAdapter(this, mBean.getId());
        mDelegateAdapter.addAdapter(recommendAdapter);
        mPos_recommend = 2;

        //转售 Pop
        mResalePop = new ResalePop(this, new ResalePop.OnDialogListener() {
            @Override
            public void onClickHelp() {
                startH5ByName("resale");
            }

            @Override
            public void onConfirm(String desc) {
                //分享朋友圈
                ShareUtil.shareToWXcircle(ProductDetailActivity.this
                        , mBean.getBig_images(), desc);
            }

            @Override
            public void onCancel() {

            }
        });
        // The popup receives the product's sn, id, price, recommended price, description and
        // video.
        mResalePop.setData(mBean.getSn(), mBean.getId(), mBean.getPrice(), mBean.getRecommend_price(), mBean.getDesc(), mBean.getVideo());
    }

}
