/*
 * Shows one user's shop: a collapsing header with avatar, name and product count, above a
 * ProductListFragment limited to that user, plus a keyword box that searches within the shop.
 * onCreating reads the user id, checks whether the shop belongs to the signed-in user, builds the
 * views and the fragment, and then fetches the header data from account/home/. The fetched
 * UserInfoBean feeds the header, the search hint and the share popup, which offers reporting only
 * on another user's shop. As the app bar scrolls, the icon colours, the status bar colour and the
 * header visibility change with how far it has collapsed.
 */
package com.garvinor.longnan.ty_market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.app.bean.UserInfoBean;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.longnan.ui.SharePop;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.longnan.utils.ShareUtil;
import com.garvinor.utils.PhoneUtil;

/**
 * 店铺详情
 */
public class ShopDetailActivity extends BaseAutoActivity implements View.OnClickListener {
    private EditText mEd_search;
    private ImageView mImg_clear;
    private ImageView mImg_avatar;
    private TextView mTx_name;
    private TextView mTx_count;

    private ImageView mImg_more;
    private ImageView mImg_back;
    private SharePop mSharePop;
    private ProductListFragment mProductListFragment;

    private UserInfoBean mUserInfoBean;
    private String mUserId;
    private boolean isMine;


    @Override
    protected int setContentViewID() {
        return R.layout.activity_shop_detail;
    }

    @Override
    public void setStatusBarColor(int colorId) {
        // Lays content out behind the status bar. KitKat gets the translucent status flag, and
        // Lollipop and later get a transparent bar colour.
        View decorView = this.getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        mUserId = getIntent().getStringExtra("id");
        // Compares the signed-in user's id with the shop's id. The result decides whether the
        // share popup offers reporting.
        isMine = AppConfigUtil.getUserID().equals(mUserId);
        initView();
        getHeadData();
    }


    private void initView() {
        mImg_back = setBack();

        mImg_more = (ImageView) findViewById(R.id.img_more);
        mImg_more.setOnClickListener(this);

        mEd_search = (EditText) findViewById(R.id.edit_search);
        initKeyword();

        mImg_clear = (ImageView) findViewById(R.id.img_clear);
        mImg_clear.setOnClickListener(this);

        mImg_avatar = (ImageView) findViewById(R.id.img_avatar);

        mTx_name = (TextView) findViewById(R.id.tx_name);

        mTx_count = (TextView) findViewById(R.id.tx_count);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        // Moves the toolbar down by the status bar height, because the layout draws under the bar.
        layoutParams.setMargins(0, PhoneUtil.getStatusBarHeights(this), 0, 0);


        final View ly_account = findViewById(R.id.ly_account);
        ly_account.setOnClickListener(this);

        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        // Three cases: fully open, fully collapsed, and partway, where the header's visibility
        // depends on how much of ly_account still shows.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means fully expanded: white icons, and the avatar, name and count
                // visible.
                if (verticalOffset == 0) {
                    //展开到最大值
                    mImg_back.setImageResource(R.drawable.ic_back);

                    mImg_more.setImageResource(R.drawable.ic_homepage_more_white);

                    mImg_avatar.setVisibility(View.VISIBLE);

                    mTx_count.setVisibility(View.VISIBLE);

                    mTx_name.setVisibility(View.VISIBLE);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {

                    // At or past the full scroll range the bar is collapsed: dark icons, a tinted
                    // status bar on Lollipop and later, and the header hidden.
                    mImg_back.setImageResource(R.drawable.ic_back_black);

                    mImg_more.setImageResource(R.drawable.ic_homepage_more_black);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.black_tran40));
                    }

                    mImg_avatar.setVisibility(View.GONE);

                    mTx_count.setVisibility(View.GONE);

