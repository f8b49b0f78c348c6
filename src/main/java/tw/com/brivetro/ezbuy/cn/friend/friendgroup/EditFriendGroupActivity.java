/*
 * Shows the members of one friend group in a list whose first row is a pinned section header, and
 * lets the user page through them, remove one, add friends or rename the group. Members arrive
 * page by page from the group-member endpoint through GroupMemberListTask, which appends the
 * parsed rows to FriendListAdapter; the scroll listener asks for the next page once the list is
 * scrolled to its end. mCurrentPage, mHasData and mIsLoading are shared by the scroll listener and
 * the task callbacks, so a page is not requested twice while one is loading and paging stops after
 * a short page. A long press on a member row keeps its id in mDeleteMemberId until the
 * confirmation dialog either hands it to DeleteFriendTask or clears it.
 */
package tw.com.brivetro.ezbuy.cn.friend.friendgroup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.friend.define.FriendData;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

/**
 * 編輯好友群組
 * 
 */
public class EditFriendGroupActivity extends BaseActivity {

	/**
	 * Request codes told apart in onActivityResult: the add screen triggers a reload, the rename
	 * screen updates the name field.
	 */
	private static final int REQUEST_CODE_ADD_FRIEND_TO_GROUP = 1;
	private static final int REQUEST_CODE_EDIT_GROUP_NAME = 2;
	/**
	 * Full page size; a page that yields fewer parsed rows than this is taken as the last one,
	 * e.g. 50 rows keeps paging on while 37 rows ends it.
	 */
	private final int PAGE_DATA = 50;
	private ArrayList<FriendData> mArrayFriendData = new ArrayList<FriendData>();
	private FriendListAdapter mFriendListAdapter;
	private String mGroupId;
	private String mGroupName;
	private GroupMemberListTask mGroupMemberListTask;
	private DeleteFriendTask mDeleteFriendTask;
	private PinnedSectionListView mListView;
	private EditText mEtGroupName;
	private ImageView mIvFriendAdd;
	private ImageView mIvGroupNameEdit;
	/**
	 * Set false once a short or empty page arrives; while false, scrolling requests nothing more
	 * until initFriendList sets it true again.
	 */
	private boolean mHasData = true;
	/**
	 * 1-based number of the page last requested; it is raised before the request is sent and
	 * lowered again if that request fails or is cancelled.
	 */
	private int mCurrentPage = 1;
	/**
	 * True from the moment onScroll asks for a page until its reply or cancellation is handled, so
	 * repeated scroll events at the bottom do not ask for the same page again.
	 */
	private boolean mIsLoading = false;
	private String mDeleteMemberId = null;		// 要刪除的好友 ID

	@Override
	protected int setContentView() {
		return R.layout.activity_friend_edit_friend_group;
	}

	@Override
	protected void getExtras() {
		// Missing keys fall back to empty strings; with no extras at all, both fields stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mGroupId = bundle.getString("EXTRAS_GROUP_ID", "");
			mGroupName = bundle.getString("EXTRAS_GROUP_NAME", "");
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
		return this;
	}

	@Override
	protected BottomBarType getBottomBarType() {
		return BottomBarType.friend;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Page 1 is requested with the group id read in getExtras; the adapter used by the task's
		// callback must already exist by then.
		startFriendListTask(mGroupId, String.valueOf(mCurrentPage));
	}

