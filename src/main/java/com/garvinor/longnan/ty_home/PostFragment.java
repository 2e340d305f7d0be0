/*
 * Shows a paged list of posts from the server: a feed narrowed by category or user, or, when the
 * "isMIne" argument is true, the user's favorite posts with a keyword search box and an unfavorite
 * button on each row. Arguments read in onCreatingView fill the shared mParams, which every page
 * request sends. mNextUrl and mCurrent_id carry paging state between onRefresh, onLoadmore and the
 * two loaders, which fill mList and notify mAdapter. Each row shows text, a video or an image
 * grid, up to two comments, and like, dislike, share and comment controls; their requests update
 * the bean and the row in place. A refresh from the first page follows a search, a detail screen
 * returning RESULT_OK, a delete from the share popup, or a "refresh_post" event when a user filter
 * is set.
 */
package com.garvinor.longnan.ty_home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.activity.VideoPlayActivity;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseFragment;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.longnan.ty_home.bean.ContentsBean;
import com.garvinor.longnan.ty_home.bean.ListCommentsBean;
import com.garvinor.longnan.ty_home.bean.OwnerBean;
import com.garvinor.longnan.ty_home.bean.PostBean;
import com.garvinor.longnan.ty_home.bean.PostListBean;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.longnan.ty_mine.bean.FavoritePostBean;
import com.garvinor.longnan.ui.SharePop;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.ui.pop.BottomDialogPop;
import com.garvinor.utils.DataConvertUtil;
import com.garvinor.utils.ImageUtil;
import com.garvinor.utils.PhoneUtil;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
* 广播列表
 */
public class PostFragment extends BaseFragment implements View.OnClickListener {
    /**
     * A single confirm dialog shared by every row; each tap on a row's cancel button replaces its
     * listener, so confirming acts on the row tapped last.
     */
    private BottomDialogPop mDialogPop;
    private SharePop mSharePop;
    /**
     * Wraps the CommonAdapter so an empty layout can be shown; that layout is attached only inside
     * a successful load callback, so it cannot appear before the first response.
     */
    private EmptyWrapper mAdapter;

    /**
     * Query parameters reused by every page request: type, category and user are fixed at
     * creation, while keyword and current_id change later.
     */
    private HttpParams mParams;
    private View mView;
    private RecyclerView mRecycler;
    /**
     * The same list instance is handed to the CommonAdapter, so the loaders and unlike change it
     * directly and then call notifyDataSetChanged.
     */
    private ArrayList<PostBean> mList;

    private String mCategory;
    private String mUserID;
    /**
     * Empty or null means the next request fetches the first page from the base path; otherwise it
     * holds the "next" URL from the last response and replaces the base path.
     */
    private String mNextUrl;
    /**
     * Sent as "current_id" by getPostData only; onRefresh sets it to "0" and onLoadmore sets it to
     * the id of the last loaded post.
     */
    private String mCurrent_id;
    /**
     * Selects favorites mode: the search bar, the second time label and the cancel button are
     * shown, and pages come from "favorites/" instead of "posts/".
     */
    private boolean mIsMIne;
    /**
     * When true, no data is loaded on creation; the list stays empty until searchByKeyword or
     * another refresh runs.
     */
    private boolean mIsSearch;

    private EditText mEditkeyword;
    private ImageView mImgClearKeyword;
    private ImageView mImg_top;

    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied
        // against a container.
        mView = inflater.inflate(R.layout.fragment_post, null);
        // Created before the arguments are read, because each argument below is copied into it.
        mParams = new HttpParams();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsMIne = bundle.getBoolean("isMIne", false);
            // "type" is added only in favorites mode, so it goes with every favorites request, and
            // never with a plain feed request.
            if (mIsMIne) {
                mParams.put("type", "post");
            }

            mCategory = bundle.getString("category", "");
            if (!TextUtils.isEmpty(mCategory)) {
                mParams.put("category", mCategory);
            }

            // Besides filtering requests, a non-empty user id is what lets the "refresh_post"
            // event reload this list.
            mUserID = bundle.getString("user");
            if (!TextUtils.isEmpty(mUserID)) {
                mParams.put("user", mUserID);
            }