                    mTx_name.setVisibility(View.GONE);
                } else {
                    //   verticalOffset为负数
                    double p = verticalOffset * 1.0;
                    // v is the share of ly_account still visible. With height 200 and offset -60,
                    // v = 1 + (-60 / 200) = 0.7, above 0.6, so the header shows. At -100, v = 0.5
                    // and the header hides. The status bar goes back to transparent, undoing the
                    // collapsed tint.
                    double maxOffset = ly_account.getHeight() * 1.0;
                    double v = (1 + (p / maxOffset));
                    boolean isToolbarShow = v > 0.6;
                    mImg_avatar.setVisibility(isToolbarShow ? View.VISIBLE : View.GONE);
                    mTx_count.setVisibility(isToolbarShow ? View.VISIBLE : View.GONE);
                    mTx_name.setVisibility(isToolbarShow ? View.VISIBLE : View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                }

            }
        });

        mProductListFragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        // The fragment gets the shop's id under "user", so it lists that user's products. No
        // isSearch flag is set, unlike the search page.
        bundle.putString("user", mUserId);
        mProductListFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.ly_container, mProductListFragment, "product_list").commit();

        // A single share popup is created once and reused. Its data is filled in each time "more"
        // is tapped.
        mSharePop = new SharePop(this);
    }

    private void initKeyword() {
        mEd_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                String keyword = mEd_search.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    hideInputMethod(mEd_search);
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Keywords searched here are not recorded in any history.
                    searchByKeyword(keyword);
                    hideInputMethod(mEd_search);
                }
                return false;
            }
        });

        mEd_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)) {
                    mImg_clear.setVisibility(View.GONE);
                } else {
                    mImg_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEd_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mImg_clear.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
    }


    private void getHeadData() {
        // Sends the shop's id with the request. The answer is parsed as a UserInfoBean in the
        // callback.
        HttpParams params = new HttpParams();
        params.put("id", mUserId);
        HttpUtil.get("account/home/", params, new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                // The "more" click and the header views use mUserInfoBean. Before this callback it
                // is null, and tapping "more" does nothing.
                mUserInfoBean = JSONObject.parseObject(result, UserInfoBean.class);
                // A page left before the answer is not filled: Glide refuses a destroyed activity
                // (on API 17 and up, where isDestroyed exists).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                    setHeadData();
                }
            }

            @Override
            public void onError(String errMsg) {
                // On error only a message shows. The header stays unfilled and "more" keeps doing
                // nothing.
                showMsg(errMsg);
            }
        });

    }

    private void setHeadData() {
        // Needs mUserInfoBean to be set, so it is called only from the success callback.
        Glide.with(this).load(mUserInfoBean.getAvatar()).into(mImg_avatar);
        // The user's name goes into both the search hint and the shop title. The count text uses
        // product_count.
        mEd_search.setHint("搜索" + mUserInfoBean.getName() + "的宝贝");
        mTx_name.setText(mUserInfoBean.getName() + "的店铺");
        mTx_count.setText("共" + mUserInfoBean.getProduct_count() + "件宝贝");
    }


    //-----------------关键词--------------------------
    private void searchByKeyword(String keyword) {
        mProductListFragment.searchByKeyword(keyword);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_more:
                if (mUserInfoBean == null) {
                    break;
                }
                mSharePop.setShareData(mUserInfoBean.getShare());
                // Reporting is offered only when the shop is not the signed-in user's own. The id
                // and the type "user" identify what is reported.
                mSharePop.setImpeach(!isMine, mUserInfoBean.getId(), "user");
                mSharePop.showAtLocation(mImg_back);
                break;
            case R.id.img_clear:
                mEd_search.setText("");
                // Clearing the box also reruns the search with an empty keyword, unlike the search
                // page, which waits for a new keyword.
                searchByKeyword("");
                break;
            case R.id.ly_account:
                // Tapping the account header opens the user's home page, passing the same id under
                // "user".
                startActivity(new Intent(this, HomePageActivity.class).putExtra("user", mUserId));
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to ShareUtil after the base handling.
        ShareUtil.onActivityResult(this, requestCode, resultCode, data);
    }
}
