/*
 * Bottom pop-up for choosing and sending a reward amount. When the view is built, it loads four
 * amounts from the app config into the option labels. A tap on an option stores that amount and
 * highlights it. A tap on the reward button passes a positive amount to the listener and closes
 * the pop. Each show also fetches the user's balance into mTx_my_point. Dismissing resets the
 * choice and the highlights, so every opening starts with nothing selected.
 */
package com.garvinor.longnan.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvinor.longnan.R;
import com.garvinor.longnan.app.H5Activity;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.pop.BaseBottomPop;
import com.garvinor.utils.PhoneUtil;
import com.garvinor.utils.ToastUtil;

import java.util.List;

public class RewardPop extends BaseBottomPop implements View.OnClickListener {

    private View mView;
    /**
     * 0 means no option is chosen. Only a value above 0 can be sent, and dismiss sets it back to
     * 0.
     */
    private int mRewardAmount = 0;//打赏数量
    private OnRewardListener mListener;
    /**
     * Null until the config request succeeds. Indexes 0 to 3 belong to options 1 to 4 in order.
     */
    private List<Integer> mRewards;
    private TextView mTx_my_point, mTx_point1, mTx_point2, mTx_point3, mTx_point4;
    private View mBg_reward1, mBg_reward2, mBg_reward3, mBg_reward4;
    private ImageView mImg_shine1, mImg_shine2, mImg_shine3, mImg_shine4;
    private ImageView mImg_point1, mImg_point2, mImg_point3, mImg_point4;

    public RewardPop(Context context, OnRewardListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public View getContentView() {
        mView = View.inflate(mContext, R.layout.pop_reward, null);
        return mView;
    }

    @Override
    public void initView() {
        FrameLayout ly_outside = mView.findViewById(R.id.ly_outside);
        ly_outside.setOnClickListener(this);
        // As in the other bottom pop-ups, the sheet is lifted by the navigation bar height through
        // its bottom margin.
        int navigationBarHeight = PhoneUtil.getNavigationBarHeight(mContext);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLy_pop.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, navigationBarHeight);
        mLy_pop.requestLayout();

        mView.findViewById(R.id.ly_point1).setOnClickListener(this);
        mBg_reward1 = mView.findViewById(R.id.bg_reward1);
        mImg_shine1 = mView.findViewById(R.id.img_shine1);
        mImg_point1 = mView.findViewById(R.id.img_point1);
        mTx_point1 = mView.findViewById(R.id.tx_point1);

        mView.findViewById(R.id.ly_point2).setOnClickListener(this);
        mBg_reward2 = mView.findViewById(R.id.bg_reward2);
        mImg_shine2 = mView.findViewById(R.id.img_shine2);
        mImg_point2 = mView.findViewById(R.id.img_point2);
        mTx_point2 = mView.findViewById(R.id.tx_point2);

        mView.findViewById(R.id.ly_point3).setOnClickListener(this);
        mBg_reward3 = mView.findViewById(R.id.bg_reward3);
        mImg_shine3 = mView.findViewById(R.id.img_shine3);
        mImg_point3 = mView.findViewById(R.id.img_point3);
        mTx_point3 = mView.findViewById(R.id.tx_point3);

        mView.findViewById(R.id.ly_point4).setOnClickListener(this);
        mBg_reward4 = mView.findViewById(R.id.bg_reward4);
        mImg_shine4 = mView.findViewById(R.id.img_shine4);
        mImg_point4 = mView.findViewById(R.id.img_point4);
        mTx_point4 = mView.findViewById(R.id.tx_point4);

        mView.findViewById(R.id.tx_get_point).setOnClickListener(this);
        mTx_my_point = mView.findViewById(R.id.tx_my_point);
        mView.findViewById(R.id.img_reward).setOnClickListener(this);

        // The amounts are fetched when the view is built (again on an option tap if that failed),
        // not each time the sheet is shown.
        getData();
    }

    /**
     * On success, this reads the first four config entries and labels each option with its amount
     * followed by the unit text. For example, a value of 20 becomes "20豆豆".
     */
    private void getData() {
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean appConfig) {
                mRewards = appConfig.getRewards();
                mTx_point1.setText(mRewards.get(0) + "豆豆");
                mTx_point2.setText(mRewards.get(1) + "豆豆");
                mTx_point3.setText(mRewards.get(2) + "豆豆");
                mTx_point4.setText(mRewards.get(3) + "豆豆");
            }

