/*
 * Shows a list of the accounts the user follows, or of the user's fans, chosen by the "type"
 * intent extra, with paging, keyword search and follow or unfollow buttons on each row. onCreating
 * reads the type, builds the views and the shared mParams, then loads the first page. getData
 * requests "favorites/" or the stored next-page URL, then either replaces or extends mList and
 * keeps the server's next link. A row tap on the status icon calls likeOrUnlike, which patches or
 * removes that row on success. Search edits mParams and restarts from the first page through
 * onRefresh.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.ty_mine.bean.FollowFansBean;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.ui.pop.BottomDialogPop;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注/粉丝
 */

public class FollowOrFansActivity extends BaseAutoActivity implements View.OnClickListener {

    public static final String TYPE_FOLLOW = "follow";
    public static final String TYPE_FANS = "fans";
    private EmptyWrapper mAdapter;
    private RecyclerView mRecycler;
    private HttpParams mParams;
    private ArrayList<FollowFansBean.ResultsBean> mList;
    /**
     * Link to the next page from the last response; empty means the next getData loads page one
     * and replaces the list.
     */
    private String mNextUrl;
    private ImageView mImg_clear;
    private EditText mEd_search;
    /**
     * Holds "follow" or "fans" from the intent; it picks the title, the request type, the row
     * icons and what unfollowing does.
     */
    private String mType;//类型
    private TextView mTx_title;
    private View mDivider;
    /**
     * A single confirmation dialog shared by all rows; each tap installs a new listener, so "确定"
     * acts on the row tapped last.
     */
    private BottomDialogPop mDialogPop;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_follow_fans;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        String user = intent.getStringExtra("user");

        initView();

        mParams = new HttpParams();
        // Any type other than TYPE_FOLLOW, including a missing extra, requests fans.
        mParams.put("type", TYPE_FOLLOW.equals(mType) ? "follow" : "fans");

