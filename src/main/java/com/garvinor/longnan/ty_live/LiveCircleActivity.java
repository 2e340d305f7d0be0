/*
 * Shows one user's live circle page. A header holds optional live-room details and tappable
 * impression tags, and below it is a paged list of comments, each with its replies nested inside.
 * A text box posts either a new comment or a reply. onCreating builds the views and requests the
 * first comment page, and setAdapter wires the comment adapter inside empty and header wrappers
 * and requests the header's impression data. mNextUrl holds the paging state, while mType and
 * mReplyCommentId switch what the send action posts. isMine gates the delete and reply actions.
 */
package com.garvinor.longnan.ty_live;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.garvinor.longnan.ty_home.bean.CommentListBean;
import com.garvinor.longnan.ty_home.bean.DetailCommentsBean;
import com.garvinor.longnan.ty_home.bean.OwnerBean;
import com.garvinor.longnan.ty_home.bean.ReplyBean;
import com.garvinor.longnan.ty_live.bean.LiveImpressionsBean;
import com.garvinor.longnan.ty_live.bean.LiveRoomBean;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.longnan.ui.DeletePop;
import com.garvinor.longnan.ui.SharePop;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.longnan.utils.ShareBean;
import com.garvinor.ui.adapter.list.BaseAdapterHelper;
import com.garvinor.ui.adapter.list.QuickAdapter;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
import com.garvinor.ui.adapter.recyc.HeaderAndFooterWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.ui.view.NoScrollListView;
import com.garvinor.utils.DataConvertUtil;
import com.garvinor.utils.PhoneUtil;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

