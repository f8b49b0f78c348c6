/*
 * Shows an in-progress group purchase as a tabbed screen, where each tab text view swaps one
 * fragment into R.id.container. getExtras reads the group type, id and source from the intent, and
 * closes the screen with a toast when no id arrives. findViews then uses the type to show the
 * statistical list tab for a leading group, or the send order tab for a following or ezbuy group.
 * onCreate opens the group info page; after that, the click listener marks exactly one tab
 * selected, sets the title and calls changeFragment, which hides every fragment and shows or
 * creates the tagged one. Fragments can read group info values back through this activity and
 * close it with a refresh result.
 */
package tw.com.brivetro.ezbuy.cn.group.group.detail;

import android.app.Activity;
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
import tw.com.brivetro.ezbuy.cn.group.sendOrder.SendOrderActiveFragment;
import tw.com.brivetro.ezbuy.cn.group.statistical.StatisticalActiveListFragment;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;

// ===== 進行中團購資訊 Activity =====
public class GroupActiveInfoActivity extends BaseActivity {

    /**
     * Tab selection state doubles as the current-page marker: the click listener checks isSelected
     * to skip reopening the tab already shown.
     */
    private TextView mTvActiveGroupInfo, mTvSendStatisticalList, mTvSendOrderActive;
    private enum pageType {ActiveGroupInfo, SendStatisticalList, SendOrderActive}

    /**
     * Each field holds the latest fragment for its page; changeFragment refreshes it from the
     * fragment manager by tag, so it points at the instance actually attached.
     */
    private Fragment groupInfoFragment, statisticalActiveListFragment, sendOrderActiveFragment;

    private int mGroupType, mGroupSource;
    private String mGroupId;

    @Override
    protected int setContentView() {
        return R.layout.activity_group_active_info;
    }

    @Override
    protected void getExtras() {
        // When the intent carries no extras, the fields keep their Java defaults (0 and null), and
        // the null id then leads to the toast and finish below.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mGroupType = bundle.getInt("EXTRAS_GROUP_TYPE", EzBuyConstants.GroupType.leadingGroup);
            mGroupId = bundle.getString("EXTRAS_GROUP_ID", "");
            mGroupSource = bundle.getInt("EXTRAS_GROUP_SOURCE", EzBuyConstants.CreateGroupSourceType.createByFrontend);
        }

