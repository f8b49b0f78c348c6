/*
 * Shows a member's shopping groups in two tabs, active and finished, each backed by a
 * GroupListFragment that is added once under a fixed tag and then hidden or shown. The group type
 * read from the launching intent decides the tab texts, action bar title, bottom bar and whether
 * the add-group menu item appears. On creation it fetches the member's information from the
 * gateway and stores it as the default setting. For the leading type, while the stored flag says
 * no group was ever created, it asks the server and opens CreateGroupActivity if the server does
 * not return pass. Both requests are kept in fields so a running one can be cancelled before a
 * restart and in onDestroy.
 */
package tw.com.brivetro.ezbuy.cn.group.group.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.group.create.CreateGroupActivity;
import tw.com.brivetro.ezbuy.cn.login.LoginActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.profile.ProfileActivity;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class GroupListActivity extends BaseActivity {
	// 1 = leading group, 2 = follow group, 3 = ezbuy group
	private int mGroupType = EzBuyConstants.GroupType.leadingGroup;

	private TextView mTvActiveGroup;
	private TextView mTvFinishGroup;

	private Fragment groupListFragmentActiveGroup;
	private Fragment groupListFragmentFinishGroup;

	/**
	 * Tapping the active tab does nothing when it is already selected; otherwise it moves the
	 * selection, shows the add-group item and switches to the active fragment.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_active_group:
				if (!mTvActiveGroup.isSelected()) {
					mMenuAddGroup.setVisible(true);
					mTvActiveGroup.setSelected(true);
					mTvFinishGroup.setSelected(false);
					changeFragment(EzBuyConstants.GroupStatus.activeGroup);

				}
				break;
			case R.id.tv_finish_group:
				// The already-selected check for the finished tab lives in changeFinishActivity,
				// so repeated taps do not rebuild the transaction.
				changeFinishActivity();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Assigned in onCreateOptionsMenu and null before the menu is inflated.
	 */
	private MenuItem mMenuAddGroup;

	@Override
	protected int setContentView() {
		return R.layout.activity_group;
	}

	@Override
	protected void getExtras() {
		Bundle extras = getIntent().getExtras();
		// Without the type key the default leadingGroup stays and the push flag is not read at
		// all.
		if (extras != null
				&& extras.containsKey("EXTRAS_GO_GROUP_TYPE")) {
			mGroupType = extras.getInt(
					"EXTRAS_GO_GROUP_TYPE",
					EzBuyConstants.GroupType.leadingGroup);
			boolean isPush = extras.getBoolean("EXTRAS_PUSH",
					false);
			// When opened from a push while logged out, the user is sent to LoginActivity with
			// FLAG_ACTIVITY_CLEAR_TOP and this screen finishes.
			if (isPush) {
				if (!EzBuySharePreference.getInstance().getLoginStatus()) {
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	@Override
	protected void findViews() {
		mTvActiveGroup = (TextView) findViewById(R.id.tv_active_group);
		mTvActiveGroup.setOnClickListener(mOnClickListener);
		// Starts selected to match the active fragment that onCreate shows first.
		mTvActiveGroup.setSelected(true);
		mTvFinishGroup = (TextView) findViewById(R.id.tv_finish_group);
		mTvFinishGroup.setOnClickListener(mOnClickListener);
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
		return true;
	}

	@Override
	protected Activity thisActivity() {
		return GroupListActivity.this;
	}

	@Override
	protected BottomBarType getBottomBarType() {

		// Maps the group type to a bottom bar; any value other than the three known types gives
		// none, e.g. followingGroup gives follow_group.
		return mGroupType == EzBuyConstants.GroupType.ezbuyGroup ? BottomBarType.ezbuy
				: mGroupType == EzBuyConstants.GroupType.followingGroup ? BottomBarType.follow_group
						: mGroupType == EzBuyConstants.GroupType.leadingGroup ? BottomBarType.leading_group
								: BottomBarType.none;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the tab views and mGroupType, so findViews and getExtras must already have run
		// inside super.onCreate.
		setTabTitle();
		changeFragment(EzBuyConstants.GroupStatus.activeGroup);
		// Runs on every creation with a progress dialog, refreshing the stored default setting.
		startGetDefaultSeetingTask(true, true);
		if (mGroupType == EzBuyConstants.GroupType.leadingGroup) {
			// The check is skipped once a pass result has set the flag to true, so later launches
			// send no verification request.
			if (!EzBuySharePreference.getInstance().getIsCreateGroupEver()) {
				if (mGetIsCreateGroupEverTask != null) {
					mGetIsCreateGroupEverTask.cancel(true);
				}
				mGetIsCreateGroupEverTask = new GetIsCreateGroupEverTask(
						GroupListActivity.this);
				mGetIsCreateGroupEverTask.execute(new String[0]);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Both requests are cancelled before the activity is torn down, since their results write
		// preferences or start another activity.
		if (mGetIsCreateGroupEverTask != null) {
			mGetIsCreateGroupEverTask.cancel(true);
		}
		if (mGetDefaultSeetingTask != null) {
			mGetDefaultSeetingTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_my_group, menu);
		mMenuAddGroup = menu.findItem(R.id.action_add_group);
		// Only the leading type can create a group, so the item is hidden for the other types.
		if (mGroupType == EzBuyConstants.GroupType.leadingGroup) {
			mMenuAddGroup.setVisible(true);
		} else {
			mMenuAddGroup.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

		case R.id.action_profile:
			startActivity(new Intent(GroupListActivity.this,
					ProfileActivity.class));
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.action_add_group:
			startActivity(new Intent(GroupListActivity.this,
					CreateGroupActivity.class));
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setActionBarTitle(int resIdOfString) {
		getSupportActionBar().setTitle(resIdOfString);
	}

	/**
	 * An unknown group type leaves whatever text the layout gives the tabs.
	 */
	private void setTabTitle() {
		if (mGroupType == EzBuyConstants.GroupType.leadingGroup) {

			mTvActiveGroup.setText(R.string.leading_tab_active_group);
			mTvFinishGroup.setText(R.string.leading_tab_finish_group);
		} else if (mGroupType == EzBuyConstants.GroupType.followingGroup) {

			mTvActiveGroup.setText(R.string.following_tab_follow_group);
			mTvFinishGroup.setText(R.string.following_tab_finish_group);
		} else if (mGroupType == EzBuyConstants.GroupType.ezbuyGroup) {
			mTvActiveGroup.setText(R.string.ezbuy_tab_follow_group);
			mTvFinishGroup.setText(R.string.ezbuy_tab_finish_group);
		}
	}

	/**
	 * Hides the add-group item because the finished tab offers no creation; the active tab click
	 * shows it again.
	 */
	public void changeFinishActivity() {
		if (!mTvFinishGroup.isSelected()) {
			mMenuAddGroup.setVisible(false);
			mTvActiveGroup.setSelected(false);
			mTvFinishGroup.setSelected(true);
			changeFragment(EzBuyConstants.GroupStatus.finishGroup);
		}
	}

	/**
	 * Hides every fragment the manager holds, then shows or adds the one for the status, all in
	 * one commit. Fragments are found by tag, so each tab's instance is created only once, e.g.
	 * the first switch to finished finds no tag and adds a new fragment, while switching back to
	 * active finds and shows the existing one. A status that is neither value leaves everything
	 * hidden.
	 */
	public void changeFragment(int status) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// The support manager can return null before any fragment was added.
		if (fragmentManager.getFragments() != null) {
			if (fragmentManager.getFragments().size() > 0) {
				for (Fragment f : fragmentManager.getFragments()) {

					transaction.hide(f);
				}
			}
		}

		if (status == EzBuyConstants.GroupStatus.activeGroup) {
			if (mGroupType == EzBuyConstants.GroupType.leadingGroup) {
				setActionBarTitle(R.string.leading_group_title);
			} else if (mGroupType == EzBuyConstants.GroupType.followingGroup
					|| mGroupType == EzBuyConstants.GroupType.ezbuyGroup) {
				setActionBarTitle(R.string.follow_group_title);
			}
			groupListFragmentActiveGroup = fragmentManager
					.findFragmentByTag("groupListFragmentActiveGroup");
			if (groupListFragmentActiveGroup == null) {
				groupListFragmentActiveGroup = GroupListFragment.newInstance(
						mGroupType, EzBuyConstants.GroupStatus.activeGroup);
				transaction
						.add(R.id.container, groupListFragmentActiveGroup,
								"groupListFragmentActiveGroup");
			} else {
				transaction.show(groupListFragmentActiveGroup);
			}
		}

		else if (status == EzBuyConstants.GroupStatus.finishGroup) {
			// The finished title is the same string for every group type.
			setActionBarTitle(R.string.leading_tab_finish_group);
			groupListFragmentFinishGroup = fragmentManager
					.findFragmentByTag("groupListFragmentFinishGroup");
			if (groupListFragmentFinishGroup == null) {
				groupListFragmentFinishGroup = GroupListFragment.newInstance(
						mGroupType, EzBuyConstants.GroupStatus.finishGroup);
				transaction
						.add(R.id.container, groupListFragmentFinishGroup,
								"groupListFragmentFinishGroup");
			} else {
				transaction.show(groupListFragmentFinishGroup);
			}
		}
		transaction.commit();
	}

	private void startGetDefaultSeetingTask(boolean isNeedDialog,
			boolean isNeedToUpdateUI) {
		// Cancels a request still running so the field refers to only the newest one.
		if (mGetDefaultSeetingTask != null) {
			mGetDefaultSeetingTask.cancel(true);
		}
		mGetDefaultSeetingTask = new GetDefaultSeetingTask(
				GroupListActivity.this, isNeedDialog, isNeedToUpdateUI);
		mGetDefaultSeetingTask.execute(new String[0]);
	}

	/**
	 * Posts the stored MemberID to the member information endpoint and, on a pass code, saves the
	 * returned data as the default setting.
	 */
	private class GetDefaultSeetingTask extends WebServiceTask {
		private boolean mIsNeedToUpdateUI = false;

		public GetDefaultSeetingTask(Context context, boolean needDialog,
				boolean isNeedToUpdateUI) {
			super(context, needDialog, true);
			// Kept on the task; onPostExecute applies the same steps whatever its value.
			mIsNeedToUpdateUI = isNeedToUpdateUI;
		}

		@Override
		protected String doInBackground(String... params) {
			final ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
			String memberId = EzBuySharePreference.getInstance().getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			return WebUtility.getDataFromGatewayPost(
					"http://ezbuy.example/App/Member/GetInformation",
					nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult != null) {
				// Any result code other than pass leaves the previously stored default setting
				// unchanged.
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					EzBuySharePreference.getInstance().setDefaultSetting(
							mResult.getResultData());
				} else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
					}
				}
			}
		}
	}

	/**
	 * Posts the MemberID to the group verification endpoint to learn whether the member has
	 * created a group.
	 */
	private class GetIsCreateGroupEverTask extends WebServiceTask {

		public GetIsCreateGroupEverTask(Context context) {
			super(context, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			final ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
			String memberId = EzBuySharePreference.getInstance().getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			return WebUtility.getDataFromGatewayPost(
					"http://ezbuy.example/App/ShoppingGroup/Verification",
					nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult != null) {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					// Remembering a pass locally keeps onCreate from sending this request again.
					EzBuySharePreference.getInstance().setIsCreateGroupEver(true);
				} else {
					// Every non-pass result, including a failed call, takes the user to the
					// create-group screen.
					startActivity(new Intent(GroupListActivity.this,
							CreateGroupActivity.class));
				}
			}
		}
	}

	/**************************
	 * Task
	 **************************/

	private GetDefaultSeetingTask mGetDefaultSeetingTask;
	private GetIsCreateGroupEverTask mGetIsCreateGroupEverTask;
}