        // mParams must exist before this first request, since getData sends it on every page.
        getData();
    }

    private void initView() {
        setBack();

        setTitle(TYPE_FOLLOW.equals(mType) ? "我的关注" : "我的粉丝");

        initRefreshLayout();

        mTx_title = findViewById(R.id.tx_title);
        mDivider = findViewById(R.id.divider);

        mRecycler = findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(manager);
        mRecycler.setHasFixedSize(false);

        setAdapter();

        mDialogPop = new BottomDialogPop(this);
        mDialogPop.setTip("确定不再关注此人？");
        mDialogPop.setChoice1("确定");
        // Only the first choice is offered, so the dialog is a yes-or-dismiss confirmation.
        mDialogPop.setChoice2Enable(false);
    }

    private void setAdapter() {
        mList = new ArrayList<>();

        // Rows bind straight to mList, so every later change to mList needs a notify on mAdapter
        // to show.
        CommonAdapter adapter = new CommonAdapter<FollowFansBean.ResultsBean>(this, R.layout.item_follow_fans, mList) {
            @Override
            protected void convert(ViewHolder holder, final FollowFansBean.ResultsBean entity, final int position) {
                final FollowFansBean.DataBean data = entity.getData();
                holder.setImageUrl(R.id.img_avatar, data.getAvatar());
                holder.setText(R.id.tx_name, data.getName());
                holder.setText(R.id.tx_fans_count, data.getDesc());

                ImageView img_gender = holder.getView(R.id.img_gender);
                // Gender "1" shows the male icon and "2" the female icon; any other value sets no
                // image here.
                if ("1".equals(data.getGender())) {
                    img_gender.setImageResource(R.drawable.ic_mine_male);
                } else if ("2".equals(data.getGender())) {
                    img_gender.setImageResource(R.drawable.ic_mine_female);
                }

                ImageView img_status = holder.getView(R.id.img_status);
                // Follow list: has_db_liked picks the mutual icon, and tapping always asks to
                // confirm before unfollowing. Rows of any type other than the two constants get no
                // status click handler.
                if (TYPE_FOLLOW.equals(mType)) {
                    img_status.setImageResource(data.isHas_db_liked() ? R.drawable.ic_list_follow_both : R.drawable.ic_list_follow_sel);
                    img_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialogPop.setListener(new BottomDialogPop.OnDialogListener() {
                                @Override
                                public void onChoice1Click() {
                                    likeOrUnlike(position, data.getId(), false);
                                }

                                @Override
                                public void onChoice2Click() {

                                }
                            });
                            mDialogPop.showAtLocation(mRecycler);
                        }
                    });
                } else if (TYPE_FANS.equals(mType)) {
                    img_status.setImageResource(data.isHas_liked() ? R.drawable.ic_list_follow_both : R.drawable.ic_list_follow);
                    img_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fans list: when the user already follows this fan back, unfollowing
                            // needs confirmation; otherwise the tap follows at once.
                            if (data.isHas_liked()) {
                                mDialogPop.setListener(new BottomDialogPop.OnDialogListener() {
                                    @Override
                                    public void onChoice1Click() {
                                        likeOrUnlike(position, data.getId(), false);
                                    }

                                    @Override
                                    public void onChoice2Click() {

                                    }
                                });
                                mDialogPop.showAtLocation(mRecycler);
                            } else {
                                likeOrUnlike(position, data.getId(), true);
                            }

                        }
                    });
                }

                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//跳到用户页面
                        // Opens the profile page, passing this row's id as the "user" extra.
                        startActivity(new Intent(FollowOrFansActivity.this, HomePageActivity.class).putExtra("user", data.getId()));
                    }
                });
            }
        };

        // The RecyclerView holds the wrapper, so data changes are signalled on mAdapter and not on
        // the inner adapter.
        mAdapter = new EmptyWrapper(adapter);
        mAdapter.setEmptyView(R.layout.empty_view);
        mRecycler.setAdapter(mAdapter);
    }

    //关注和取关
    private void likeOrUnlike(final int position, String id, final boolean likeOrUnlike) {
        // true sends "action/like/" and false "action/unlike/"; both take the target id and type
        // "user".
        String url = likeOrUnlike ? "action/like/" : "action/unlike/";

        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("type", "user");

        HttpUtil.get(url, params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                // The list is only changed after the server confirms, so a failed call leaves the
                // row as it was.
                if (likeOrUnlike) {
                    // After following a fan, has_liked turns true and the row switches to the
                    // mutual icon.
                    mList.get(position).getData().setHas_liked(true);
                } else {
                    if (TYPE_FOLLOW.equals(mType)) {
                        // Unfollowing from the follow list drops the row entirely, while on the
                        // fans list the row stays with both flags cleared.
                        mList.remove(position);
                    } else {
                        mList.get(position).getData().setHas_liked(false);
                        mList.get(position).getData().setHas_db_liked(false);
                    }
                }
                mAdapter.notifyDataSetChanged();

                // The toast text comes from the "message" field of the response.
                showMsg(JSONObject.parseObject(json).getString("message"));
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    //输入关键词
    private void initKeyword() {
        mEd_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                String keyword = mEd_search.getText().toString();
                // An empty keyword only hides the keyboard; clearing the field is already handled
                // by the text watcher, which resets the search.
                if (TextUtils.isEmpty(keyword)) {
                    hideInputMethod(mEd_search);
                    return false;
                }

                // Only the keyboard's search action starts a search; other editor actions fall
                // through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchByKeyword(keyword);

                    mTx_title.setVisibility(View.GONE);
                    mDivider.setVisibility(View.VISIBLE);
                    hideInputMethod(mEd_search);
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        mEd_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mImg_clear.setVisibility(View.GONE);

                    // Emptying the field, by typing or by the clear button, drops the keyword and
                    // reloads the full list.
                    searchByKeyword("");
                } else {
                    mImg_clear.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEd_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The clear button follows focus, so it can show while focused even if the field
                // is empty.
                mImg_clear.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });

    }

    //按关键字搜索
    private void searchByKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            // The keyword lives in the shared mParams, so every later page request carries it
            // until removed.
            mParams.remove("keyword");

            mTx_title.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.GONE);
        } else {
            mParams.put("keyword", keyword);

            mTx_title.setVisibility(View.GONE);
            mDivider.setVisibility(View.VISIBLE);
        }

        // onRefresh resets mNextUrl before loading, so search results start from page one and
        // replace the old list.
        onRefresh();
    }

    private void getData() {
        // The same mParams go with the next-page URL too, so type and keyword are sent with each
        // page.
        HttpUtil.get(TextUtils.isEmpty(mNextUrl) ? "favorites/" : mNextUrl, mParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                FollowFansBean followFansBean = JSONObject.parseObject(json, FollowFansBean.class);
                List<FollowFansBean.ResultsBean> results = followFansBean.getResults();

                // An empty mNextUrl marks a first-page load, from onCreating or onRefresh, so old
                // rows are cleared; a load-more keeps them and appends.
                if (TextUtils.isEmpty(mNextUrl)) {
                    mList.clear();
                }
                mList.addAll(results);
                mAdapter.notifyDataSetChanged();
                // The count is the number of rows loaded so far, not a server total; after two
                // pages of 10 it reads "共20关注".
                mTx_title.setText(TYPE_FOLLOW.equals(mType) ? "共" + mList.size() + "关注" : "共" + mList.size() + "粉丝");

                // Stored after the rows are added; when the server sends no next link, onLoadmore
                // stops requesting.
                mNextUrl = followFansBean.getNext();

                // Both indicators are closed because getData serves both refresh and load-more and
                // cannot tell which started it.
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);

                // On failure mNextUrl is left unchanged, so a later load-more retries the same
                // page.
                closeRefresh();
                closeLoadmore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing the link makes getData fetch "favorites/" and replace the list rather than
        // append to it.
        mNextUrl = "";
        getData();
    }

    @Override
    public void onLoadmore() {
        // With no next link there are no more pages, so the load-more indicator is closed without
        // a request.
        if (!TextUtils.isEmpty(mNextUrl)) {
            getData();
        } else {
            closeLoadmore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_clear://关键字清空
                // Setting empty text also fires the text watcher, which runs the same reset search
                // as the next line.
                mEd_search.setText("");

                searchByKeyword("");
                break;
        }
    }
}
