/*
 * Shows a feed of category-3 posts under a header that holds an ad banner and a horizontal list of
 * live hosts, and lets the user post, vote, share and open details. Creation inflates the layout,
 * builds both adapters and the header, then starts the first post request; the banner config and
 * host list are requested while the adapter is being built. Post paging shares mParams,
 * mCurrent_id and mNextUrl: a refresh resets the cursor and URL, and load-more sets current_id to
 * the last post's id before following the server's next URL. A refresh also runs after a
 * successful new post, after a post is deleted from the share pop, or on a "refresh_post" EventBus
 * message, and the fragment stays registered with EventBus from creation until onDestroy.
 */
package com.garvinor.longnan.ty_live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.activity.VideoPlayActivity;
import com.garvinor.bean.BannerBean;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseFragment;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.longnan.ty_home.PostDetailActivity;
import com.garvinor.longnan.ty_home.PostNewActivity;
import com.garvinor.longnan.ty_home.bean.ContentsBean;
import com.garvinor.longnan.ty_home.bean.ListCommentsBean;
import com.garvinor.longnan.ty_home.bean.OwnerBean;
import com.garvinor.longnan.ty_home.bean.PostBean;
import com.garvinor.longnan.ty_home.bean.PostListBean;
import com.garvinor.longnan.ty_live.bean.LiverBean;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.longnan.ui.SharePop;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.HeaderAndFooterWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.ui.banner.BannerImageLoader;
import com.garvinor.utils.DataConvertUtil;
import com.garvinor.utils.ImageUtil;
import com.garvinor.utils.PhoneUtil;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 直播
 */
public class LiveFragment extends BaseFragment implements View.OnClickListener{

    // http请求
    private HttpParams mParams;
    /**
     * Cursor sent as current_id with each post request: unset on the very first load, "0" after a
     * refresh, and the id of the last loaded post for later pages.
     */
    private String mCurrent_id;
    /**
     * Next-page URL from the last successful post response. While it is null or empty, getData
     * targets the first page and load-more has nothing to fetch.
     */
    private String mNextUrl;