            mIsSearch = bundle.getBoolean("isSearch", false);
        }

        // initView must run before getData, because the load callbacks use mList and mAdapter,
        // which setAdapter creates.
        initView();

        if (!mIsSearch) {
            // In search mode the first load is skipped.
            getData();
        }

        // Paired with the unregister in onDestroy; onEventMainThread receives the posted
        // MessageEvent objects.
        EventBus.getDefault().register(this);

        return mView;
    }

    private void initView() {
        initRefreshLayout(mView);

        View ly_search = mView.findViewById(R.id.ly_search);
        // The search bar is shown only in favorites mode.
        ly_search.setVisibility(mIsMIne ? View.VISIBLE : View.GONE);
        mEditkeyword = mView.findViewById(R.id.ed_keyword);
        mImgClearKeyword = mView.findViewById(R.id.img_clear_keyword);
        mImgClearKeyword.setOnClickListener(this);
        initKeyword();

        mRecycler = mView.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(false);
        // Shows the back-to-top button once the first visible row is past position 5; for example,
        // row 6 at the top shows it, and row 5 hides it again.
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = lm.findFirstVisibleItemPosition();
                mImg_top.setVisibility(firstVisibleItem > 5 ? View.VISIBLE : View.GONE);
            }
        });
        // setAdapter also creates mList, which the scroll listener and loaders later rely on.
        setAdapter();

        mImg_top = mView.findViewById(R.id.img_top);
        mImg_top.setOnClickListener(this);

        mSharePop = new SharePop(getActivity());

        mDialogPop = new BottomDialogPop(getContext());
        // Only the first choice is enabled, so the dialog offers a single confirm action for
        // removing a favorite.
        mDialogPop.setTip("确定取消收藏？");
        mDialogPop.setChoice1("确定");
        mDialogPop.setChoice2Enable(false);
    }

    /**
     * The search runs only on the IME search action with non-empty text. Submitting an empty box
     * just hides the keyboard and keeps the current keyword filter; only the clear button removes
     * it.
     */
    private void initKeyword() {
        // 搜索
        mEditkeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                String keyword = mEditkeyword.getText().toString();

                if (TextUtils.isEmpty(keyword)) {
                    hideInputMethod(mEditkeyword);
                } else {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 是搜索
                        hideInputMethod(mEditkeyword);
                        searchByKeyword(keyword);
                    }
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });

        mEditkeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows the text, visible only while the box holds something.
                mImgClearKeyword.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setAdapter() {
        mList = new ArrayList<>();

        // Binds each PostBean to one row of item_post_list; the helper methods below each fill one
        // part of the row from the same holder.
        CommonAdapter commonAdapter = new CommonAdapter<PostBean>(getContext(), R.layout.item_post_list, mList) {
            // Posts longer than this many lines are collapsed to this height.
            private final int max_line_count = 5;

            @Override
            protected void convert(final ViewHolder holder, final PostBean bean, final int position) {
                // The divider is shown only above the first row.
                holder.setVisible(R.id.divider, position == 0);

                final OwnerBean owner = bean.getOwner();

                holder.setImageUrl(R.id.img_avatar, owner.getAvatar());
                holder.setText(R.id.tx_name, owner.getName());
                // Both time views get the same text, and the mode decides which one is visible.
                holder.setText(R.id.tx_time, DataConvertUtil.convertTime(bean.getCreated_time()));
                holder.setText(R.id.tx_time2, DataConvertUtil.convertTime(bean.getCreated_time()));
                holder.setVisible(R.id.tx_time, !mIsMIne);
                holder.setVisible(R.id.tx_time2, mIsMIne);
                holder.setVisible(R.id.img_cancel, mIsMIne);
                // The listener captures this bind's position and bean, so confirming removes the
                // row as it was placed when bound.
                holder.setOnClickListener(R.id.img_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogPop.setListener(new BottomDialogPop.OnDialogListener() {
                            @Override
                            public void onChoice1Click() {
                                unlike(position, bean.getId());
                            }

                            @Override
                            public void onChoice2Click() {

                            }
                        });
                        mDialogPop.showAtLocation(mRecycler);
                    }
                });

                List<ContentsBean> contentList = bean.getContents();
                final StringBuilder content = new StringBuilder();
                final ArrayList<String> images = new ArrayList<>();
                final ArrayList<String> big_images = new ArrayList<>();

                // The text parts are joined with newlines, but a newline is added only before a
                // non-empty text part after the first, so image-only parts add no blank lines (nor
                // any text). Each thumbnail is collected with its big image, or with itself when the
                // part has none, so the two lists pair by index.
                for (int i = 0; i < contentList.size(); i++) {
                    ContentsBean contentsBean = contentList.get(i);
                    if (i > 0) {
                        if (!TextUtils.isEmpty(contentsBean.getTxt())) {
                            content.append("\n");
                        }
                    }
                    if (!TextUtils.isEmpty(contentsBean.getTxt())) {
                        content.append(contentsBean.getTxt());
                    }
                    if (!TextUtils.isEmpty(contentsBean.getImage())) {
                        images.add(contentsBean.getImage());
                        big_images.add(TextUtils.isEmpty(contentsBean.getBig_image()) ? contentsBean.getImage() : contentsBean.getBig_image());
                    }
                }

                // Whether the post has a broadcaster decides if the "full text" label may appear
                // under long content.
                setContent(holder, content.toString(), bean.getBroadcaster());
                setVideoOrPhoto(holder, bean, images, big_images);

                holder.setText(R.id.tx_location, bean.getAddress());
                holder.setVisible(R.id.tx_location, !TextUtils.isEmpty(bean.getAddress()));

                setComments(holder, bean);
                setThumb(holder, bean);

                // 进入详情
                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(getContext(), PostDetailActivity.class).putExtra("id", bean.getId()), 11);
                    }
                });
            }

            // The line count is known only after layout, so a one-shot pre-draw listener is added
            // and then the text is set. On the next draw it removes itself and compares the
            // laid-out lines with max_line_count. For example, content wrapping to 7 lines is
            // clamped to 5, and the full-text label is shown only if there is no broadcaster.
            private void setContent(final ViewHolder holder, String content, final OwnerBean broadcaster) {
                final TextView tx_content = holder.getView(R.id.tx_content);
                final TextView tx_full = holder.getView(R.id.tx_full);
                tx_content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        tx_content.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (tx_content.getLineCount() > max_line_count) {
                            tx_content.setMaxLines(max_line_count);
                            tx_full.setVisibility(broadcaster == null ? View.VISIBLE : View.GONE);
                        } else {
                            tx_full.setVisibility(View.GONE);
                        }
                        // Returning true lets the pending draw go ahead with the new max lines.
                        return true;
                    }
                });
                tx_content.setText(content);
                // Image-only posts produce empty text, so the content view is hidden rather than
                // left as a blank line.
                tx_content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

                // A broadcaster's name is shown as a link that opens that user's home page;
                // otherwise the label is hidden.
                if (broadcaster != null) {
                    holder.setText(R.id.tx_broadcaster, broadcaster.getName());
                    holder.setOnClickListener(R.id.tx_broadcaster, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getContext(), HomePageActivity.class).putExtra("user", broadcaster.getId()));
                        }
                    });
                    holder.setVisible(R.id.tx_broadcaster, true);
                } else {
                    holder.setVisible(R.id.tx_broadcaster, false);
                }
            }

            // A video takes priority over images: if the post has a video, its cover is shown and
            // the image grid is hidden even when images exist. With neither, both areas are
            // hidden.
            private void setVideoOrPhoto(ViewHolder holder, PostBean bean, List<String> imgList, List<String> galleryList) {
                // 视频
                final String video = bean.getVideo();
                if (!TextUtils.isEmpty(video)) {
                    holder.setVisible(R.id.ly_video, true);
                    holder.setVisible(R.id.ly_image, false);

                    holder.setImageUrl(R.id.img_video_cover, bean.getCover());
                    holder.setOnClickListener(R.id.ly_video, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The video path is passed to the player under the "path" key.
                            startActivity(new Intent(getContext(), VideoPlayActivity.class).putExtra("path", video));
                        }
                    });
                }
                // 图片
                else if (imgList != null && imgList.size() > 0) {
                    holder.setVisible(R.id.ly_video, false);
                    holder.setVisible(R.id.ly_image, true);

                    // The grid shows at most 3 cells, so the total count label appears only above
                    // 3; for example, 5 images show 3 cells and the label "5图".
                    holder.setVisible(R.id.tx_img_count, galleryList.size() > 3);
                    holder.setText(R.id.tx_img_count, galleryList.size() + "图");

                    List<ImageInfo> imageInfos = new ArrayList<>();
                    // imgList and galleryList are filled in pairs, so index i gives the matching
                    // thumbnail and big image.
                    for (int i = 0; i < imgList.size(); i++) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setThumbnailUrl(imgList.get(i));
                        imageInfo.setBigImageUrl(galleryList.get(i));
                        imageInfos.add(imageInfo);
                    }

                    // Several images use square cells; a single image uses its own ratio from
                    // ImageUtil.
                    float ratio = 1;
                    if (imgList.size() == 1) {
                        ratio = ImageUtil.getImageRatio(imgList.get(0));
                    }

                    NineGridView nineGridView = holder.getView(R.id.nine_grid_view);
                    // The single-image size scales 700 by the screen rate; for example, a rate of
                    // 1.5 gives 1050.
                    int singleImageSize = (int) (PhoneUtil.getScreenRate(getActivity()) * 700);
                    nineGridView.setSingleImageRatio(ratio);
                    nineGridView.setSingleImageSize(singleImageSize);
                    nineGridView.setMaxSize(3);
                    nineGridView.setShowMore(false);

                    // A new click adapter is set on each bind, so a recycled grid always shows
                    // this post's images.
                    NineGridViewClickAdapter adapter = new NineGridViewClickAdapter(getActivity(), imageInfos);
                    nineGridView.setAdapter(adapter);
                } else {
                    holder.setVisible(R.id.ly_video, false);
                    holder.setVisible(R.id.ly_image, false);
                }
            }

            // Shows the first one or two comments as "name：text", with a color span over the name
            // and the full-width colon. For example, an owner named "abc" with text "hi" gives
            // "abc：hi" and a span from 0 to 4. With no comments, the whole comment block is
            // hidden.
            private void setComments(ViewHolder holder, PostBean bean) {
                List<ListCommentsBean> comments = bean.getComments();
                if (comments != null && comments.size() > 0) {
                    ListCommentsBean commentsBean = comments.get(0);
                    String name = commentsBean.getOwner().getName() + "：";
                    String content = name + commentsBean.getTxt();
                    ForegroundColorSpan nameSpan = new ForegroundColorSpan(getResources().getColor(R.color.black_text));
                    SpannableStringBuilder builder = new SpannableStringBuilder(content);
                    // INCLUSIVE_EXCLUSIVE keeps text inserted at the start inside the span and
                    // text appended after the name outside it.
                    builder.setSpan(nameSpan, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tx_comment1, builder);

                    if (comments != null && comments.size() > 1) {
                        ListCommentsBean commentsBean2 = comments.get(1);
                        String name2 = commentsBean2.getOwner().getName() + "：";
                        String content2 = name2 + commentsBean2.getTxt();
                        ForegroundColorSpan nameSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.black_text));
                        SpannableStringBuilder builder2 = new SpannableStringBuilder(content2);
                        builder2.setSpan(nameSpan2, 0, name2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        holder.setText(R.id.tx_comment2, builder2);
                        holder.setVisible(R.id.tx_comment2, true);
                    } else {
                        holder.setVisible(R.id.tx_comment2, false);
                    }

                    // The comment tag icon is shown only when the post has one, and only inside a
                    // visible comment block.
                    String comment_icon = bean.getComment_icon();
                    if (TextUtils.isEmpty(comment_icon)) {
                        holder.setVisible(R.id.img_comment_tag, false);
                    } else {
                        holder.setImageUrl(R.id.img_comment_tag, comment_icon);
                        holder.setVisible(R.id.img_comment_tag, true);
                    }
                    holder.setVisible(R.id.ly_comments, true);
                } else {
                    holder.setVisible(R.id.ly_comments, false);
                }
            }

            // Fills the like, dislike, share and comment controls from the bean; the selected
            // state marks an action the user has already taken.
            private void setThumb(ViewHolder holder, final PostBean bean) {
                // 点赞
                final TextView tx_thumb_up = holder.getView(R.id.tx_thumb_up);
                tx_thumb_up.setText("" + bean.getThumbup_count());
                tx_thumb_up.setSelected(bean.isHas_thumbup());
                tx_thumb_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The like request is sent only when checkIsLogin returns true.
                        if (checkIsLogin()) {
                            thumbUp(bean, tx_thumb_up);
                        }
                    }
                });
                // 点踩
                final TextView tx_thumb_down = holder.getView(R.id.tx_thumb_down);
                tx_thumb_down.setText("" + bean.getThumbdown_count());
                tx_thumb_down.setSelected(bean.isHas_thumbdown());
                tx_thumb_down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkIsLogin()) {
                            thumbDown(bean, tx_thumb_down);
                        }
                    }
                });

                // 分享
                holder.setOnClickListener(R.id.ly_share, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compares the current user with the post owner: the owner gets a delete
                        // option, and anyone else gets the report option.
                        boolean isMine = AppConfigUtil.getUserID().equals(bean.getOwner().getId());

                        mSharePop.setShareData(bean.getShare());
                        mSharePop.setImpeach(!isMine, bean.getId(), "post");
                        mSharePop.setDelete(isMine, SharePop.DELETE_POST, bean.getId(), new SharePop.OnDeleteCallback() {
                            @Override
                            public void onDeleteCallback() {
                                // 数据变更立即刷新列表
                                onRefresh();
                            }
                        });
                        mSharePop.showAtLocation(mRecycler);
                    }
                });

                // 评论
                holder.setText(R.id.tx_comment, "" + bean.getComment_count());
                holder.getView(R.id.tx_comment).setSelected(bean.getComment_count() > 0);
                holder.setOnClickListener(R.id.ly_comment, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same request code 11 as tapping the row, so both return paths
                        // lead to a refresh in onActivityResult.
                        startActivityForResult(new Intent(getContext(), PostDetailActivity.class).putExtra("id", bean.getId()), 11);
                    }
                });
            }
        };
        // Wrapping the CommonAdapter is what lets the loaders attach an empty view after a
        // response.
        mAdapter = new EmptyWrapper<>(commonAdapter);

        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Removes a post from the favorites on the server with the post id and type "post", then drops
     * that row locally instead of reloading the list.
     */
    private void unlike(final int position, String id) {
        String url = "action/unlike/";
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("type", "post");
        HttpUtil.get(url, params, new BaseCallback() {
            @Override
            public void onSuccess(String obj) {
                // Uses the position captured when the row was bound, then redraws the whole list;
                // the server's "message" field is shown afterwards.
                mList.remove(position);
                mAdapter.notifyDataSetChanged();
                showMsg(JSONObject.parseObject(obj).getString("message"));
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * On success the counter shown on screen is increased by one, and an empty label becomes "1".
     * Text that is not a number is left unchanged, because the NumberFormatException is caught.
     * The post's own count and flag follow, so a rebind shows the same.
     */
    private void thumbUp(final PostBean bean, final TextView tx_thumb_up) {
        HttpParams params = new HttpParams();
        params.put("id", bean.getId());
        params.put("type", "post");
        // The request sends the post id with type "post".
        HttpUtil.get("action/thumbup/", params, new BaseCallback() {
            @Override
            public void onSuccess(String obj) {
                showMsg(JSONObject.parseObject(obj).getString("message"));
                bean.setHas_thumbup(true);
                bean.setThumbup_count(bean.getThumbup_count() + 1);
                tx_thumb_up.setSelected(true);

                try {
                    String st = tx_thumb_up.getText().toString();
                    if (TextUtils.isEmpty(st)) {
                        tx_thumb_up.setText("1");
                    } else {
                        tx_thumb_up.setText("" + (Integer.valueOf(st) + 1));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * Mirrors thumbUp for dislikes: on success the bean's flag and count are updated, and the
     * visible counter goes up by one from its current text, with empty text becoming "1" and
     * non-numeric text left as it is.
     */
    private void thumbDown(final PostBean bean, final TextView tx_thumb_down) {
        HttpParams params = new HttpParams();
        params.put("id", bean.getId());
        params.put("type", "post");
        HttpUtil.get("action/thumbdown/", params, new BaseCallback() {
            @Override
            public void onSuccess(String obj) {
                showMsg(JSONObject.parseObject(obj).getString("message"));
                bean.setHas_thumbdown(true);
                bean.setThumbdown_count(bean.getThumbdown_count() + 1);
                tx_thumb_down.setSelected(true);

                try {
                    String st = tx_thumb_down.getText().toString();
                    if (TextUtils.isEmpty(st)) {
                        tx_thumb_down.setText("1");
                    } else {
                        tx_thumb_down.setText("" + (Integer.valueOf(st) + 1));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * Both loaders share mParams, mNextUrl, mList and the refresh and load-more closing, so only
     * the endpoint and response shape differ by mode.
     */
    private void getData() {
        if (mIsMIne) {
            getFavoriteData();
        } else {
            getPostData();
        }
    }

    private void getPostData() {
        // current_id is written before each feed request; before any refresh or load-more has run,
        // it is still null.
        mParams.put("current_id", mCurrent_id);
        // An empty mNextUrl means the base path and the first page; otherwise the stored next URL
        // is requested with the same params.
        HttpUtil.get(TextUtils.isEmpty(mNextUrl) ? "posts/" : mNextUrl, mParams, new BaseCallback() {
            @Override
            public void onSuccess(final String obj) {
                mAdapter.setEmptyView(R.layout.empty_view);
                PostListBean postListBean = JSONObject.parseObject(obj, PostListBean.class);

                // This check must come before mNextUrl is overwritten below: on the first page the
                // list is replaced, and later pages are appended.
                if (TextUtils.isEmpty(mNextUrl)) {
                    mList.clear();
                }
                mList.addAll(postListBean.getResults());
                mAdapter.notifyDataSetChanged();

                // An empty next value from the server marks the last page, and onLoadmore then
                // stops requesting.
                mNextUrl = postListBean.getNext();
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String errMsg) {
                // On failure mNextUrl is left unchanged, so the next attempt asks for the same
                // page again.
                showMsg(errMsg);

                closeRefresh();
                closeLoadmore();
            }
        });
    }

    /**
     * Same paging as getPostData, but current_id is never written here, and each result wraps its
     * post, which is unwrapped into mList.
     */
    private void getFavoriteData() {
        HttpUtil.get(TextUtils.isEmpty(mNextUrl) ? "favorites/" : mNextUrl, mParams, new BaseCallback() {
            @Override
            public void onSuccess(final String obj) {
                mAdapter.setEmptyView(R.layout.empty_view);
                FavoritePostBean favoritePostBean = JSONObject.parseObject(obj, FavoritePostBean.class);

                if (TextUtils.isEmpty(mNextUrl)) {
                    mList.clear();
                }
                List<FavoritePostBean.ResultsBean> results = favoritePostBean.getResults();
                // Each favorite entry contributes the post in its data field, in server order.
                for (FavoritePostBean.ResultsBean result : results) {
                    mList.add(result.getData());
                }
                mAdapter.notifyDataSetChanged();

                mNextUrl = favoritePostBean.getNext();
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
     * A public entry point: an empty keyword removes the filter, and any other keyword replaces
     * it, then the list reloads from its first page.
     */
    public void searchByKeyword(String keyword) {
        // 搜索
        if (TextUtils.isEmpty(keyword)) {
            mParams.remove("keyword");
        } else {
            mParams.put("keyword", keyword);
        }
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Clearing the next URL makes the loader hit the base path and replace the list, while "0"
        // restarts the feed cursor.
        mNextUrl = null;
        mCurrent_id = "0";
        getData();
    }

    /**
     * The id of the last item becomes the cursor for the next page. This branch only runs while a
     * next URL exists, but in favorites mode the user may have removed every loaded item; an empty
     * list keeps the cursor it had.
     */
    @Override
    public void onLoadmore() {
        if (!TextUtils.isEmpty(mNextUrl)) {
            if (!mList.isEmpty()) {
                mCurrent_id = mList.get(mList.size() - 1).getId();
            }
            getData();
        } else {
            // No further page exists, so only the load-more indicator is closed.
            closeLoadmore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_clear_keyword:
                // Clearing the box also hides this button through the text watcher; the empty
                // search then removes the keyword and reloads.
                mEditkeyword.setText("");
                searchByKeyword("");
                break;

            case R.id.img_top:
                // Jumps straight to the top without a smooth scroll.
                mRecycler.scrollToPosition(0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 11 comes from opening a post's detail; a RESULT_OK there reloads the list from the
        // first page.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * Called by EventBus for each posted MessageEvent and run on the main thread. It reloads only
     * on "refresh_post" and only when this list is filtered by a user.
     */
    public void onEventMainThread(MessageEvent event) {
        String message = event.getMessage();
        if ("refresh_post".equals(message) && !TextUtils.isEmpty(mUserID)) {
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before the fragment is destroyed stops events from reaching it after
        // destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