public class LiveCircleActivity extends BaseAutoActivity implements View.OnClickListener {
    private SharePop mSharePop;
    private LiveRoomBean mLiveRoom;
    /**
     * Id of the user whose circle is shown; initView replaces this default with the "id" intent
     * extra, and it is sent as the id or user parameter of the comment, post and impression
     * requests.
     */
    private String mId = "";
    /**
     * Empty or null means the next getComments loads "comments/" and replaces the list; otherwise
     * it holds the next-page URL taken from the last response.
     */
    private String mNextUrl;
    /**
     * Outermost adapter, the one the RecyclerView actually holds, so list changes are announced
     * through it.
     */
    private HeaderAndFooterWrapper mAdapter;
    private RecyclerView mRecycler;
    private CommonAdapter<LiveImpressionsBean.ImpressionBean> mImpressionAdapter;
    private List<LiveImpressionsBean.ImpressionBean> mImpressions;
    /**
     * Backs the inner comment adapter and is changed in place (clear, addAll, remove) so that
     * adapter keeps seeing the same list object.
     */
    private ArrayList<DetailCommentsBean> mList;
    private DeletePop mDeletePop;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_REPLY = 2;
    private EditText mEd_comment;
    /**
     * Chooses what the send key posts; reply() puts it back to TYPE_COMMENT whether the post
     * succeeds or fails.
     */
    private int mType = TYPE_COMMENT;
    /**
     * Id of the comment picked for a reply; set only by a tap in setAdapter and read only by
     * reply().
     */
    private String mReplyCommentId;
    private ShareBean mShare;
    /**
     * True only when the logged-in user's id equals mId, meaning the viewer owns this circle.
     */
    private boolean isMine;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_live_circle;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        initView();
        getComments();
    }

    private void initView() {
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        isMine = AppConfigUtil.getUserID().equals(mId);
        String name = intent.getStringExtra("name");
        mLiveRoom = (LiveRoomBean) intent.getSerializableExtra("live_room");
        mShare = (ShareBean) intent.getSerializableExtra("share");
        setBack();
        setTitle(name);
        ImageView img_more = setRightImage(R.drawable.ic_topbar_more);
        img_more.setOnClickListener(this);
        mSharePop = new SharePop(this);
        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(false);
        // Needs mRecycler to be set already; the delete popup it refers to is read only when an
        // item is tapped, so creating it afterwards is fine.
        setAdapter();
        mDeletePop = new DeletePop(this);
        mEd_comment = (EditText) findViewById(R.id.ed_comment);
        mEd_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Empty text just hides the keyboard and sends nothing; otherwise only the send
                // action posts, routed by mType. Returning false leaves the event unconsumed, so
                // the default editor handling still runs.
                String text = mEd_comment.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    hideInputMethod(mEd_comment);
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (mType == TYPE_COMMENT) {
                        comment();
                    } else {
                        reply();
                    }
                }
                return false;
            }
        });
    }

    private void setAdapter() {
        mList = new ArrayList<>();
        // Binds one comment row; bean and position are captured by the click listeners made here.
        CommonAdapter<DetailCommentsBean> adapter = new CommonAdapter<DetailCommentsBean>(this, R.layout.item_live_circle, mList) {
            @Override
            protected void convert(ViewHolder holder, final DetailCommentsBean bean, final int position) {
                final OwnerBean owner = bean.getOwner();
                holder.setImageUrl(R.id.img_avatar, owner.getAvatar());
                holder.setText(R.id.tx_name, owner.getName());
                holder.setText(R.id.tx_time, DataConvertUtil.convertTime(bean.getCreated_time()));
                holder.setText(R.id.tx_content, bean.getTxt());
                holder.setOnClickListener(R.id.img_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(LiveCircleActivity.this, HomePageActivity.class).putExtra("user", owner.getId()));
                    }
                });
                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tap rules: the owner tapping their own comment gets a delete popup, and
                        // the owner tapping someone else's comment switches the input to reply
                        // mode with that author in the hint. Other viewers get no action.
                        if (isMine && mId.equals(owner.getId())) {
                            mDeletePop.setDelete("action/rm_comment/", bean.getId(),
                                    new DeletePop.OnDeleteListener() {
                                        @Override
                                        public void onDelete() {
                                            // Removes the row locally by its bound position
                                            // instead of reloading, then notifies the outer
                                            // wrapper.
                                            mList.remove(position);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    });
                            mDeletePop.showAtLocation(mRecycler);
                        } else if (isMine) {
                            mType = TYPE_REPLY;
                            mEd_comment.setHint("回复 " + owner.getName());
                            mReplyCommentId = bean.getId();
                        }
                    }
                });
                //回复列表
                NoScrollListView list_reply = (NoScrollListView) holder.getView(R.id.list_reply);
                final List<ReplyBean> replys = bean.getReplys();
                // With no replies the nested list is hidden and the early return skips building
                // its adapter.
                if (replys == null || replys.size() <= 0) {
                    list_reply.setVisibility(View.GONE);
                    return;
                }
                list_reply.setVisibility(View.VISIBLE);
                // A fresh reply adapter is created on every bind of the comment row.
                QuickAdapter<ReplyBean> quickAdapter = new QuickAdapter<ReplyBean>(LiveCircleActivity.this,R.layout.item_live_circle_reply,replys) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, final ReplyBean item) {
                        final OwnerBean itemOwner = item.getOwner();
                        helper.setImageUrl(R.id.img_avatar, itemOwner.getAvatar());
                        helper.setText(R.id.tx_name, itemOwner.getName());
                        helper.setText(R.id.tx_time, DataConvertUtil.convertTime(item.getCreated_time()));
                        // Reply text is prefixed with the parent comment author's name, not the
                        // name of whoever the reply was aimed at.
                        helper.setText(R.id.tx_content, "回复 " + owner.getName() + "：" + item.getTxt());
                        helper.setOnClickListener(R.id.ly_item_reply, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the owner's own replies can be deleted, and success reloads
                                // from the first page instead of editing the list locally.
                                if (isMine && mId.equals(itemOwner.getId())) {
                                    mDeletePop.setDelete("action/rm_comment/", item.getId(),
                                            new DeletePop.OnDeleteListener() {
                                                @Override
                                                public void onDelete() {
                                                    onRefresh();
                                                }
                                            });
                                    mDeletePop.showAtLocation(mRecycler);
                                }
                            }
                        });
                    }
                };
                list_reply.setAdapter(quickAdapter);

            }
        };
        // The empty wrapper shows its layout in place of comments, and the header wrapper sits
        // around it so the head view is added before whatever it shows.
        EmptyWrapper emptyWrapper = new EmptyWrapper<>(adapter);
        emptyWrapper.setEmptyView(R.layout.empty_view_live);
        View head = View.inflate(this, R.layout.head_live_circle, null);
        // initHead must run before getHeadData because it creates mImpressions and
        // mImpressionAdapter, which that request's callback fills.
        initHead(head);
        getHeadData();
        mAdapter = new HeaderAndFooterWrapper<>(emptyWrapper);
        mAdapter.addHeaderView(head);
        mRecycler.setAdapter(mAdapter);

    }

    private void initHead(View head) {
        View ly_live_room = head.findViewById(R.id.ly_live_room);
        //直播间
        if (mLiveRoom != null) {
            TextView tx_live_time = (TextView) head.findViewById(R.id.tx_live_time);
            tx_live_time.setText(mLiveRoom.getTime());
            View tx_live_room = head.findViewById(R.id.tx_live_room);
            final String url = mLiveRoom.getUrl();
            tx_live_room.setVisibility(!TextUtils.isEmpty(url) ? View.VISIBLE : View.GONE);
            tx_live_room.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toTaoBao(url);
                }
            });
        } else {
            ly_live_room.setVisibility(View.GONE);
        }
        //印象
        RecyclerView recyc_impression = (RecyclerView) head.findViewById(R.id.recyc_impression);
        FlexboxLayoutManager manager = new FlexboxLayoutManager(this);
        manager.setFlexDirection(FlexDirection.ROW);
        manager.setFlexWrap(FlexWrap.WRAP);
        manager.setAlignItems(AlignItems.STRETCH);
        manager.setJustifyContent(JustifyContent.FLEX_START);
        recyc_impression.setLayoutManager(manager);
        mImpressions = new ArrayList<>();
        mImpressionAdapter = new CommonAdapter<LiveImpressionsBean.ImpressionBean>(this, R.layout.item_live_impression, mImpressions) {
            @Override
            protected void convert(ViewHolder holder, final LiveImpressionsBean.ImpressionBean bean, int position) {
                TextView tx_name = holder.getView(R.id.tx_name);
                // A tag reads name plus count in parentheses, for example name "X" with 3
                // thumbs-ups gives "X(3)"; the selected state marks tags this user already liked.
                tx_name.setText(bean.getName() + "(" + bean.getThumbup_count() + ")");
                tx_name.setSelected(bean.isHas_thumbup());
                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a tag not yet liked sends a request; there is no way to undo a like
                        // here.
                        if (!bean.isHas_thumbup()) {
                            thumbUp(bean);
                        }
                    }
                });
            }
        };
        recyc_impression.setAdapter(mImpressionAdapter);
    }

    /**
     * 到淘宝
     *
     * @param url
     */
    private void toTaoBao(String url) {
        String packageName = "com.taobao.taobao";
        String className = "com.taobao.android.shop.activity.ShopUrlRouterActivity";
        // Opens the URL only if the app with this package is installed, and the explicit class
        // name sends the view intent to that one activity; otherwise a message asks the user to
        // install it.
        if (PhoneUtil.checkApkExist(this, packageName)) {
            showMsg("准备跳转淘宝");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            intent.setClassName(packageName, className);
            startActivity(intent);
        } else {
            showMsg("请先安装手机淘宝app");
        }
    }

    private void thumbUp(final LiveImpressionsBean.ImpressionBean bean) {
        HttpParams params = new HttpParams();
        params.put("id", bean.getId());
        params.put("type", "impression");
        HttpUtil.get("action/thumbup/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                // Updates the tag locally instead of refetching, for example a count of 3 becomes
                // 4 and the tag turns selected.
                bean.setThumbup_count(bean.getThumbup_count() + 1);
                bean.setHas_thumbup(true);
                mImpressionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * 头部数据
     */
    private void getHeadData() {
        HttpParams params = new HttpParams();
        params.put("user", mId);
        HttpUtil.get("live/impressions/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                LiveImpressionsBean bean = JSONObject.parseObject(json, LiveImpressionsBean.class);
                // Appends to the list; this runs once from setAdapter, so the list starts empty.
                mImpressions.addAll(bean.getImpressions());
                mImpressionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * 评论列表
     */
    private void getComments() {
        HttpParams params = new HttpParams();
        // The same id and type parameters go along with the next-page URL as well as with the
        // first request.
        params.put("id", mId);
        params.put("type", "user");
        HttpUtil.get(TextUtils.isEmpty(mNextUrl) ? "comments/" : mNextUrl, params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                CommentListBean bean = JSONObject.parseObject(json, CommentListBean.class);
                // mNextUrl still holds the URL this response answers, so an empty value here means
                // a first page: the list is cleared and scrolled to the top.
                if (TextUtils.isEmpty(mNextUrl)) {
                    mList.clear();
                }
                mList.addAll(bean.getResults());
                mAdapter.notifyDataSetChanged();
                if (TextUtils.isEmpty(mNextUrl) && mList.size() > 0) {
                    mRecycler.scrollToPosition(0);
                }
                // Saved only after the checks above; a null next link makes onLoadmore stop asking
                // for more pages.
                mNextUrl = bean.getNext();
                // Both the refresh and load-more indicators are closed on success and on error,
                // whichever one started the call.
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
                closeRefresh();
                closeLoadmore();
            }
        });
    }

    /**
     * 评论
     */
    private void comment() {
        HttpParams params = new HttpParams();
        params.put("id", mId);
        params.put("type", "user");
        // The text is read when the request is sent, so edits made while it is in flight are not
        // included.
        params.put("txt", mEd_comment.getText().toString());
        HttpUtil.post("action/comment/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                showMsg(JSONObject.parseObject(json).getString("message"));
                mEd_comment.setText("");
                mEd_comment.setHint("留一个脚印~");
                // Reloads from the first page so the new comment shows up.
                onRefresh();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }



    private void reply() {
        HttpParams params = new HttpParams();
        params.put("comment_id", mReplyCommentId);
        params.put("txt", mEd_comment.getText().toString());
        HttpUtil.post("action/reply/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                showMsg(JSONObject.parseObject(json).getString("message"));
                mEd_comment.setText("");
                mEd_comment.setHint("留一个脚印~");
                // Back to comment mode after a reply; mReplyCommentId keeps its old value but is
                // not read until another comment is tapped.
                mType = TYPE_COMMENT;
                onRefresh();
            }

            @Override
            public void onError(String errMsg) {
                mType = TYPE_COMMENT;
                showMsg(errMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The more button opens the share popup, passing !isMine so the viewer's own page gets
        // different options.
        if (id == R.id.img_right) {
            mSharePop.setShareData(mShare);
            mSharePop.setImpeach(!isMine, mId, "user");
            mSharePop.showAtLocation(mRecycler);
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the next link makes getComments request "comments/" and replace the list.
        mNextUrl = null;
        getComments();
    }

    @Override
    public void onLoadmore() {
        // Without a next link the last page is already loaded, so only the loading indicator is
        // closed.
        if (!TextUtils.isEmpty(mNextUrl)) {
            getComments();
        } else {
            closeLoadmore();
        }
    }
}