    /**
     * Root view of the fragment; initView and initHead look up their widgets through it or through
     * mHeadView.
     */
    private View mView;
    private Banner mBanner;
    private RecyclerView mRecycler,mRecycler_liver;
    /**
     * Wraps the post adapter with mHeadView as its one header, so adapter position 0 is the header
     * and post i sits at position i + 1.
     */
    private HeaderAndFooterWrapper mAdapter;
    /**
     * Backing list of the post adapter; it is cleared only when a first-page response arrives, and
     * later pages append to it.
     */
    private ArrayList<PostBean> mList;
    // 用户数据
    private CommonAdapter<LiverBean> mLiveAdapter;
    /**
     * Backing list of the host adapter; each host-list success appends to it, and onRefresh
     * requests it again only while it is empty.
     */
    private List<LiverBean> mLiveList;
    /**
     * Back-to-top button; the scroll listener reads it, and initView assigns it before the view is
     * returned.
     */
    private View mImg_top;
    private View mHeadView;
    /**
     * Set only by a successful new-post result; the next successful post load with a non-empty
     * list clears it and scrolls to the first post.
     */
    private boolean mIsRefresh;
    /**
     * One share pop serves every row; each share click resets its share data, report and delete
     * options before showing it.
     */
    private SharePop mSharePop;

    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the same view is returned from this method.
        mView = inflater.inflate(R.layout.fragment_live, null);
        // 初始化控件，设置适配器
        initView();
        // http请求
        mParams = new HttpParams();
        // Category "3" stays in mParams for every page, and getData writes current_id into this
        // same object before each request.
        mParams.put("category", "3");
        // 开始获取数据
        getData();
        // 注册Eventbus
        EventBus.getDefault().register(this);
        return mView;
    }

    /**
     * 初始化控件，设置适配器
     */
    private void initView() {
        // 初始化 刷新控件
        initRefreshLayout(mView);

        // 添加监听
        mView.findViewById(R.id.img_post).setOnClickListener(this);

        // 初始化 recyclerView
        mRecycler = (RecyclerView) mView.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(false);
        // 监听列表滚动
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast assumes the LinearLayoutManager set in initView.
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 查看第一个可见的Item位置
                int firstVisibleItem = manager.findFirstVisibleItemPosition();
                // Position 0 is the header, so the button appears from position 6, the sixth post,
                // onward; at position 5 it is hidden again.
                mImg_top.setVisibility(firstVisibleItem > 5 ? View.VISIBLE : View.GONE);
            }
        });

        // 设置适配器
        setAdapter();

        // 置顶按钮
        mImg_top = mView.findViewById(R.id.img_top);
        mImg_top.setOnClickListener(this);
        // 实例化 弹出
        mSharePop = new SharePop(getActivity());
    }

    /**
     * Builds the post adapter on mList and the header with its banner and host list, then wraps
     * them and attaches the wrapper to mRecycler. The header's two network loads start here,
     * before the wrapper exists.
     */
    private void setAdapter() {
        // 初始 适配器
        mList = new ArrayList<>();
        // Anonymous subclass that holds all per-row binding; each helper below resets the views it
        // changes, since rows are recycled and could keep an earlier post's state.
        final CommonAdapter adapter = new CommonAdapter<PostBean>(getContext(), R.layout.item_post_list, mList) {
            // Number of text lines a post shows before it is cut and the full-text hint may
            // appear.
            private final int max_line_count = 5;

            // Binds one post; it assumes the post has an owner and a non-null contents list, since
            // both are read without checks.
            @Override
            protected void convert(ViewHolder holder, PostBean bean, int position) {
                // 设置分割线，首条无分割线
                holder.setVisible(R.id.divider, position != 0);
                // 头像、姓名、时间
                final OwnerBean owner = bean.getOwner();
                holder.setImageUrl(R.id.img_avatar, owner.getAvatar());
                holder.setText(R.id.tx_name, owner.getName());
                // 时间
                holder.setText(R.id.tx_time, DataConvertUtil.convertTime(bean.getCreated_time()));
                // Both time views get the same text, but in this list only tx_time shows, while
                // tx_time2 and the cancel image are hidden.
                holder.setText(R.id.tx_time2, DataConvertUtil.convertTime(bean.getCreated_time()));
                holder.setVisible(R.id.tx_time, true);
                holder.setVisible(R.id.tx_time2, false);
                holder.setVisible(R.id.img_cancel, false);

                // 拼接内容，并添加图片
                List<ContentsBean> contents = bean.getContents();
                StringBuilder content = new StringBuilder();
                ArrayList<String> images = new ArrayList<>();
                ArrayList<String> big_images = new ArrayList<>();
                ContentsBean contentsBean;
                // A newline goes only before a non-empty text that is not the first item: texts
                // "a", "", "b" give "a\nb", while "", "b" give "\nb" because the second item is
                // not first.
                for (int i = 0; i < contents.size(); i++) {
                    contentsBean = contents.get(i);
                    if (i > 0 && !TextUtils.isEmpty(contentsBean.getTxt())) {
                        content.append("\n");
                    }
                    if (!TextUtils.isEmpty(contentsBean.getTxt()))
                        content.append(contentsBean.getTxt());
                    // Each thumbnail takes its own item's big image, or itself when it has none.
                    if (!TextUtils.isEmpty(contentsBean.getImage())) {
                        images.add(contentsBean.getImage());
                        big_images.add(TextUtils.isEmpty(contentsBean.getBig_image()) ? contentsBean.getImage() : contentsBean.getBig_image());
                    }
                }

                // 设置文字内容、图片
                setContent(holder, content.toString(), bean.getBroadcaster());
                // The two image lists line up by index, one pair for each content item that has an
                // image.
                setVideoOrPhoto(holder, bean, images, big_images);
                // 显示位置
                holder.setText(R.id.tx_location, bean.getAddress());
                // The location line is hidden when the post has no address.
                holder.setVisible(R.id.tx_location, !TextUtils.isEmpty(bean.getAddress()));
                //设置评论
                setComments(holder, bean);
                //设置点赞功能
                setThumb(holder, bean);
                //item点击事件
                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row opens the post detail screen with the post id.
                        startActivity(new Intent(getContext(), PostDetailActivity.class)
                                .putExtra("id", bean.getId()));
                    }
                });
            }

            /**
             * 设置文字内容
             * 超过 max_line_count 行时，截断并显示全文按钮
             * @param holder
             * @param content
             */
            private void setContent(ViewHolder holder, String content, final OwnerBean broadcaster) {
                // Shows the joined text and, once it wraps past max_line_count lines, caps it
                // there; the full-text hint then shows only for posts without a broadcaster.
                final TextView tx_content = (TextView) holder.getView(R.id.tx_content);
                final TextView tx_full = (TextView) holder.getView(R.id.tx_full);
                //判断是否超过 max_line_count
                tx_content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself on its first call, so the line check runs
                        // once for this bind.
                        tx_content.getViewTreeObserver().removeOnPreDrawListener(this);
                        // A text that wraps to 7 lines is cut to 5 lines; 5 lines or fewer hide
                        // the full-text hint.
                        if (tx_content.getLineCount() > max_line_count) {
                            tx_content.setMaxLines(max_line_count);
                            tx_full.setVisibility(broadcaster == null ? View.VISIBLE : View.GONE);
                        } else {
                            tx_full.setVisibility(View.GONE);
                        }
                        // Returning true lets the current frame draw.
                        return true;
                    }
                });
                // The text is set after the listener is registered, so the pre-draw pass that
                // follows measures this content. A recycled view may still be cut from its last
                // post, so the line limit is lifted first.
                tx_content.setMaxLines(Integer.MAX_VALUE);
                tx_content.setText(content);
                // An empty text hides the text view.
                tx_content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

                // A post with a broadcaster shows the name as a link to that user's home page;
                // otherwise the link is hidden.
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

            /**
             * 设置视频或图片
             * 有视频显示视频，否则无图不显示，单图、多图
             * @param holder
             * @param imgList
             */
            private void setVideoOrPhoto(ViewHolder holder, PostBean bean, List<String> imgList, List<String> galleryList) {
                // A video comes before images: with a non-empty video URL only the cover and the
                // video area show. Otherwise the images fill a nine-grid capped at three cells;
                // with neither, both areas are hidden.
                final String video = bean.getVideo();
                if (!TextUtils.isEmpty(video)) {
                    holder.setVisible(R.id.ly_video, true);
                    holder.setVisible(R.id.ly_image, false);
                    holder.setImageUrl(R.id.img_video_cover, bean.getCover());

                    holder.setOnClickListener(R.id.ly_video, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getContext(), VideoPlayActivity.class).putExtra("path", video));
                        }
                    });
                } else if (imgList != null && imgList.size() > 0) {
                    holder.setVisible(R.id.ly_video, false);
                    holder.setVisible(R.id.ly_image, true);

                    // With 5 images, three cells show and the label reads "5图"; with 3 or fewer
                    // the label is hidden.
                    holder.setVisible(R.id.tx_img_count, galleryList.size() > 3);
                    holder.setText(R.id.tx_img_count, galleryList.size() + "图");

                    // 组装图片信息
                    List<ImageInfo> imageInfos = new ArrayList<>();
                    for (int i = 0; i < imgList.size(); i++) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setThumbnailUrl(imgList.get(i));
                        // Thumbnails and big images are paired by index; the lists are filled
                        // together, one pair per content item with an image.
                        imageInfo.setBigImageUrl(galleryList.get(i));
                        imageInfos.add(imageInfo);
                    }
                    //设置图片宽、高的比例，单图时按图片实际比例
                    float ratio = 1F;
                    // Only a single image uses its own aspect ratio from ImageUtil; otherwise the
                    // ratio passed as the single-image ratio stays 1.
                    if (imgList.size() == 1) {
                        ratio = ImageUtil.getImageRatio(imgList.get(0));
                    }
                    NineGridView nineGridView = (NineGridView) holder.getView(R.id.nine_grid_view);
                    // The single-image size is 700 scaled by PhoneUtil's screen rate; for example
                    // a rate of 1.5 gives 1050.
                    int singleImageSize = (int) (PhoneUtil.getScreenRate(getActivity()) * 700F);
                    nineGridView.setSingleImageRatio(ratio);
                    nineGridView.setSingleImageSize(singleImageSize);
                    nineGridView.setMaxSize(3);//最多显示三个
                    nineGridView.setShowMore(false);//不显示更多
                    // A new adapter on each bind makes the grid show this post's images instead of
                    // a recycled row's.
                    nineGridView.setAdapter(new NineGridViewClickAdapter(getActivity(), imageInfos));
                } else {
                    holder.setVisible(R.id.ly_video, false);
                    holder.setVisible(R.id.ly_image, false);
                }
            }

            /**
             * 设置评论
             * @param holder
             * @param bean
             */
            private void setComments(ViewHolder holder, PostBean bean) {
                // Shows up to two comment previews as "name：text", with the name part in the
                // black_text color; later comments are not shown here. Each previewed comment must
                // have an owner.
                List<ListCommentsBean> comments = bean.getComments();
                if (comments != null && comments.size() > 0) {
                    // 第一行评论
                    ListCommentsBean bean1 = comments.get(0);
                    String name1 = bean1.getOwner().getName() + "：";
                    String content1 = name1 + bean1.getTxt();
                    ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.black_text));
                    SpannableStringBuilder span1 = new SpannableStringBuilder(content1);
                    // The span covers the name plus the full-width colon: a name "ab" gives "ab："
                    // of length 3, so characters 0 to 2 are colored.
                    span1.setSpan(colorSpan1, 0, name1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tx_comment1, span1);
                    // 第二行评论
                    if (comments != null && comments.size() > 1) {
                        ListCommentsBean bean2 = comments.get(1);
                        String name2 = bean2.getOwner().getName() + "：";
                        String content2 = name2 + bean2.getTxt();
                        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.black_text));
                        SpannableStringBuilder span2 = new SpannableStringBuilder(content2);
                        span2.setSpan(colorSpan2, 0, name2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        holder.setText(R.id.tx_comment2, span2);
                        holder.setVisible(R.id.tx_comment2, true);
                    } else {
                        holder.setVisible(R.id.tx_comment2, false);
                    }
                    // 评论标签
                    String comment_icon = bean.getComment_icon();
                    // The comment tag image shows only when the post has a non-empty icon URL.
                    if (TextUtils.isEmpty(comment_icon)) {
                        holder.setVisible(R.id.img_comment_tag, false);
                    } else {
                        holder.setImageUrl(R.id.img_comment_tag, comment_icon);
                        holder.setVisible(R.id.img_comment_tag, true);
                    }
                    holder.setVisible(R.id.ly_comments, true);
                } else {
                    // A post without comments hides the whole comment block.
                    holder.setVisible(R.id.ly_comments, false);
                }
            }

            /**
             * 设置点赞功能
             * @param holder
             * @param bean
             */
            private void setThumb(ViewHolder holder, final PostBean bean) {
                // 点赞
                final TextView tx_thumb_up = (TextView) holder.getView(R.id.tx_thumb_up);
                // These counts come from the bean; thumbUp and thumbDown later read the shown text
                // back and add one to it.
                tx_thumb_up.setText("" + bean.getThumbup_count());
                tx_thumb_up.setSelected(bean.isHas_thumbup());
                tx_thumb_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Voting needs checkIsLogin to pass; otherwise no request is sent.
                        if (checkIsLogin())
                            thumbUp(bean.getId(), tx_thumb_up);
                    }
                });
                // 踩
                final TextView tx_thumb_down = (TextView) holder.getView(R.id.tx_thumb_down);
                tx_thumb_down.setText("" + bean.getThumbdown_count());
                tx_thumb_down.setSelected(bean.isHas_thumbdown());
                tx_thumb_down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkIsLogin())
                            thumbDown(bean.getId(), tx_thumb_down);
                    }
                });
                // 分享
                holder.setOnClickListener(R.id.ly_share, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer owns the post when the stored user id equals the owner id;
                        // owners get the delete option, and all others get the report option.
                        boolean isMine = AppConfigUtil.getUserID().equals(bean.getOwner().getId());
                        mSharePop.setShareData(bean.getShare());
                        mSharePop.setImpeach(!isMine, bean.getId(), "post");
                        mSharePop.setDelete(isMine, SharePop.DELETE_POST, bean.getId(), new SharePop.OnDeleteCallback() {
                            @Override
                            public void onDeleteCallback() {
                                // After a delete, the feed reloads from the first page.
                                onRefresh();
                            }
                        });
                        // The pop is shown against mRecycler.
                        mSharePop.showAtLocation(mRecycler);
                    }
                });
                // 评论
                holder.setText(R.id.tx_comment, "" + bean.getComment_count());
                // The comment count shows as selected once it is above zero.
                holder.getView(R.id.tx_comment).setSelected(bean.getComment_count() > 0);
                // 点击评论区域，进入详情页
                holder.setOnClickListener(R.id.ly_comment, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), PostDetailActivity.class)
                                .putExtra("id", bean.getId()));
                    }
                });
            }
        };

        // 头部
        mHeadView = View.inflate(getContext(), R.layout.head_live, null);
        // initHead has to run before getHeadData and getLives, since their callbacks use mBanner,
        // mLiveList and mLiveAdapter.
        initHead();
        // 广告
        getHeadData();
        // 直播列表
        getLives();
        // 加载头部
        mAdapter = new HeaderAndFooterWrapper<>(adapter);
        // The header is added before the wrapper is attached, so position 0 is the header from the
        // first layout on.
        mAdapter.addHeaderView(mHeadView);

        mRecycler.setAdapter(mAdapter);
    }


    /**
     * 设置头部
     */
    private void initHead() {
        // 初始化Banner
        mBanner = (Banner) mHeadView.findViewById(R.id.banner);
        mBanner.setBannerStyle(1);
        mBanner.setIndicatorGravity(6);
        mBanner.setImageLoader(new BannerImageLoader());
        // The banner moves to its next page every 3000 ms.
        mBanner.setDelayTime(3000);

        // 添加监听
        mHeadView.findViewById(R.id.ly_more).setOnClickListener(this);

        // 初始 直播列表
        mRecycler_liver = (RecyclerView) mHeadView.findViewById(R.id.recycler_liver);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Hosts scroll sideways inside the vertical post list.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler_liver.setLayoutManager(linearLayoutManager);
        mRecycler_liver.setHasFixedSize(false);
        mRecycler_liver.addItemDecoration(new HorizontalDecoration());

        // 初始 适配器
        mLiveList = new ArrayList<>();
        // Host adapter on mLiveList, which getLives fills.
        mLiveAdapter = new CommonAdapter<LiverBean>(getContext(), R.layout.item_live, mLiveList) {
            @Override
            protected void convert(ViewHolder holder, final LiverBean bean, int position) {
                // 头像
                holder.setImageUrl(R.id.img_cover, bean.getAvatar());
                // 名字
                holder.setText(R.id.tx_name, bean.getName());
                // 在线人数
                holder.setText(R.id.tx_pv, String.valueOf(bean.getPv()));
                // 进入主播主页
                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a host opens that user's home page with the same "user" extra
                        // that the broadcaster link uses.
                        startActivity(new Intent(getContext(), HomePageActivity.class).putExtra("user", bean.getId()));
                    }
                });
            }
        };
        mRecycler_liver.setAdapter(mLiveAdapter);
    }

    /**
     * 广告头部
     */
    private void getHeadData() {
        // On success the banner receives the live banners from the app config and starts; on
        // failure only a message is shown.
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean appConfig) {
                final List<BannerBean> banners = appConfig.getLive_banners();
                mBanner.update(banners);
                mBanner.setOnBannerClickListener(new OnBannerClickListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // The code subtracts one, taking the listener's position as one-based, so
                        // position 1 opens the first banner's URL.
                        BannerBean item = banners.get(position - 1);
                        startH5ByUrl(item.getUrl());
                    }
                });
                mBanner.start();
            }

            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * 直播列表
     */
    private void getLives() {
        // Hosts come from the "categories" field of the response. Each success appends without
        // clearing, which is why onRefresh calls this only when the list is empty.
        HttpUtil.get("live/hots/", null, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = JSONObject.parseObject(json);
                String categories = jsonObject.getString("categories");
                List<LiverBean> list = JSONObject.parseArray(categories, LiverBean.class);
                mLiveList.addAll(list);
                // A full notify redraws every host row.
                mLiveAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * 点赞
     */
    private void thumbUp(String id, final TextView view) {
        // On success the view is marked selected and the number shown in it goes up by one; the
        // bean's count is not changed. A blank count becomes "1", and a non-numeric count stays as
        // it is after the NumberFormatException is logged.
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("type", "post");
        HttpUtil.get("action/thumbup/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = JSONObject.parseObject(json);
                showMsg(jsonObject.getString("message"));
                view.setSelected(true);
                try {
                    String count = view.getText().toString();
                    if (TextUtils.isEmpty(count)) {
                        view.setText("1");
                    } else {
                        // For example, "12" becomes "13".
                        int i = Integer.valueOf(count) + 1;
                        view.setText("" + i);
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
     * 踩
     */
    private void thumbDown(String id, final TextView view) {
        // Same flow as thumbUp, but against the thumbdown endpoint, and only the down view
        // changes.
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("type", "post");
        HttpUtil.get("action/thumbdown/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = JSONObject.parseObject(json);
                showMsg(jsonObject.getString("message"));
                view.setSelected(true);
                try {
                    String count = view.getText().toString();
                    if (TextUtils.isEmpty(count)) {
                        view.setText("1");
                    } else {
                        int i = Integer.valueOf(count) + 1;
                        view.setText("" + i);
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
     * 帖子列表
     */
    private void getData() {
        // The cursor is written into the shared mParams before each request, so the params always
        // carry the latest current_id.
        mParams.put("current_id", mCurrent_id);
        // The first page goes to "posts/". Later pages use the URL the server returned, with
        // current_id and category 3 still sent as parameters. Whether this is the first page is
        // noted now: a refresh may clear mNextUrl before an earlier page's answer arrives.
        final boolean firstPage = TextUtils.isEmpty(mNextUrl);
        HttpUtil.get(firstPage ? "posts/" : mNextUrl, mParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                // The response is parsed into a PostListBean whose results hold the page's posts
                // and whose next field holds the next-page URL.
                PostListBean bean = JSONObject.parseObject(json, PostListBean.class);
                // A first-page load clears the old posts before the new page is appended. Later
                // pages only append.
                if (firstPage) {
                    mList.clear();
                }
                mList.addAll(bean.getResults());
                // A full notify also rebinds the header.
                mAdapter.notifyDataSetChanged();

                // 发帖后重新加载，滚动到第一条帖子(没有数据时不滚动)
                if (mIsRefresh && mList.size() > 0) {
                    mIsRefresh = false;
                    // Position 1 is the first post, since the header occupies position 0.
                    mRecycler.scrollToPosition(1);
                }

                // The next-page URL that this page gives.
                mNextUrl = bean.getNext();
                // Both indicators are closed on success and on error, so whichever one is showing
                // stops.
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
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Clearing mNextUrl makes getData target "posts/" and clear mList when the answer arrives;
        // the cursor becomes "0".
        mNextUrl = null;
        mCurrent_id = "0";
        getData();
        // 刷新直播列表
        if (mLiveList == null || mLiveList.size() <= 0) {
            getLives();
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadmore() {
        if (!TextUtils.isEmpty(mNextUrl)) {
            // The cursor is the id of the last loaded post, so at least one post has to be in
            // mList.
            mCurrent_id = mList.get(mList.size() - 1).getId();
            getData();
        } else {
            // Without a next URL there is no further page, so the indicator is only closed.
            closeLoadmore();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Request code 11 is matched in onActivityResult, and the "isLive" extra is true for posts
        // made from this feed.
        if (id == R.id.img_post) {// 发帖
            if (checkIsLogin())
                startActivityForResult(new Intent(getContext(), PostNewActivity.class).putExtra("isLive", true), 11);
        } else if (id == R.id.ly_more) {// 查看更多直播
            startActivity(new Intent(getContext(), LiveActivity.class));
        } else if (id == R.id.img_top) {// 回到顶部
            // Position 0 is the header, so this returns to the very top of the feed.
            mRecycler.scrollToPosition(0);
        }
    }

    /**
     * 开始轮播
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers calls before initHead has built the banner.
        if (mBanner != null) {
            mBanner.startAutoPlay();
        }
    }

    /**
     * 停止轮播
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBanner != null) {
            mBanner.stopAutoPlay();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 11 counts as a new post; it sets mIsRefresh so the reload
        // scrolls to the first post.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {// 上传了帖子
                // 重新加载
                mIsRefresh = true;
                onRefresh();
            }
        }
    }

    /**
     * EventBus 发送的消息
     * @param event
     */
    public void onEventMainThread(MessageEvent event) {
        // EventBus calls this by its method name on the main thread while the fragment is
        // registered; only the "refresh_post" message is handled here.
        String message = event.getMessage();
        if ("refresh_post".equals(message)) {
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreatingView, so no event reaches the fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