            // If the request fails, mRewards stays null; the user is told, and tapping an option
            // asks for the amounts again.
            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no amounts loaded, an option tap starts a new fetch and returns, so the
        // mRewards.get calls below are reached only when the list is present.
        if (mRewards == null && (id == R.id.ly_point1 || id == R.id.ly_point2 || id == R.id.ly_point3 || id == R.id.ly_point4)) {
            getData();
            return;
        }
        switch (id) {
            case R.id.ly_point1:
                mRewardAmount = mRewards.get(0);
                changeSelectedStatus(1);
                break;
            case R.id.ly_point2:
                mRewardAmount = mRewards.get(1);
                changeSelectedStatus(2);
                break;
            case R.id.ly_point3:
                mRewardAmount = mRewards.get(2);
                changeSelectedStatus(3);
                break;
            case R.id.ly_point4:
                mRewardAmount = mRewards.get(3);
                changeSelectedStatus(4);
                break;
            case R.id.ly_outside:
                dismiss();
                break;
            case R.id.tx_get_point:
                // Opens H5Activity with the extra name "zuandou" so the user can go to another
                // screen from the sheet.
                mContext.startActivity(new Intent(mContext, H5Activity.class).putExtra("name", "zuandou"));
                break;
            case R.id.img_reward:
                // Example: with amounts 10, 20, 50 and 100, tapping option 2 stores 20, and this
                // button then calls onReward(20) and dismisses. Without a selection, a toast asks
                // the user to choose an amount.
                if (mRewardAmount > 0) {
                    mListener.onReward(mRewardAmount);
                    dismiss();
                } else {
                    ToastUtil.show("请选择打赏数量", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Clears all four options first, then highlights only the one numbered by status. Any status
     * outside 1 to 4, such as the 0 that dismiss passes, leaves every option cleared.
     */
    private void changeSelectedStatus(int status) {
        mBg_reward1.setSelected(false);
        mImg_shine1.setSelected(false);
        mImg_point1.setImageResource(R.drawable.ic_reward_point_normal);

        mBg_reward2.setSelected(false);
        mImg_shine2.setSelected(false);
        mImg_point2.setImageResource(R.drawable.ic_reward_point_normal);

        mBg_reward3.setSelected(false);
        mImg_shine3.setSelected(false);
        mImg_point3.setImageResource(R.drawable.ic_reward_point_normal);

        mBg_reward4.setSelected(false);
        mImg_shine4.setSelected(false);
        mImg_point4.setImageResource(R.drawable.ic_reward_point_normal);

        switch (status) {
            case 1:
                mBg_reward1.setSelected(true);
                mImg_shine1.setSelected(true);
                mImg_point1.setImageResource(R.drawable.ic_reward_point_large);
                break;
            case 2:
                mBg_reward2.setSelected(true);
                mImg_shine2.setSelected(true);
                mImg_point2.setImageResource(R.drawable.ic_reward_point_large);
                break;
            case 3:
                mBg_reward3.setSelected(true);
                mImg_shine3.setSelected(true);
                mImg_point3.setImageResource(R.drawable.ic_reward_point_large);
                break;
            case 4:
                mBg_reward4.setSelected(true);
                mImg_shine4.setSelected(true);
                mImg_point4.setImageResource(R.drawable.ic_reward_point_large);
                break;
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The balance is requested on every show and written into the label whenever the callback
        // arrives. The pop is shown right away without waiting for it.
        AppConfigUtil.getBalance(new AppConfigUtil.BalanceCallback() {
            @Override
            public void onCallback(int balance) {
                mTx_my_point.setText(String.valueOf(balance));
            }
        });
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAtLocation(View parent) {
        // Same balance refresh as showAsDropDown, so both ways of showing the pop display a
        // current figure.
        AppConfigUtil.getBalance(new AppConfigUtil.BalanceCallback() {
            @Override
            public void onCallback(int balance) {
                mTx_my_point.setText(String.valueOf(balance));
            }
        });
        super.showAtLocation(parent);
    }

    /**
     * The reset runs after the parent dismiss so that the next show starts with no amount chosen
     * and no option highlighted.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mRewardAmount = 0;
        changeSelectedStatus(0);
    }

    /**
     * Receives the chosen amount, which is always greater than 0 when called from this pop.
     */
    public interface OnRewardListener {
        void onReward(int amount);
    }
}