	@Override
	public void onDestroy() {
		// Any request still running is cancelled before the screen is torn down.
		if (mGroupMemberListTask != null) {
			mGroupMemberListTask.cancel(true);
		}
		if (mDeleteFriendTask != null) {
			mDeleteFriendTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void findViews() {
		mEtGroupName = (EditText) findViewById(R.id.et_group_name);
		// Shows the name passed in by the caller; it changes later only through the rename
		// screen's result.
		mEtGroupName.setText(mGroupName);
		mIvFriendAdd = (ImageView) findViewById(R.id.iv_friend_add);
		mIvFriendAdd.setOnClickListener(mOnClickListener);
		mIvGroupNameEdit = (ImageView) findViewById(R.id.iv_group_name_edit);
		mIvGroupNameEdit.setOnClickListener(mOnClickListener);
		
		// section header row (itemType 0)
		mArrayFriendData = new ArrayList<FriendData>();
		FriendData friendData = new FriendData();
		friendData.itemType = FriendData.SECTION;
		friendData.sectionName = getString(R.string.group_friend);
		mArrayFriendData.add(friendData);
		
		mListView = (PinnedSectionListView) findViewById(R.id.listView);
		mListView.setShadowVisible(false);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		mListView.setOnScrollListener(mOnScrollListener);
		mFriendListAdapter = new FriendListAdapter(this, mArrayFriendData);
		mListView.setAdapter(mFriendListAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// The list is reloaded after the add screen returns, whatever its result code.
		case REQUEST_CODE_ADD_FRIEND_TO_GROUP:
			initFriendList();
			break;
		case REQUEST_CODE_EDIT_GROUP_NAME:
			// A rename takes effect only on RESULT_OK with a non-empty name; otherwise the current
			// name is kept.
			if (resultCode == RESULT_OK) {
				String newName = intent.getExtras().getString("EXTRAS_GROUP_NAME", "");
				if (!TextUtils.isEmpty(newName)) {
					mGroupName = newName;
					mEtGroupName.setText(newName);
				}
			}
			break;
		}
	}

	/**
	 * Clears rows and resets paging before fetching page 1, so pages already shown are not
	 * appended again. The section header row is put back first.
	 */
	private void initFriendList() {
		// After this the adapter holds its own new list rather than the activity's
		// mArrayFriendData.
		mFriendListAdapter.removeAllData();
		FriendData friendData = new FriendData();
		friendData.itemType = FriendData.SECTION;
		friendData.sectionName = getString(R.string.group_friend);
		mFriendListAdapter.addData(friendData);
		mFriendListAdapter.notifyDataSetChanged();
		mCurrentPage = 1;
		mHasData = true;
		startFriendListTask(mGroupId, String.valueOf(mCurrentPage));
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_friend_add:
				Intent intent = new Intent();
				intent.setClass(thisActivity(), EditFriendGroupAddFriendActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("EXTRAS_GROUP_ID", mGroupId);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_ADD_FRIEND_TO_GROUP);
				break;
			case R.id.iv_group_name_edit:
				Intent editNameIntent = new Intent();
				editNameIntent.setClass(thisActivity(), EditFriendGroupNameActivity.class);
				Bundle editNameBundle = new Bundle();
				editNameBundle.putString("EXTRAS_GROUP_ID", mGroupId);
				editNameBundle.putString("EXTRAS_GROUP_NAME", mGroupName);
				editNameIntent.putExtras(editNameBundle);
				startActivityForResult(editNameIntent, REQUEST_CODE_EDIT_GROUP_NAME);
				break;
			}
			
		}
	};
	
	private void startFriendListTask(String groupId, String page) {
		// A request still running is cancelled first, so only the newest page request is left
		// running.
		if (mGroupMemberListTask != null) {
			mGroupMemberListTask.cancel(true);
		}
		
		mGroupMemberListTask = new GroupMemberListTask(this, true, true);
		mGroupMemberListTask.execute(groupId, page);
	}
	
	/**
	 * Runs one member-page request; callers pass the group id and then the page number to execute.
	 */
	private class GroupMemberListTask extends WebServiceTask {
		
