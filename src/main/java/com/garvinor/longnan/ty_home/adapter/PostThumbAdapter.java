/*
 * Binds a single-row action bar for a post detail list: thumb-up and thumb-down counts, a share
 * button, the comment count, and either a broadcaster card with a follow toggle or a shop card.
 * Thumb clicks first pass checkIsLogin, which opens the login screen and stops the request when
 * the user is not logged in; thumbUp and thumbDown then send their request and, on success, mark
 * the bean and raise both the stored count and the number shown. The follow toggle goes through
 * focus, which sends like or unlike from the broadcaster's current flag. Share is handed to the
 * hosting PostDetailActivity.
 */
package com.garvinor.longnan.ty_home.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.LoginActivity;
import com.garvinor.longnan.ty_home.PostDetailActivity;
import com.garvinor.longnan.ty_home.bean.OwnerBean;
import com.garvinor.longnan.ty_home.bean.PostBean;
import com.garvinor.longnan.ty_market.ShopDetailActivity;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.utils.ToastUtil;

import java.util.List;

/**
 * 点赞
 */
public class PostThumbAdapter extends DelegateAdapter.Adapter {

    /**
     * Typed as PostDetailActivity rather than a plain Activity because the share click calls its
     * share method.
     */
    private PostDetailActivity mActivity;
    /**
     * The post read by binds and changed by thumbUp, thumbDown and focus, so a rebind reflects the
     * results of earlier clicks.
     */
    private PostBean bean;