        // An empty or missing id means no group can be loaded, so the screen is closed; finish()
        // only requests closing and does not return from this method early.
        if (TextUtils.isEmpty(mGroupId)) {
            UiUtility.showToast(this, R.string.toast_api_error);
            finish();
        }
    }

    @Override
    protected void findViews() {
        mTvActiveGroupInfo = (TextView) findViewById(R.id.tv_active_group_info);
        mTvActiveGroupInfo.setOnClickListener(mOnClickListener);
        // The info tab starts selected to match the page that onCreate opens first.
        mTvActiveGroupInfo.setSelected(true);
        mTvSendStatisticalList = (TextView) findViewById(R.id.tv_send_statistical_list);
        mTvSendStatisticalList.setOnClickListener(mOnClickListener);
        mTvSendOrderActive = (TextView) findViewById(R.id.tv_send_order_active);
        mTvSendOrderActive.setOnClickListener(mOnClickListener);

        // Reads mGroupType, so getExtras must have filled it first; a type matching none of the
        // three constants leaves both optional tabs as the layout declares them.
        if (mGroupType == EzBuyConstants.GroupType.leadingGroup) {
            mTvSendStatisticalList.setVisibility(View.VISIBLE);
            mTvSendOrderActive.setVisibility(View.GONE);

        } else if (mGroupType == EzBuyConstants.GroupType.followingGroup || mGroupType == EzBuyConstants.GroupType.ezbuyGroup) {
            mTvSendStatisticalList.setVisibility(View.GONE);
            mTvSendOrderActive.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isBottomBar() {
        return true;
    }

    @Override
    protected boolean isNotifyWhenPressBottomBar() {
        return false;
    }

    @Override
    protected boolean isNotifyExist() {
        return false;
    }

    @Override
    protected Activity thisActivity() {
        return GroupActiveInfoActivity.this;
    }

    @Override
    protected BottomBarType getBottomBarType() {
        // Maps group type to bar type; for example followingGroup yields follow_group, and any
        // unrecognised value yields none.
        return (mGroupType == EzBuyConstants.GroupType.ezbuyGroup) ? BottomBarType.ezbuy : (mGroupType == EzBuyConstants.GroupType.followingGroup) ? BottomBarType.follow_group : (mGroupType == EzBuyConstants.GroupType.leadingGroup) ? BottomBarType.leading_group :  BottomBarType.none;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This first call also assigns groupInfoFragment, which the getGroupInfo accessors below
        // depend on.
        changeFragment(pageType.ActiveGroupInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Each case runs only when its tab is not already selected, so tapping the current tab neither
     * resets the title nor re-runs changeFragment.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_active_group_info:
                    if (!mTvActiveGroupInfo.isSelected()) {
                        getSupportActionBar().setTitle(R.string.my_group_tab_active_group_info);
                        mTvActiveGroupInfo.setSelected(true);
                        mTvSendStatisticalList.setSelected(false);
                        mTvSendOrderActive.setSelected(false);
                        changeFragment(pageType.ActiveGroupInfo);
                    }
                    break;

                case R.id.tv_send_statistical_list:
                    if (!mTvSendStatisticalList.isSelected()) {
                        getSupportActionBar().setTitle(R.string.my_group_tab_send_statistical_list);
                        mTvActiveGroupInfo.setSelected(false);
                        mTvSendStatisticalList.setSelected(true);
                        mTvSendOrderActive.setSelected(false);
                        changeFragment(pageType.SendStatisticalList);
                    }
                    break;

                case R.id.tv_send_order_active:
                    if (!mTvSendOrderActive.isSelected()) {
                        getSupportActionBar().setTitle(R.string.my_group_tab_send_order);
                        mTvActiveGroupInfo.setSelected(false);
                        mTvSendStatisticalList.setSelected(false);
                        mTvSendOrderActive.setSelected(true);
                        changeFragment(pageType.SendOrderActive);
                    }
            }
        }
    };

    private void changeFragment(pageType pageType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();        // 取得上一個 fragment 並隱藏

        // Hiding every attached fragment first means only the one shown or added below stays
        // visible, whichever page was open before.
        if (fragmentManager.getFragments() != null && fragmentManager.getFragments().size() > 0) {
            for (Fragment fragment : fragmentManager.getFragments())
                transaction.hide(fragment);
        }

        if (pageType == GroupActiveInfoActivity.pageType.ActiveGroupInfo) {
            // Looking up by tag reuses an instance the manager already holds, such as one restored
            // after recreation, instead of adding a duplicate on top of it.
            groupInfoFragment = fragmentManager.findFragmentByTag("groupInfoFragment");

            if (groupInfoFragment == null) {
                // The activeGroup status is what separates this info page from the one built by
                // the finished-group screen.
                groupInfoFragment = GroupInfoFragment.newInstance(mGroupType, EzBuyConstants.GroupStatus.activeGroup, mGroupId, mGroupSource);
                transaction.add(R.id.container, groupInfoFragment, "groupInfoFragment");

            } else {
                transaction.show(groupInfoFragment);
            }

        } else if (pageType == GroupActiveInfoActivity.pageType.SendStatisticalList) {
            statisticalActiveListFragment = fragmentManager.findFragmentByTag("statisticalActiveListFragment");

            if (statisticalActiveListFragment == null) {
                statisticalActiveListFragment = StatisticalActiveListFragment.newInstance(mGroupId);
                transaction.add(R.id.container, statisticalActiveListFragment, "statisticalActiveListFragment");

            } else {
                transaction.show(statisticalActiveListFragment);
            }

        } else if (pageType == GroupActiveInfoActivity.pageType.SendOrderActive) {
            sendOrderActiveFragment = fragmentManager.findFragmentByTag("sendOrderActiveFragment");

            if (sendOrderActiveFragment == null) {
                sendOrderActiveFragment = SendOrderActiveFragment.newInstance(mGroupType, mGroupId, mGroupSource);
                transaction.add(R.id.container, sendOrderActiveFragment, "sendOrderActiveFragment");

            } else {
                transaction.show(sendOrderActiveFragment);
            }
        }

        // commit() schedules the hides and the show or add as one transaction rather than applying
        // them immediately.
        transaction.commit();
    }

    /**
     * Casts the stored fragment to GroupInfoFragment; this is valid once onCreate has run
     * changeFragment for the info page.
     */
    public String getGroupInfoTakeProductTypeId() {
        return ((GroupInfoFragment) groupInfoFragment).getTakeProductTypeId();
    }

    public String getGroupInfoPayType() {
        return ((GroupInfoFragment) groupInfoFragment).getPayType();
    }

    /**
     * Sends back EXTRAS_IS_NEED_UPDATE true with the caller's result code, then closes, so the
     * launching screen can refresh its group list.
     */
    public void finishActivityAndUpdateGroupList(int resultCode) {        // 更新 Group 列表用
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRAS_IS_NEED_UPDATE", true);
        intent.putExtras(bundle);

        setResult(resultCode, intent);
        finish();
    }

}
