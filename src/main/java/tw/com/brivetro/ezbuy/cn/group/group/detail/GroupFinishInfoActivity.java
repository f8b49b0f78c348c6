/*
 * Shows a finished group purchase as up to five tabs. Each tab swaps its fragment into
 * R.id.container through changeFragment, which hides all fragments and then shows or creates the
 * tagged one. getExtras reads type, id, name and source, and closes the screen with a toast when
 * no id arrives. findViews picks the visible tabs by type, leaving ezbuy groups only the info and
 * send order tabs. A flag set through setIsNotifyExist guards leaving: while it is true, back
 * presses and tab taps open a confirm dialog whose OK button finishes the screen instead of
 * navigating.
 */
package tw.com.brivetro.ezbuy.cn.group.group.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.FollowingOrderInfoFragment;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.LeadingOrderInfoFragment;
import tw.com.brivetro.ezbuy.cn.group.sendOrder.SendOrderFinishFragment;
import tw.com.brivetro.ezbuy.cn.group.statistical.StatisticalFinishListFragment;
import tw.com.brivetro.ezbuy.cn.group.takeInfo.list.TakeInfoListFragment;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;

// ===== 結單團購詳細資訊 Activity =====
public class GroupFinishInfoActivity extends BaseActivity {

    private enum pageType {FinishGroupInfo, OrderInfo, SendStatisticalList, TakeInfo, SendOrder}

    private TextView mTvFinishGroupInfo, mTvOrderInfo, mTvSendStatisticalList, mTvTakeInfo, mTvSendOrder;
    /**
     * Two order info fields exist because the OrderInfo page uses a different fragment class and
     * tag for leading and following groups.
     */
    private Fragment groupInfoFragment, statisticalFinishListFragment, takeInfoFragment, sendOrderFinishFragment;
    private Fragment leadingOrderInfoFragment, followingOrderInfoFragment;

    /**
     * Unsaved-change flag: set by setIsNotifyExist, read by checkIsNotifyExist and handed to the
     * base class through isNotifyWhenPressBottomBar; it starts false, so navigation is free until
     * something sets it.
     */
    private boolean mIsNotifyWhenExist = false;
    private int mGroupType, mGroupSource;
    private String mGroupId, mGroupName;


    @Override
    protected int setContentView() {
        return R.layout.activity_group_finish_info;
    }

