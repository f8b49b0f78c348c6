/*
 * Lets the user pick friends from a paged list and add them to one friend group. onCreate requests
 * page 1 through FriendListTask. Each successful page is parsed into FriendData rows and appended
 * to FriendListAdapter, whose list starts with one pinned section row showing how many rows are
 * selected. Scrolling to the bottom requests the next page while mHasData is true and no scroll
 * load is marked as running. Tapping a friend row flips its isSelect flag. The save button gathers
 * the selected member ids into a JSON array and posts them with the group id through
 * AddFriendToGroup, which finishes the screen with RESULT_OK on a pass result.
 */
package tw.com.brivetro.ezbuy.cn.friend.friendgroup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Iterator;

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
 * 好友 - 編輯朋友分組
 * 
 */
public class EditFriendGroupAddFriendActivity extends BaseActivity {

	private FriendListAdapter mFriendListAdapter;
	private PinnedSectionListView mListView;
	/**
	 * Backing list of rows. findViews replaces it and hands that same list to the adapter, so rows
	 * the adapter appends also show up here.
	 */
	private ArrayList<FriendData> mArrayFriendData;
	private FriendListTask mFriendListTask;
	/**
	 * Last page requested, starting at 1. It is raised before each scroll load and lowered again
	 * when that load fails or is cancelled.
	 */
	private int mCurrentPage;
	/**
	 * Cleared once a page comes back empty or with fewer than PAGE_DATA rows, which stops any
	 * further scroll loads.
	 */
	private boolean mHasData;
	/**
	 * Only the scroll path sets this, just before it starts a load, and every finished or
	 * cancelled load clears it. This way one burst of scroll events starts a single request.
	 */
	private boolean mIsLoading;

	/**
	 * Size of a full page; a page with fewer parsed rows is taken as the last one.
	 */
	private final int PAGE_DATA = 50;
	/**
	 * Group that receives the friends; stays null when the intent has no extras.
	 */
	private String mGroupId;

	private Button mBtnSave;

	/**
	 * Save request in flight. It is cancelled before a new one starts and when the screen is
	 * destroyed.
	 */
	private AddFriendToGroup mAddFriendToGroup;

	public EditFriendGroupAddFriendActivity() {
		this.mArrayFriendData = new ArrayList<FriendData>();
		this.mHasData = true;
		this.mCurrentPage = 1;
		this.mIsLoading = false;
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_friend_edit_friend_group_add_friend;
	}

