/*
 * Shows the signed-in member's friend groups and friends in one list with pinned section headers,
 * loaded page by page from the gateway. FriendListTask posts the member id and a page number,
 * turns the JSON reply into FriendData rows and appends them to FriendListAdapter. The scroll
 * listener asks for the next page when the bottom of the list is reached; it and the task share
 * mCurrentPage, mHasData and mIsLoading. Tapping a group opens the group editor, and returning
 * from it reloads from page one. Long-pressing a group or a friend asks for confirmation and then
 * runs DeleteFriendTask.
 */
package tw.com.brivetro.ezbuy.cn.friend;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseFragment;
import tw.com.brivetro.ezbuy.cn.friend.define.FriendData;
import tw.com.brivetro.ezbuy.cn.friend.friendgroup.EditFriendGroupActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class FriendListFragment extends BaseFragment {
	private static final int REQUEST_CODE_EDIT_GROUP = 1;
	/**
	 * Page size of the member list. A page with fewer members than this is taken as the last one:
	 * 50 members allows more requests, 49 stops paging.
	 */
	private final int PAGE_DATA = 50;
	private PinnedSectionListView mListView;
	private FriendListAdapter mFriendListAdapter;
	private ArrayList<FriendData> mArrayFriendData = new ArrayList<FriendData>();
	/**
	 * Cleared once a page comes back short or empty; while false the scroll listener requests no
	 * further pages.
	 */
	private boolean mHasData = true;
	/**
	 * One-based number of the last requested page. The scroll listener raises it before the
	 * request, and it is lowered again if a later page fails or is cancelled.
	 */
	private int mCurrentPage = 1;
	/**
	 * Set by the scroll listener when it starts a request and cleared by the task, so one
	 * bottom-of-list scroll triggers one request instead of one per scroll event.
	 */
	private boolean mIsLoading = false;
	private FriendListTask mFriendListTask;
	private DeleteFriendTask mDeleteFriendTask;
	/**
	 * Id picked by a long press and held until the confirmation dialog is answered; both dialog
	 * buttons clear it, as they do for the group id below.
	 */
	private String mDeleteMemberId = null;
	private String mDeleteGroupId = null;
	private LinearLayout mLlNoContent;

	public FriendListFragment() {

	}

	public static FriendListFragment newInstance() {
		return new FriendListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_friend_list, container, false);

		// 初始化,重建畫面時列表與頁碼從第一頁重新開始
		mArrayFriendData = new ArrayList<FriendData>();
		mCurrentPage = 1;
		mHasData = true;
		mListView = (PinnedSectionListView) rootView.findViewById(R.id.listView);
		mListView.setShadowVisible(false);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		mListView.setOnScrollListener(mOnScrollListener);
		mFriendListAdapter = new FriendListAdapter(getActivity(), mArrayFriendData);
		mListView.setAdapter(mFriendListAdapter);
		mLlNoContent = (LinearLayout) rootView.findViewById(R.id.ll_no_content);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first page is requested here, after the view exists, because the task takes
		// getActivity() as its context.
		startFriendListTask(String.valueOf(mCurrentPage));
	}

	@Override
	public void onDestroy() {
		// A cancelled task gets onCancelled instead of onPostExecute, so a late reply is not
		// applied to a destroyed fragment's list.
		if (mFriendListTask != null) {
			mFriendListTask.cancel(true);
		}
		if (mDeleteFriendTask != null) {
			mDeleteFriendTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the group editor reloads the whole list, whatever the result code.
		switch (requestCode) {
		case REQUEST_CODE_EDIT_GROUP:
			initFriendList();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Clears the adapter rows and resets paging before asking for page one. Because the rows are
	 * empty, checkHasSection adds both headers again. Also used after a group is deleted.
	 */
	public void initFriendList() {
		mFriendListAdapter.removeAllData();
		mFriendListAdapter.notifyDataSetChanged();
		mCurrentPage = 1;
		mHasData = true;
		startFriendListTask(String.valueOf(mCurrentPage));
	}

	private void startFriendListTask(String page) {
		// Only one list request runs at a time. Any earlier request is cancelled, and its
		// onCancelled lowers the page counter when it is above one.
		if (mFriendListTask != null) {
			mFriendListTask.cancel(true);
		}
		mFriendListTask = new FriendListTask(getActivity(), true, true);
		mFriendListTask.execute(page);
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
		protected String doInBackground(String... params) {
			// Only params[0] is read: the page number as a string.
			String page = params[0];
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String memberId = EzBuySharePreference.getInstance().getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			nameValuePairs.add(new BasicNameValuePair("Page", page));
			return WebUtility.getDataFromGatewayPost("http://gateway.example/App/Friends/List", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
			} else {
				// On success the reply data holds a GroupData array and a MemberData array; either
				// may be missing or empty.
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					JSONObject jsonObject = Utility.getJSONObject(mResult.getResultData());

					ArrayList<FriendData> array = new ArrayList<FriendData>();
					// Groups block: a header row only if the adapter has none yet, then one PARENT
					// row per group, then a NO_DATA row as a bottom spacer. A group entry that
					// fails to parse is skipped.
					JSONArray jsonGroupArray = Utility.getJSonArrayFromJSonObject(jsonObject, "GroupData");
					if (jsonGroupArray != null && jsonGroupArray.length() > 0) {
						FriendData data = checkHasSection(FriendData.PARENT);
						if (data != null) {
							array.add(data);
						}

						for (int i = 0; i < jsonGroupArray.length(); i++) {
							try {
								JSONObject json = jsonGroupArray.getJSONObject(i);
								data = new FriendData(FriendData.PARENT, json);
								array.add(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						data = new FriendData(FriendData.NO_DATA, null);
						array.add(data);
					}
					// The friends header is added whenever the adapter lacks one, even if this
					// page has no members. Example: page one with 3 groups and no members gives
					// header, 3 groups, spacer and friends header, 6 rows.
					FriendData data = checkHasSection(FriendData.CHILD);
					if (data != null) {
						array.add(data);
					}
					JSONArray jsonMemberArray = Utility.getJSonArrayFromJSonObject(jsonObject, "MemberData");
					if (jsonMemberArray != null && jsonMemberArray.length() > 0) {
						for (int i = 0; i < jsonMemberArray.length(); i++) {
							try {
								JSONObject json = jsonMemberArray.getJSONObject(i);
								data = new FriendData(FriendData.CHILD, json);
								array.add(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// For example, 20 members on a page marks it as the last page.
						if (jsonMemberArray.length() < PAGE_DATA) {
							mHasData = false;
						}
					}
					// On page one with at least one group or member, the empty-content view is
					// hidden and the list is shown; otherwise both keep their current visibility.
					if (mCurrentPage == 1 && ((jsonGroupArray != null && jsonGroupArray.length() > 0) || (jsonMemberArray != null && jsonMemberArray.length() > 0))) {
						mLlNoContent.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					} 
					// The batch list is created above, so only its size matters here; an empty
					// batch also ends paging.
					if (array != null && array.size() > 0) {
						mFriendListAdapter.addData(array);
						mFriendListAdapter.notifyDataSetChanged();
					} else {
						mHasData = false;
					}
				} else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(getActivity(), mResult.getResultMessage());
					}
				}
				// 第二頁以後載入失敗時退回頁碼,下次捲動重新載入該頁
				if (mResult.getResultCode() != EzBuyConstants.GatewayResult.pass && mCurrentPage > 1) {
					mCurrentPage--;
				}
				mIsLoading = false;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled later page gives its number back, so the next scroll asks for the same
			// page again. Page one stays at one.
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}
			mIsLoading = false;
		}
	}

	// 列表中尚無該區段標題時才回傳新的標題項目
	private FriendData checkHasSection(int sectionType) {
		String sectionName;
		if (sectionType == FriendData.PARENT) {
			sectionName = getString(R.string.friend_group);
		} else if (sectionType == FriendData.CHILD) {
			sectionName = getString(R.string.group_friend);
		} else {
			return null;
		}
		boolean hasSection = false;
		// Headers are matched by their localized title, so the same title string must be used when
		// headers are created.
		ArrayList<FriendData> arrayAdapterFriendData = mFriendListAdapter.getAllData();
		if (arrayAdapterFriendData != null) {
			for (FriendData item : arrayAdapterFriendData) {
				if (item.itemType == FriendData.SECTION && item.sectionName.equals(sectionName)) {
					hasSection = true;
				}
			}
		}
		if (!hasSection) {
			FriendData data = new FriendData();
			data.itemType = FriendData.SECTION;
			data.sectionName = sectionName;
			return data;
		} else {
			return null;
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Only group rows react to a tap; headers, the spacer and friend rows do nothing.
				// The catch covers a position outside the list.
				FriendData data = (FriendData) mFriendListAdapter.getItem(position);
				if (data.itemType == FriendData.PARENT) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), EditFriendGroupActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("EXTRAS_GROUP_ID", data.groupId);
					bundle.putString("EXTRAS_GROUP_NAME", data.groupName);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_EDIT_GROUP);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			FriendData data;
			// Defaults to SECTION so that a failed lookup shows no dialog and returns false.
			int itemType = FriendData.SECTION;
			try {
				data = (FriendData) mFriendListAdapter.getItem(position);
				itemType = data.itemType;
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (itemType == FriendData.CHILD) {
				try {
					mDeleteMemberId = ((FriendData) mFriendListAdapter.getItem(position)).memberId;
				} catch (NullPointerException e) {
					e.printStackTrace();
					UiUtility.showToast(getActivity(), e.toString());
				} catch (Exception e) {
					e.printStackTrace();
					UiUtility.showToast(getActivity(), e.toString());
				}
				UiUtility.showDialogTwoButton(getActivity(), null,
						getString(R.string.dialog_content_confirm_unbind_friend), getString(R.string.ok), getString(R.string.cancel),
						mDialogDeleteFriendOkClickLisener, mDialogDeleteFriendCloseClickLisener);
			} else if (itemType == FriendData.PARENT) {
				try {
					mDeleteGroupId = ((FriendData) mFriendListAdapter.getItem(position)).groupId;
				} catch (NullPointerException e) {
					e.printStackTrace();
					UiUtility.showToast(getActivity(), e.toString());
				} catch (Exception e) {
					e.printStackTrace();
					UiUtility.showToast(getActivity(), e.toString());
				}
				UiUtility.showDialogTwoButton(getActivity(), null,
						getString(R.string.dialog_content_confirm_delete_group), getString(R.string.ok), getString(R.string.cancel),
						mDialogDeleteFriendGroupOkClickLisener, mDialogDeleteFriendGroupCloseClickLisener);
			}
			// Returning true for group and friend rows consumes the long press, so the normal tap
			// handler does not also fire. Other rows return false.
			return itemType == FriendData.CHILD || itemType == FriendData.PARENT;
		}
	};

	private DialogInterface.OnClickListener mDialogDeleteFriendOkClickLisener = new DialogInterface.OnClickListener() {
		// The id is read at click time from the field set by the long press, then cleared.
		public void onClick(DialogInterface dialog, int whichButton) {
			startDeleteFriendTask(mDeleteMemberId);
			mDeleteMemberId = null;
		}
	};

	private DialogInterface.OnClickListener mDialogDeleteFriendCloseClickLisener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			mDeleteMemberId = null;
		}
	};

	private DialogInterface.OnClickListener mDialogDeleteFriendGroupOkClickLisener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			startDeleteFriendGroupTask(mDeleteGroupId);
			mDeleteGroupId = null;
		}
	};

	private DialogInterface.OnClickListener mDialogDeleteFriendGroupCloseClickLisener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			mDeleteGroupId = null;
		}
	};

	/**
	 * "1" means removing a friend by member id, and "2" means deleting a group by group id. The
	 * reply handler branches on these same values.
	 */
	private void startDeleteFriendTask(String memberId) {
		if (mDeleteFriendTask != null) {
			mDeleteFriendTask.cancel(true);
		}
		mDeleteFriendTask = new DeleteFriendTask(getActivity(), true, true);
		mDeleteFriendTask.execute(memberId, "1");
	}

	/**
	 * Shares mDeleteFriendTask with friend removal, so starting either kind of delete cancels a
	 * still-running delete of the other kind.
	 */
	private void startDeleteFriendGroupTask(String groupId) {
		if (mDeleteFriendTask != null) {
			mDeleteFriendTask.cancel(true);
		}
		mDeleteFriendTask = new DeleteFriendTask(getActivity(), true, true);
		mDeleteFriendTask.execute(groupId, "2");
	}

	private class DeleteFriendTask extends WebServiceTask {

		private String id;
		private String actionType;

		public DeleteFriendTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Kept in fields because onPostExecute needs them to know which rows to drop or
			// whether to reload.
			id = params[0];
			actionType = params[1];
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String memberId = EzBuySharePreference.getInstance().getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			nameValuePairs.add(new BasicNameValuePair("ID", id));
			nameValuePairs.add(new BasicNameValuePair("ActionType", actionType));
			return WebUtility.getDataFromGatewayPost("http://gateway.example/App/Friends/Delete", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
			} else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					// Removing a friend drops its rows locally without a reload. Deleting a group
					// reloads every row from page one.
					if (actionType == "1") {
						UiUtility.showToast(getActivity(), R.string.toast_unbind_success);
						mFriendListAdapter.removeData(id);
						mFriendListAdapter.notifyDataSetChanged();
					} else if (actionType == "2") {
						UiUtility.showToast(getActivity(), R.string.toast_delete_success);
						initFriendList();
					}
				} else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(getActivity(), mResult.getResultMessage());
					}
				}
			}
		}
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: 55 rows, first visible row 45, 10 visible. 45 + 10 equals 55 and 55 exceeds
			// 10, so the next page is requested. The second check keeps a list that fits on one
			// screen from paging.
			if (mHasData && !mIsLoading) {
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > visibleItemCount) {
					mCurrentPage++;
					mIsLoading = true;
					startFriendListTask(String.valueOf(mCurrentPage));
				}
			}
		}
	};

	/**
	 * Backs the list with a flat FriendData list. Each row's itemType selects its layout, its view
	 * type and whether it is pinned as a header.
	 */
	private class FriendListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
		private LayoutInflater mInflater;
		private ArrayList<FriendData> mArrayFriendData;

		public FriendListAdapter(Context context, ArrayList<FriendData> array) {
			mInflater = LayoutInflater.from(context);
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
			FriendData data = mArrayFriendData.get(position);
			ViewHolder holder;
			// A recycled convertView always comes from the same view type, because getItemViewType
			// returns itemType. Its tag therefore holds the holder fields this type needs. The
			// NO_DATA holder holds no views, and nothing is bound for it.
			if (convertView == null) {
				holder = new ViewHolder();
				if (data.itemType == FriendData.SECTION) {// 區段標題
					convertView = mInflater.inflate(R.layout.item_friend_list_section, null);
					// Setting a click listener, even null, makes the row clickable. The row then
					// takes taps itself, and the list's item click listener is not called for
					// headers or the spacer.
					convertView.setOnClickListener(null);
					holder.tv_section_name = (TextView) convertView.findViewById(R.id.tv_section_name);
					convertView.setTag(holder);
				} else if (data.itemType == FriendData.PARENT) {// 群组
					convertView = mInflater.inflate(R.layout.item_friend_list_parent, null);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
					convertView.setTag(holder);
				} else if (data.itemType == FriendData.CHILD) {// 好友
					convertView = mInflater.inflate(R.layout.item_friend_list_child, null);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					convertView.setTag(holder);
				} else if (data.itemType == FriendData.NO_DATA) {// 列表最下面有個space
					convertView = mInflater.inflate(R.layout.item_friend_list_no_data, null);
					convertView.setOnClickListener(null);
					convertView.setTag(holder);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (data.itemType == FriendData.SECTION) {
				holder.tv_section_name.setText(data.sectionName);
			} else if (data.itemType == FriendData.PARENT) {
				holder.tv_name.setText(data.groupName);
				// The friend_count format is filled with the group's totalCount.
				holder.tv_count.setText(String.format(getResources().getString(R.string.friend_count), data.totalCount));
			} else if (data.itemType == FriendData.CHILD) {
				// Friend rows show what getContactDisplayNameByNumber returns for the friend's
				// phone field.
				String name = Utility.getContactDisplayNameByNumber(getActivity(), data.phone);
				holder.tv_name.setText(name);
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			// View types come straight from itemType, so every itemType must lie from 0 to 3 to
			// match this count of 4.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			return mArrayFriendData.get(position).itemType;
		}

		@Override
		public boolean isItemViewTypePinned(int itemType) {
			// Only section header rows stick to the top while scrolling.
			return itemType == FriendData.SECTION;
		}

		public void initData(ArrayList<FriendData> array) {
			mArrayFriendData = new ArrayList<FriendData>();
			mArrayFriendData = array;
		}

		/**
		 * Appends the batch in order after the existing rows; a null or empty batch changes
		 * nothing.
		 */
		public void addData(ArrayList<FriendData> array) {
			if (array != null && array.size() > 0) {
				if (mArrayFriendData == null) {
					mArrayFriendData = new ArrayList<FriendData>();
				}
				for (FriendData item : array) {
					mArrayFriendData.add(item);
				}
			}
		}

		public void addData(FriendData data) {
			if (data != null) {
				mArrayFriendData.add(data);
			}
		}

		public void removeAllData() {
			mArrayFriendData = new ArrayList<FriendData>();
		}

		public void removeData(int position) {
			if (mArrayFriendData.size() > position) {
				mArrayFriendData.remove(position);
			}
		}

		/**
		 * Walks from the end so that removing a row does not shift rows still to be checked. Rows
		 * with an empty member id are skipped.
		 */
		public void removeData(String memberId) {
			if (mArrayFriendData != null && mArrayFriendData.size() > 0) {
				for (int i = mArrayFriendData.size() - 1; i >= 0; i--) {
					if (!TextUtils.isEmpty(mArrayFriendData.get(i).memberId) && mArrayFriendData.get(i).memberId.equals(memberId)) {
						mArrayFriendData.remove(i);
					}
				}
			}
		}

		public void updateItem(int position, FriendData data) {
			mArrayFriendData.set(position, data);
		}

		/**
		 * Returns the adapter's live list rather than a copy; checkHasSection scans it for
		 * existing headers.
		 */
		public ArrayList<FriendData> getAllData() {
			return mArrayFriendData;
		}
	}

	/**
	 * Caches a row's child views for recycling. Only the fields that getView sets for that row's
	 * type are non-null.
	 */
	public class ViewHolder {
		private TextView tv_section_name;
		private TextView tv_name;
		private TextView tv_count;
		private TextView tv_total_count;
		private TextView tv_slash;
		private ImageView iv_checkbox;
	}
}