    @Override
    protected void getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mGroupType = bundle.getInt("EXTRAS_GROUP_TYPE", EzBuyConstants.GroupType.leadingGroup);
            mGroupId = bundle.getString("EXTRAS_GROUP_ID", "");
            // The group name is passed only to the statistical and take info fragments when they
            // are created; an absent name defaults to an empty string.
            mGroupName = bundle.getString("EXTRAS_GROUP_NAME", "");
            mGroupSource = bundle.getInt("EXTRAS_GROUP_SOURCE", EzBuyConstants.CreateGroupSourceType.createByFrontend);
        }

        // An empty or missing id closes the screen, since every page built below is created with
        // it.
        if (TextUtils.isEmpty(mGroupId)) {
            UiUtility.showToast(this, R.string.toast_api_error);
            finish();
        }
    }

    @Override
    protected void findViews() {
        mTvFinishGroupInfo = (TextView) findViewById(R.id.tv_finish_group_info);
        mTvFinishGroupInfo.setOnClickListener(mOnClickListener);
        // The info tab starts selected to match the page that onCreate opens first.
        mTvFinishGroupInfo.setSelected(true);
        mTvOrderInfo = (TextView) findViewById(R.id.tv_order_info);
        mTvOrderInfo.setOnClickListener(mOnClickListener);
        mTvSendStatisticalList = (TextView) findViewById(R.id.tv_send_statistical_list);
        mTvSendStatisticalList.setOnClickListener(mOnClickListener);
        mTvTakeInfo = (TextView) findViewById(R.id.tv_take_info);
        mTvTakeInfo.setOnClickListener(mOnClickListener);
        mTvSendOrder = (TextView) findViewById(R.id.tv_send_order);
        mTvSendOrder.setOnClickListener(mOnClickListener);

        // Needs mGroupType from getExtras. Leading groups get every tab except send order;
        // following groups trade the statistical list and take info tabs for send order.
        if (mGroupType == EzBuyConstants.GroupType.leadingGroup) {
            mTvFinishGroupInfo.setVisibility(View.VISIBLE);
            mTvOrderInfo.setVisibility(View.VISIBLE);
            mTvSendStatisticalList.setVisibility(View.VISIBLE);
            mTvTakeInfo.setVisibility(View.VISIBLE);
            mTvSendOrder.setVisibility(View.GONE);

        } else if (mGroupType == EzBuyConstants.GroupType.followingGroup) {
            mTvFinishGroupInfo.setVisibility(View.VISIBLE);
            mTvOrderInfo.setVisibility(View.VISIBLE);
            mTvSendStatisticalList.setVisibility(View.GONE);
            mTvTakeInfo.setVisibility(View.GONE);
            mTvSendOrder.setVisibility(View.VISIBLE);
        }
        // Ezbuy 只能看到下單和結單資訊
        else if (mGroupType == EzBuyConstants.GroupType.ezbuyGroup) {
            mTvFinishGroupInfo.setVisibility(View.VISIBLE);
            mTvOrderInfo.setVisibility(View.GONE);
            mTvSendStatisticalList.setVisibility(View.GONE);
            mTvTakeInfo.setVisibility(View.GONE);
            mTvSendOrder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isBottomBar() {
        return true;
    }

    @Override
    protected boolean isNotifyWhenPressBottomBar() {
        // Returns the live unsaved-change flag, so the base class sees its current value whenever
        // it asks.
        return mIsNotifyWhenExist;
    }

    @Override
    protected boolean isNotifyExist() {
        return false;
    }

    @Override
    protected Activity thisActivity() {
        return GroupFinishInfoActivity.this;
    }

    @Override
    protected BottomBarType getBottomBarType() {
        // For example ezbuyGroup yields ezbuy, and a type matching none of the three constants
        // yields none.
        return (mGroupType == EzBuyConstants.GroupType.ezbuyGroup) ? BottomBarType.ezbuy : (mGroupType == EzBuyConstants.GroupType.followingGroup) ? BottomBarType.follow_group : (mGroupType == EzBuyConstants.GroupType.leadingGroup) ? BottomBarType.leading_group : BottomBarType.none;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        changeFragment(pageType.FinishGroupInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // checkIsNotifyExist returns true after opening the dialog, so normal back navigation is
        // skipped; the screen then closes only if the dialog's OK is chosen.
        if (!checkIsNotifyExist()) {
            super.onBackPressed();
        }
    }

    /**
     * Every case first asks checkIsNotifyExist, so while the flag is set no tab change happens and
     * the dialog shows instead; the isSelected check then skips the tab already open.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_finish_group_info:
                    if (!checkIsNotifyExist()) {
                        if (!mTvFinishGroupInfo.isSelected()) {
                            getSupportActionBar().setTitle(R.string.my_group_tab_finish_group_info);
                            mTvFinishGroupInfo.setSelected(true);
                            mTvOrderInfo.setSelected(false);
                            mTvSendStatisticalList.setSelected(false);
                            mTvTakeInfo.setSelected(false);
                            mTvSendOrder.setSelected(false);
                            changeFragment(pageType.FinishGroupInfo);
                        }
                    }
                    break;
                case R.id.tv_order_info:
                    if (!checkIsNotifyExist()) {
                        if (!mTvOrderInfo.isSelected()) {
                            getSupportActionBar().setTitle(R.string.my_group_title_order_info);
                            mTvFinishGroupInfo.setSelected(false);
                            mTvOrderInfo.setSelected(true);
                            mTvSendStatisticalList.setSelected(false);
                            mTvTakeInfo.setSelected(false);
                            mTvSendOrder.setSelected(false);
                            changeFragment(pageType.OrderInfo);
                        }
                    }
                    break;
                case R.id.tv_send_statistical_list:
                    if (!checkIsNotifyExist()) {
                        if (!mTvSendStatisticalList.isSelected()) {
                            getSupportActionBar().setTitle(R.string.my_group_tab_send_statistical_list);
                            mTvFinishGroupInfo.setSelected(false);
                            mTvOrderInfo.setSelected(false);
                            mTvSendStatisticalList.setSelected(true);
                            mTvTakeInfo.setSelected(false);
                            mTvSendOrder.setSelected(false);
                            changeFragment(pageType.SendStatisticalList);
                        }
                    }
                    break;
                case R.id.tv_take_info:
                    if (!checkIsNotifyExist()) {
                        if (!mTvTakeInfo.isSelected()) {
                            getSupportActionBar().setTitle(R.string.my_group_title_take_info);
                            mTvFinishGroupInfo.setSelected(false);
                            mTvOrderInfo.setSelected(false);
                            mTvSendStatisticalList.setSelected(false);
                            mTvTakeInfo.setSelected(true);
                            mTvSendOrder.setSelected(false);
                            changeFragment(GroupFinishInfoActivity.pageType.TakeInfo);
                        }
                    }
                    break;
                case R.id.tv_send_order:
                    if (!checkIsNotifyExist()) {
                        if (!mTvSendOrder.isSelected()) {
                            getSupportActionBar().setTitle(R.string.my_group_title_send_order);
                            mTvFinishGroupInfo.setSelected(false);
                            mTvOrderInfo.setSelected(false);
                            mTvSendStatisticalList.setSelected(false);
                            mTvTakeInfo.setSelected(false);
                            mTvSendOrder.setSelected(true);
                            changeFragment(GroupFinishInfoActivity.pageType.SendOrder);
                        }
                    }
            }
        }
    };

    private void changeFragment(pageType pageType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();        // 取得上一個 fragment 並隱藏

        // Hiding all attached fragments first leaves only the target page visible once the
        // transaction runs.
        if (fragmentManager.getFragments() != null && fragmentManager.getFragments().size() > 0) {
            for (Fragment fragment : fragmentManager.getFragments())
                transaction.hide(fragment);
        }

        if (pageType == GroupFinishInfoActivity.pageType.FinishGroupInfo) {
            // Tag lookup reuses an existing instance, for example one the manager restored,
            // instead of adding another on top.
            groupInfoFragment = fragmentManager.findFragmentByTag("groupInfoFragment");

            if (groupInfoFragment == null) {
                // The finishGroup status makes this the finished-group variant of the info
                // fragment.
                groupInfoFragment = GroupInfoFragment.newInstance(mGroupType, EzBuyConstants.GroupStatus.finishGroup, mGroupId, mGroupSource);
                transaction.add(R.id.container, groupInfoFragment, "groupInfoFragment");

            } else {
                transaction.show(groupInfoFragment);
            }

        } else if (pageType == GroupFinishInfoActivity.pageType.OrderInfo) {
            // 團長
            if (mGroupType == EzBuyConstants.GroupType.leadingGroup) {
                leadingOrderInfoFragment = fragmentManager.findFragmentByTag("leadingOrderInfoFragment");

                if (leadingOrderInfoFragment == null) {
                    leadingOrderInfoFragment = LeadingOrderInfoFragment.newInstance(mGroupId);
                    transaction.add(R.id.container, leadingOrderInfoFragment, "leadingOrderInfoFragment");

                } else {
                    transaction.show(leadingOrderInfoFragment);
                }

                // 團員
            } else if (mGroupType == EzBuyConstants.GroupType.followingGroup) {
                followingOrderInfoFragment = fragmentManager.findFragmentByTag("followingOrderInfoFragment");

                if (followingOrderInfoFragment == null) {
                    // Only the following-group variant also receives the group source.
                    followingOrderInfoFragment = FollowingOrderInfoFragment.newInstance(mGroupId, mGroupSource);
                    transaction.add(R.id.container, followingOrderInfoFragment, "followingOrderInfoFragment");

                } else {
                    transaction.show(followingOrderInfoFragment);
                }
            }

        } else if (pageType == GroupFinishInfoActivity.pageType.SendStatisticalList) {
            statisticalFinishListFragment = fragmentManager.findFragmentByTag("statisticalFinishListFragment");

            if (statisticalFinishListFragment == null) {
                // Receives the group name read in getExtras along with the id.
                statisticalFinishListFragment = StatisticalFinishListFragment.newInstance(mGroupId, mGroupName);
                transaction.add(R.id.container, statisticalFinishListFragment, "statisticalFinishListFragment");

            } else {
                transaction.show(statisticalFinishListFragment);
            }

        } else if (pageType == GroupFinishInfoActivity.pageType.TakeInfo) {
            takeInfoFragment = fragmentManager.findFragmentByTag("takeInfoFragment");

            if (takeInfoFragment == null) {
                takeInfoFragment = TakeInfoListFragment.newInstance(mGroupId, mGroupName);
                transaction.add(R.id.container, takeInfoFragment, "takeInfoFragment");

            } else {
                transaction.show(takeInfoFragment);
            }

        } else if (pageType == GroupFinishInfoActivity.pageType.SendOrder) {
            sendOrderFinishFragment = fragmentManager.findFragmentByTag("sendOrderFinishFragment");

            if (sendOrderFinishFragment == null) {
                // Receives the group type, since both following and ezbuy groups reach this page.
                sendOrderFinishFragment = SendOrderFinishFragment.newInstance(mGroupType, mGroupId);
                transaction.add(R.id.container, sendOrderFinishFragment, "sendOrderFinishFragment");

            } else {
                transaction.show(sendOrderFinishFragment);
            }
        }

        transaction.commit();
    }

    /**
     * Callers set true to make the next back press or tab tap ask before leaving, and false to
     * allow free navigation again.
     */
    public void setIsNotifyExist(boolean isNotifyExist) {
        mIsNotifyWhenExist = isNotifyExist;
    }

    /**
     * Returns true when it has taken over navigation by showing the exit-without-save dialog, and
     * only that dialog's OK listener finishes. The flag is not cleared here, so a later attempt
     * asks again.
     */
    private boolean checkIsNotifyExist() {
        if (mIsNotifyWhenExist) {
            UiUtility.showDialogTwoButton(this, getString(R.string.dialog_content_exit_without_save), getString(R.string.ok), getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
            );
            return true;

        } else {
            return false;
        }
    }

    /**
     * Sets RESULT_OK with EXTRAS_IS_NEED_UPDATE true but does not finish. The launching screen
     * receives it whenever this screen later closes, unless another setResult call replaces it
     * first.
     */
    public void updateGroupList() {        // 更新 Group 列表用
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRAS_IS_NEED_UPDATE", true);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
    }

}