	@Override
	protected void getExtras() {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// A missing key gives an empty id rather than null.
			mGroupId = mBundle.getString("EXTRAS_GROUP_ID", "");
		}
	}

	@Override
	protected void findViews() {
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mBtnSave.setOnClickListener(mOnClickListener);

		// Row 0 is always the section header and friend rows are appended after it, so friend
		// positions in the adapter start at 1.
		mArrayFriendData = new ArrayList<FriendData>();
		// item type 0 is the pinned section header
		FriendData mSectionInfo = new FriendData();
		mSectionInfo.itemType = FriendData.SECTION;
		mSectionInfo.sectionName = getString(R.string.group_friend);
		mArrayFriendData.add(mSectionInfo);

		mListView = (PinnedSectionListView) findViewById(R.id.listView);
		mListView.setShadowVisible(false);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnScrollListener(mOnScrollListener);

		mFriendListAdapter = new FriendListAdapter(this, mArrayFriendData);
		mListView.setAdapter(mFriendListAdapter);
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
		return EditFriendGroupAddFriendActivity.this;
	}

	@Override
	protected BottomBarType getBottomBarType() {
		return BottomBarType.friend;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Fetches page 1 as soon as the screen is created; later pages come from the scroll
		// listener.
		startFriendListTask(String.valueOf(mCurrentPage));
	}

	@Override
	public void onDestroy() {
		// Cancelling both tasks keeps their onPostExecute from updating the list or finishing the
		// screen after it is gone.
		if (mFriendListTask != null) {
			mFriendListTask.cancel(true);
		}
		if (mAddFriendToGroup != null) {
			mAddFriendToGroup.cancel(true);
		}
		super.onDestroy();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_save:
				// Saving goes ahead only when at least one row is selected; otherwise a toast is
				// shown and nothing is sent.
				if (checkSelectCountValid()) {
					startAddFriendToGroupTask(mGroupId, getSelectData());
				} else {
					UiUtility.showToast(EditFriendGroupAddFriendActivity.this, R.string.toast_select_null_friend);
				}
				break;

			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				// The row object is changed in place and set back at the same position.
				// notifyDataSetChanged then redraws both its checkbox and the selected count in
				// the section header.
				FriendData mFriendData = (FriendData) mFriendListAdapter.getItem(position);
				// only friend rows (type 1) can be toggled
				if (mFriendData.itemType == FriendData.CHILD) {
					mFriendData.isSelect = mFriendData.isSelect ? false : true;
					mFriendListAdapter.updateItem(position, mFriendData);
					mFriendListAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: firstVisibleItem 10, visibleItemCount 8 and totalItemCount 18 give 10 + 8
			// == 18 and 18 > 8, so the next page is requested. A list that fits on screen (total
			// equal to visible) never triggers a load.
			if (mHasData && !mIsLoading) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& totalItemCount > visibleItemCount) {
					mCurrentPage++;
					mIsLoading = true;
					startFriendListTask(String.valueOf(mCurrentPage));
				}
			}
		}
	};

	/**
	 * Returns true as soon as any row, header included, has isSelect set. A null or empty list
	 * returns false.
	 */
	private boolean checkSelectCountValid() {
		try {
			ArrayList<FriendData> allFriendData = mFriendListAdapter.getAllData();
			if (allFriendData != null && allFriendData.size() > 0) {
				for (FriendData mFriendData : allFriendData) {
					if (mFriendData.isSelect) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 取得所有被點選過的資料
	 */
	private String getSelectData() {
		// Collects the memberId of every selected row in list order, so two picked friends give a
		// two-element JSON array string. With none selected the result is an empty JSON array.
		JSONArray mJsonArray = new JSONArray();
		try {
			ArrayList<FriendData> allFriendData = mFriendListAdapter.getAllData();
			if (allFriendData != null && allFriendData.size() > 0) {
				for (FriendData mFriendData : allFriendData) {
					if (mFriendData.isSelect) {
						mJsonArray.put(mFriendData.memberId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mJsonArray.toString();
	}

	private void startFriendListTask(String page) {
		// Only one list request runs at a time. Cancelling a still-running one runs its
		// onCancelled, which lowers mCurrentPage and clears mIsLoading.
		if (mFriendListTask != null) {
			mFriendListTask.cancel(true);
		}
		mFriendListTask = new FriendListTask(this, true, true);
		mFriendListTask.execute(page);
	}

	private void startAddFriendToGroupTask(String groupId, String data) {
		if (mAddFriendToGroup != null) {
			mAddFriendToGroup.cancel(true);
		}
		mAddFriendToGroup = new AddFriendToGroup(this, true, true);
		mAddFriendToGroup.execute(groupId, data);
	}

	private class FriendListTask extends WebServiceTask {

		public FriendListTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			// Posts the member id from shared preferences and the page number. The raw response
			// string is parsed on the UI thread in onPostExecute.
			String page = args[0];
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			String memberId = EzBuySharePreference.getInstance().getMemberId();
			list.add(new BasicNameValuePair("MemberID", memberId));
			list.add(new BasicNameValuePair("Page", page));
			return WebUtility.getDataFromGatewayPost("http://api.example/App/Friends/List", list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(EditFriendGroupAddFriendActivity.this, getString(R.string.toast_api_error));
			} else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					JSONObject mJsonObject = Utility.getJSONObject(mResult.getResultData());
					JSONArray mJsonArray = Utility.getJSonArrayFromJSonObject(mJsonObject, "MemberData");
					// Rows that fail to parse are skipped, so the size check below counts only
					// parsed rows.
					if (mJsonArray != null && mJsonArray.length() > 0) {
						ArrayList<FriendData> arrayFriendData = new ArrayList<FriendData>();
						for (int i = 0; i < mJsonArray.length(); i++) {
							JSONObject objectContacts;
							try {
								objectContacts = mJsonArray.getJSONObject(i);
								FriendData friendData = new FriendData(FriendData.CHILD, objectContacts);
								arrayFriendData.add(friendData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Example: 50 rows keep paging on, while 37 rows mark this as the last
						// page; either way the rows are still added.
						if (arrayFriendData != null && arrayFriendData.size() < PAGE_DATA) {
							mHasData = false;
						}
						mFriendListAdapter.addData(arrayFriendData);
						mFriendListAdapter.notifyDataSetChanged();
					} else {
						// An empty or missing MemberData array also ends paging.
						mHasData = false;
					}
				} else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(EditFriendGroupAddFriendActivity.this, mResult.getResultMessage());
					}
				}
				// A later page that failed is asked for again on the next scroll.
				if (mResult.getResultCode() != EzBuyConstants.GatewayResult.pass && mCurrentPage > 1) {
					mCurrentPage--;
				}
				// Cleared whether the result passed or not, so the next scroll can continue or
				// retry.
				mIsLoading = false;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Page 1 is never stepped below, so the counter stays at least 1.
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}
			mIsLoading = false;
		}
	}
	
	private class AddFriendToGroup extends WebServiceTask {

		public AddFriendToGroup(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String groupId = args[0];
			String data = args[1];
			// ActionType 3 is sent with the selected ids in Data. The rename screen posts to the
			// same endpoint with ActionType 2.
			String actionType = "3";
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			String memberId = EzBuySharePreference.getInstance().getMemberId();
			list.add(new BasicNameValuePair("MemberID", memberId));
			list.add(new BasicNameValuePair("GroupID", groupId));
			list.add(new BasicNameValuePair("Data", data));
			list.add(new BasicNameValuePair("ActionType", actionType));
			return WebUtility.getDataFromGatewayPost("http://api.example/App/Friends/AddGroup", list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(EditFriendGroupAddFriendActivity.this, getString(R.string.toast_api_error));
			} else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					UiUtility.showToast(EditFriendGroupAddFriendActivity.this, R.string.toast_save_success);
					// RESULT_OK carries no data; the caller learns only that the save passed.
					setResult(RESULT_OK);
					finish();
				} else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(EditFriendGroupAddFriendActivity.this, mResult.getResultMessage());
					}
				}
			}
		}
	}

	/**
	 * Adapter over the shared row list with two view types, section header and friend.
	 * PinnedSectionListView pins only the header type.
	 */
	private class FriendListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		private LayoutInflater mInflater;
		private ArrayList<FriendData> mArrayFriendData;

		public FriendListAdapter(Context context, ArrayList<FriendData> friendData) {
			this.mInflater = LayoutInflater.from(context);
			this.mArrayFriendData = friendData;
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
			final FriendData mFriendData = mArrayFriendData.get(position);
			// A new view is inflated for each row type. Because getViewTypeCount and
			// getItemViewType report that type, ListView hands back a recycled convertView of the
			// same type, so its tag holds the matching fields.
			if (convertView == null) {
				holder = new ViewHolder();
				if (mFriendData.itemType == FriendData.SECTION) {
					convertView = mInflater.inflate(R.layout.item_friend_list_section, null);
					holder.tv_section_name = (TextView) convertView.findViewById(R.id.tv_section_name);
					holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
					holder.tv_slash = (TextView) convertView.findViewById(R.id.tv_slash);
					holder.tv_total_count = (TextView) convertView.findViewById(R.id.tv_total_count);
					convertView.setTag(holder);
				} else if (mFriendData.itemType == FriendData.CHILD) {
					convertView = mInflater.inflate(R.layout.item_friend_list_child, null);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.iv_checkbox = (ImageView) convertView.findViewById(R.id.iv_checkbox);
					convertView.setTag(holder);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mFriendData.itemType == FriendData.SECTION) {
				holder.tv_count.setVisibility(View.VISIBLE);
				holder.tv_slash.setVisibility(View.VISIBLE);
				holder.tv_total_count.setVisibility(View.VISIBLE);
				holder.tv_section_name.setText(mFriendData.sectionName);
				// The header shows how many rows in the whole list have isSelect set, and the
				// count is redone on every redraw.
				if (mArrayFriendData != null && mArrayFriendData.size() > 0) {
					int selectCount = 0;
					for (FriendData friendData : mArrayFriendData) {
						if (friendData.isSelect) {
							selectCount++;
						}
					}
					holder.tv_count.setText(String.valueOf(selectCount));
				} else {
					holder.tv_count.setText("0");
				}
			} else if (mFriendData.itemType == FriendData.CHILD) {
				holder.iv_checkbox.setVisibility(View.VISIBLE);
				// The displayed name comes from a lookup by the friend's phone number, not from a
				// name field.
				String contactName = Utility.getContactDisplayNameByNumber(EditFriendGroupAddFriendActivity.this, mFriendData.phone);
				holder.tv_name.setText(contactName);
				if (mFriendData.isSelect) {
					holder.iv_checkbox.setSelected(true);
				} else {
					holder.iv_checkbox.setSelected(false);
				}
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			// getItemViewType returns itemType directly, so every row's itemType must be 0 or 1 to
			// fit these two types.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mArrayFriendData.get(position).itemType;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == FriendData.SECTION;
		}

		/**
		 * Afterwards the adapter points at the given list itself, no longer at the activity's
		 * list.
		 */
		public void initData(ArrayList<FriendData> friendData) {
			mArrayFriendData = new ArrayList<FriendData>();
			this.mArrayFriendData = friendData;
		}

		/**
		 * Appends each row in order; null or empty input is ignored.
		 */
		public void addData(ArrayList<FriendData> friendData) {
			if (friendData != null && friendData.size() > 0) {
				if (mArrayFriendData == null) {
					mArrayFriendData = new ArrayList<FriendData>();
				}
				for (FriendData friend : friendData) {
					mArrayFriendData.add(friend);
				}
			}
		}

		public void addData(FriendData data) {
			if (data != null) {
				mArrayFriendData.add(data);
			}
		}

		/**
		 * Points the adapter at a new empty list and leaves the activity's list as it was.
		 */
		public void removeAllData() {
			mArrayFriendData = new ArrayList<FriendData>();
		}

		/**
		 * Positions at or past the end are ignored.
		 */
		public void removeData(int position) {
			if (mArrayFriendData.size() > position) {
				mArrayFriendData.remove(position);
			}
		}

		/**
		 * Removes every row whose memberId equals the given id. It uses the iterator so that rows
		 * can be removed during the walk.
		 */
		public void removeData(String memberId) {
			if (mArrayFriendData != null && mArrayFriendData.size() > 0) {
				Iterator<FriendData> iterator = mArrayFriendData.iterator();
				while (iterator.hasNext()) {
					FriendData friendData = iterator.next();
					if (friendData.memberId.equals(memberId)) {
						iterator.remove();
					}
				}
			}
		}

		public void updateItem(int position, FriendData friendData) {
			mArrayFriendData.set(position, friendData);
		}
		
		public ArrayList<FriendData> getAllData() {
			return mArrayFriendData;
		}
	}

	/**
	 * Holds the child views of one row. Section rows fill the four header fields and friend rows
	 * fill tv_name and iv_checkbox, leaving the others null.
	 */
	public class ViewHolder {
		private TextView tv_section_name;
		private TextView tv_count;
		private TextView tv_slash;
		private TextView tv_total_count;
		private TextView tv_name;
		private ImageView iv_checkbox;
	}
}