		public GroupMemberListTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The group id and page number, as text, are sent as the GroupID and Page form fields.
			String groupId = params[0];
			String page = params[1];
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("GroupID", groupId));
			nameValuePairs.add(new BasicNameValuePair("Page", page));
			return WebUtility.getDataFromGatewayPost("https://api.example/App/Friends/GroupMemberData", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(EditFriendGroupActivity.this, getString(R.string.toast_api_error));
			} else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					// The result data is read as a JSON array of member objects; each becomes a
					// CHILD row, and an object that fails to parse is skipped with its stack trace
					// printed.
					JSONArray jsonArray = Utility.getJSONArray(mResult.getResultData());
					if (jsonArray != null && jsonArray.length() > 0) {
						ArrayList<FriendData> array = new ArrayList<FriendData>();
						for(int i=0; i<jsonArray.length(); i++) {
							try {
								JSONObject json = jsonArray.getJSONObject(i);
								FriendData friendData = new FriendData(FriendData.CHILD, json);
								array.add(friendData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Example: page 2 returning 50 parsed rows leaves mHasData true, so page 3
						// can be asked for; 12 rows are appended and paging stops. An empty or
						// unreadable array also ends paging below.
						if (array == null || array.size() < PAGE_DATA) {
							mHasData = false;
						}
						mFriendListAdapter.addData(array);
						mFriendListAdapter.notifyDataSetChanged();
					} else {
						mHasData = false;
					}
					
				} else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
					UiUtility.showToast(EditFriendGroupActivity.this, mResult.getResultMessage());
				}
				// A later page that failed is asked for again on the next scroll.
				if (mResult.getResultCode() != EzBuyConstants.GatewayResult.pass && mCurrentPage > 1) {
					mCurrentPage--;
				}
				// The loading flag is cleared on every reply, success or failure, so the next
				// scroll at the bottom may request again.
				mIsLoading = false;
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled later page is undone just like a failed one, so the same page number is
			// asked for again; the page never drops below 1.
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}
			mIsLoading = false;
		}
	}
	
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			// Starts as SECTION, so that if reading the row throws, the press is treated as one on
			// the header and ignored.
			int itemType = FriendData.SECTION;
			try {
				itemType = ((FriendData) mFriendListAdapter.getItem(position)).itemType;
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 只有群組朋友能被設定
			if (itemType == FriendData.CHILD) {
				// 將要刪除的好友記住
				try {
					mDeleteMemberId = ((FriendData) mFriendListAdapter.getItem(position)).memberId;
				} catch (NullPointerException e) {
					e.printStackTrace();
					UiUtility.showToast(EditFriendGroupActivity.this, e.toString());
				} catch (Exception e) {
					e.printStackTrace();
					UiUtility.showToast(EditFriendGroupActivity.this, e.toString());
				}
				UiUtility.showDialogTwoButton(EditFriendGroupActivity.this, null, 
						getString(R.string.dialog_content_confirm_remove_friend_from_group), 
						getString(R.string.ok), 
						getString(R.string.cancel), 
						mDialogDeleteFriendOkClickLisener, 
						mDialogDeleteFriendCloseClickLisener);
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};
	
	private DialogInterface.OnClickListener mDialogDeleteFriendOkClickLisener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The remembered id is cleared once it is handed to the task, and the cancel button
			// clears it too, so no id outlives its dialog.
			startDeleteFriendTask(mDeleteMemberId);
			mDeleteMemberId = null;
		}
	};
	
	private DialogInterface.OnClickListener mDialogDeleteFriendCloseClickLisener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mDeleteMemberId = null;
		}
	};
	
	/**
	 * As in startFriendListTask, an earlier delete that is still running is cancelled before the
	 * new one starts.
	 */
	private void startDeleteFriendTask(String memberId) {
		if (mDeleteFriendTask != null) {
			mDeleteFriendTask.cancel(true);
		}
		
		mDeleteFriendTask = new DeleteFriendTask(this, true, true);
		mDeleteFriendTask.execute(memberId);
	}
	
	private class DeleteFriendTask extends WebServiceTask {
		/**
		 * Kept from the request parameters so that onPostExecute can remove the same member's row
		 * once the server reports pass.
		 */
		private String memberId;

		public DeleteFriendTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			memberId = params[0];
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Sends the member id stored in EzBuySharePreference as MemberID and the removed
			// friend's id as ID, with ActionType fixed to "3".
			String my_memberId = EzBuySharePreference.getInstance().getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", my_memberId));
			nameValuePairs.add(new BasicNameValuePair("ID", memberId));
			nameValuePairs.add(new BasicNameValuePair("ActionType", "3"));
			return WebUtility.getDataFromGatewayPost("https://api.example/App/Friends/Delete", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);

			if (mResult == null) {
				UiUtility.showToast(EditFriendGroupActivity.this, getString(R.string.toast_api_error));
				
			} else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
				UiUtility.showToast(EditFriendGroupActivity.this, R.string.toast_leave_success);
				// The row is removed locally instead of reloading the list, so the paging state is
				// left as it is.
				mFriendListAdapter.removeData(memberId);
				mFriendListAdapter.notifyDataSetChanged();
				
			} else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
				UiUtility.showToast(EditFriendGroupActivity.this, mResult.getResultMessage());
			}
		}
	}
	
	/**
	 * Adapter over a flat FriendData list in which SECTION rows are headers that
	 * PinnedSectionListView keeps at the top and CHILD rows are group members.
	 */
	private class FriendListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
		private LayoutInflater mInflater;
		private ArrayList<FriendData> mArrayFriendData;

		public FriendListAdapter(Context mContext, ArrayList<FriendData> array) {
			mInflater = LayoutInflater.from(mContext);
			mArrayFriendData = array;
		}

		@Override
		public int getCount() {
			return mArrayFriendData.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayFriendData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			FriendData data = mArrayFriendData.get(position);

			// ListView hands back a recycled convertView only from a row of the same view type, so
			// its holder already has the TextView this row type needs.
			if (convertView == null) {
				holder = new ViewHolder();
				if (data.itemType == FriendData.SECTION) {
					convertView = mInflater.inflate(R.layout.item_friend_list_section, null);
					holder.tv_section_name = (TextView) convertView.findViewById(R.id.tv_section_name);
					convertView.setTag(holder);
				} else if (data.itemType == FriendData.CHILD) {
					convertView = mInflater.inflate(R.layout.item_friend_list_child, null);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					convertView.setTag(holder);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (data.itemType == FriendData.SECTION) {
				holder.tv_section_name.setText(data.sectionName);
			} else if (data.itemType == FriendData.CHILD) {
				// The shown name is looked up by Utility.getContactDisplayNameByNumber from the
				// member's phone number.
				String phone = data.phone;
				String displayName = Utility.getContactDisplayNameByNumber(EditFriendGroupActivity.this, phone);
				holder.tv_name.setText(displayName);
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			// ListView requires getItemViewType to return values from 0 to this count minus one,
			// so FriendData.SECTION and CHILD must be 0 and 1 in some order.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			FriendData data = (FriendData) this.getItem(position);
			return data.itemType;
		}
		
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only section headers stay pinned at the top while scrolling.
			return viewType == FriendData.SECTION;
		}

		/**
		 * 初始化好友名單資料
		 * 
		 * @param array
		 */
		public void initData(ArrayList<FriendData> array) {
			// The list passed in replaces the current one and is kept by reference.
			mArrayFriendData = new ArrayList<FriendData>();
			mArrayFriendData = array;
		}

		/**
		 * 加入好友名單資料
		 * 
		 * @param array
		 */
		public void addData(ArrayList<FriendData> array) {
			// Null or empty input is ignored; otherwise rows are appended in order after those
			// already held.
			if (array != null && array.size() > 0) {
				if (mArrayFriendData == null) {
					mArrayFriendData = new ArrayList<FriendData>();
				}
				for (FriendData t : array) {
					mArrayFriendData.add(t);
				}
			}
		}

		/**
		 * 加入一筆好友資料
		 * 
		 * @param t
		 */
		public void addData(FriendData t) {
			if (t != null) {
				mArrayFriendData.add(t);
			}
		}
		
		/**
		 * 移除所有聯絡人資料
		 */
		public void removeAllData() {
			// After this the adapter holds a new empty list, no longer the one it was created
			// with.
			mArrayFriendData = new ArrayList<FriendData>();
		}
		
		/**
		 * 移除聯絡人
		 * 
		 * @param position
		 */
		public void removeData(int position) {
			// Positions at or past the end of the list are ignored.
			if (mArrayFriendData.size() > position) {
				mArrayFriendData.remove(position);
			}
		}
		
		public void removeData(String memberId) {
			if (mArrayFriendData != null && mArrayFriendData.size() > 0) {
				// The walk runs from the end, so removing a row does not shift rows still to be
				// checked; every row with this id is removed, and rows with an empty or null
				// memberId never match.
				for (int i = mArrayFriendData.size() - 1; i >= 0; i--) {
					if (!TextUtils.isEmpty(mArrayFriendData.get(i).memberId)
							&& mArrayFriendData.get(i).memberId.equals(memberId)) {
							mArrayFriendData.remove(i);
					}
				}
			}
		}

		/**
		 * 更新某一聯絡人資料
		 * 
		 * @param position
		 * @param t
		 */
		public void updateItem(int position, FriendData t) {
			// position must lie within the list; the row there is replaced, not inserted.
			mArrayFriendData.set(position, t);
		}

		public ArrayList<FriendData> getAllData() {
			return mArrayFriendData;
		}

	}

	/**
	 * A holder fills only the TextView for its row type; the other stays null.
	 */
	public class ViewHolder {
		private TextView tv_section_name;
		private TextView tv_name;
	}
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override	
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItem) {
			// Once the last page has arrived, scrolling requests nothing further.
			if (mHasData) {
				// scrolled to the end of the list: load the next page
				if (!mIsLoading && (firstVisibleItem + visibleItemCount) == totalItem && (totalItem > visibleItemCount)) {
					// Example: the header plus 50 members gives totalItem 51; with 8 rows visible
					// starting at 43, 43 + 8 equals 51 and 51 exceeds 8, so page 2 is requested. A
					// list short enough to fit on screen fails the second test and never pages.
					mCurrentPage++;
					mIsLoading = true;
					startFriendListTask(mGroupId, String.valueOf(mCurrentPage));
				}
			}
		}
	};
}