    public PostThumbAdapter(PostDetailActivity activity, PostBean bean) {
        this.mActivity = activity;
        this.bean = bean;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_post_thumb, null);
        return new ViewHolder(mActivity, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final TextView tx_thumb_up = (TextView) holder.getView(R.id.tx_thumb_up);
        // The count is shown as plain digits; thumbUp parses this same text back to raise it by
        // one.
        tx_thumb_up.setText("" + bean.getThumbup_count());
        tx_thumb_up.setSelected(bean.isHas_thumbup());
        tx_thumb_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not being logged in stops the request here and checkIsLogin has already opened
                // the login screen.
                if (checkIsLogin()) {
                    thumbUp(bean.getId(), tx_thumb_up);
                }
            }
        });

        final TextView tx_thumb_down = (TextView) holder.getView(R.id.tx_thumb_down);
        tx_thumb_down.setText("" + bean.getThumbdown_count());
        tx_thumb_down.setSelected(bean.isHas_thumbdown());
        tx_thumb_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkIsLogin()) {
                    thumbDown(bean.getId(), tx_thumb_down);
                }
            }
        });

        holder.setOnClickListener(R.id.ly_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.share();
            }
        });

        // 评论数
        holder.setText(R.id.tx_comment, "" + bean.getComment_count());
        // The comment count is drawn selected only when there is at least one comment.
        holder.getView(R.id.tx_comment).setSelected(bean.getComment_count() > 0);

        // 播主信息和商铺信息
        final OwnerBean broadcaster = bean.getBroadcaster();
        final PostBean.ShopBean shop = bean.getShop();
        // The broadcaster card takes priority over the shop card; when both are null neither
        // card's visibility is set here, so the layout's own defaults stand.
        if (broadcaster != null) {
            holder.setVisible(R.id.ly_broadcaster, true);
            holder.setImageUrl(R.id.img_avatar_broadcaster, broadcaster.getAvatar());
            holder.setText(R.id.tx_name_broadcaster, broadcaster.getName());
            // A broadcaster with pv 120 and 8 fans shows "120人气  8粉丝".
            holder.setText(R.id.tx_pv_broadcaster, broadcaster.getPv() + "人气  " + broadcaster.getFans_count() + "粉丝");
            holder.getView(R.id.img_focus).setSelected(broadcaster.isHas_liked());
            holder.setOnClickListener(R.id.img_focus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {// 当播主有信息时才能点击
                    // The current has_liked value is read at click time, and focus flips it on
                    // success, so repeated clicks alternate like and unlike.
                    focus(broadcaster.isHas_liked(), broadcaster.getId(), (ImageView) v);
                }
            });
            holder.setOnClickListener(R.id.img_to_circle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.startActivity(new Intent(mActivity, HomePageActivity.class)
                            .putExtra("user", broadcaster.getId()));
                }
            });
        } else if (shop != null) {
            holder.setVisible(R.id.ly_shop, true);
            holder.setText(R.id.tx_name_shop, shop.getName());
            holder.setText(R.id.tx_product_count, "在售宝贝" + shop.getProduct_count() + "件");
            List<String> product_images = shop.getProduct_images();
            // Only the first product image is shown; with a null or empty list img_product is left
            // as it was.
            if (product_images != null && product_images.size() > 0) {
                String product_image = product_images.get(0);
                holder.setImageUrl(R.id.img_product, product_image);
            }
            holder.setOnClickListener(R.id.img_to_shop, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.startActivity(new Intent(mActivity, ShopDetailActivity.class)
                            .putExtra("id", shop.getId()));
                }
            });

        }
    }

    /**
     * isLike is the state before the click: true sends "action/unlike/", false sends
     * "action/like/", both with type "user".
     */
    private void focus(final boolean isLike, String userId, final ImageView img_focus) {
        HttpParams params = new HttpParams();
        params.put("id", userId);
        params.put("type", "user");
        HttpUtil.get(isLike ? "action/unlike/" : "action/like/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                // The icon and broadcaster.has_liked are both set to the opposite of the state
                // sent, so a second click before a rebind sends the opposite action.
                bean.getBroadcaster().setHas_liked(!isLike);
                if (img_focus != null) {
                    img_focus.setSelected(!isLike);
                }
            }

            @Override
            public void onError(String errMsg) {
                // Only failures show a toast; a successful follow change updates the icon
                // silently.
                ToastUtil.show(errMsg, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // All rows from this adapter use view type 2, which differs from the 0 used by
        // PostHeadNormalAdapter.
        return 2;
    }

    /**
     * Only swaps the post used by later binds; views already bound keep their content until they
     * are bound again.
     */
    public void refresh(PostBean bean) {
        this.bean = bean;
    }

    @Override
    public int getItemCount() {
        // Always one row: the whole action bar is a single item.
        return 1;
    }

    /**
     * Returns true when logged in; otherwise starts LoginActivity and returns false so the caller
     * skips its request.
     */
    public boolean checkIsLogin() {
        boolean isLogin = true;
        if (!AppConfigUtil.isLogin()) { // 如果未登录，跳转到登录页
            isLogin = false;
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        }
        return isLogin;
    }

    // 点赞
    private void thumbUp(String id, final TextView view) {
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("type", "post");
        // Always sends "action/thumbup/" with type "post"; there is no undo path, so a second
        // click sends another thumb-up request.
        HttpUtil.get("action/thumbup/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = JSONObject.parseObject(json);
                String message = jsonObject.getString("message");
                showMsg(message);

                // After a successful request the count shown is raised by one, taken from the text
                // on screen; the bean is raised too, so a rebind shows the same.
                bean.setHas_thumbup(true);
                bean.setThumbup_count(bean.getThumbup_count() + 1);
                view.setSelected(true);
                try {
                    String str = view.getText().toString();
                    if (TextUtils.isEmpty(str)) {
                        view.setText("1");
                    } else {
                        // Text "12" becomes "13". Text that does not parse logs the exception and
                        // leaves the text as it was, while the bean has already been raised above.
                        int count = Integer.valueOf(str);
                        view.setText("" + (count + 1));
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

    // 点踩
    private void thumbDown(String id, final TextView view) {
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("type", "post");
        // Always sends "action/thumbdown/" with type "post", with no undo path, in the same way as
        // thumbUp.
        HttpUtil.get("action/thumbdown/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = JSONObject.parseObject(json);
                String message = jsonObject.getString("message");
                showMsg(message);

                // Works the same way as thumbUp, but for the down count: the view is marked
                // selected and its displayed number goes up by one, as does the bean's.
                bean.setHas_thumbdown(true);
                bean.setThumbdown_count(bean.getThumbdown_count() + 1);
                view.setSelected(true);
                try {
                    String text = view.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        view.setText("1");
                    } else {
                        // Text "4" becomes "5"; text that does not parse is left as it was after
                        // the exception is logged.
                        int count = Integer.valueOf(text);
                        view.setText("" + (count + 1));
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
     * Shows either the server's message or the error text as a short toast.
     */
    private void showMsg(String msg) {
        ToastUtil.show(msg, Toast.LENGTH_SHORT);
    }

}
