/*
 * Lets the user pick recipients from a sectioned, pinned-header list of friend groups and friends,
 * then either sends a push message to them or creates a shopping group with them. The friend list
 * is fetched page by page from the gateway by FriendListTask as the user scrolls to the end; in
 * group-member mode a member list passed in the intent is shown once instead. The adapter and the
 * activity share one list of FriendData rows, and clicks toggle each row's isSelect flag. On send,
 * the selected rows are turned into a JSON string by getSelectData and posted by SendPushTask or
 * CreateGroupTask, which finish the screen on success.
 */
package tw.com.brivetro.ezbuy.cn.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

/****************************************************
 *	選擇推播對象
 ****************************************************/
public class SelectFriendActivity extends BaseActivity{

	/**
	 * A member page with fewer rows than this is treated as the last page, so scrolling stops
	 * requesting more.
	 */
	private final int PAGE_DATA = 50; //每頁顯示筆數

	private String mGroupId; //群組ID
	private String mTitle; //訊息標題
	private String mContent; //訊息內容
	private ArrayList<FriendData> mArrayGroupMember; //揪團成員
	private boolean mIsGroupMember; //是否選擇揪團成員
	private boolean mIsSelectAll = false; //全選
	private boolean mIsCreateGroup = false; //是否以建立群組方式
	private String mGroupData; //建立群組時,群組名稱及成員
	private String mItemData; //建立群組時,推薦商品
	private String mActionType; //推播類型

	private ArrayList<String> mArrayPicPath; //上傳圖片

	private FriendListAdapter mFriendListAdapter;
	/**
	 * The same list object is handed to the adapter in findViews, so rows the adapter appends also
	 * show up here.
	 */
	private ArrayList<FriendData> mArrayFriendData = new ArrayList<FriendData>();
	/**
	 * Gates scroll loading; cleared in group-member mode, after a short member page, or when a
	 * response yields no rows at all.
	 */
	private boolean mHasData = true;
	/**
	 * Incremented in onScroll before the request is sent, and stepped back by one when the request
	 * fails or is cancelled, so the next scroll asks for the same page again.
	 */
	private int mCurrentPage = 1; //目前頁數
	/**
	 * Set only by onScroll and cleared when FriendListTask finishes or is cancelled, so one scroll
	 * burst starts just one request.
	 */
	private boolean mIsLoading = false; //判斷目前是否正在讀取資料

	private FriendListTask mFriendListTask;
	private SendPushTask mSendPushTask;
	private CreateGroupTask mCreateGroupTask;

	private PinnedSectionListView mListView;

	@Override
	protected int setContentView() {
		return R.layout.activity_select_friend;
	}

	/**
	 * onCreate branches on mIsCreateGroup and mIsGroupMember right after super.onCreate, so these
	 * fields need to be set before that point.
	 */
	@Override
	protected void getExtras() {
		//接收從上一頁傳來的值
		Bundle extras = this.getIntent().getExtras();
		if (extras != null){
			mGroupId = extras.getString("EXTRAS_GROUP_ID", "");
			mTitle = extras.getString("EXTRAS_TITLE", "");
			mContent = extras.getString("EXTRAS_CONTENT", "");
			mActionType = extras.getString("EXTRAS_ACTION_TYPE", "");
			mArrayGroupMember = extras.getParcelableArrayList("EXTRAS_GROUP_MEMBER");//揪團成員
			mIsGroupMember = extras.getBoolean("EXTRAS_IS_GROUP_MEMBER", false); //是否選擇揪團成員
			mIsSelectAll = extras.getBoolean("EXTRAS_IS_SELECT_ALL", false); //全選
			mIsCreateGroup = extras.getBoolean("EXTRAS_IS_CREATE_GROUP", false); //是否以建立群組方式
			mGroupData = extras.getString("EXTRAS_GROUP_DATA", ""); //建立群組時,群組名稱及成員
			mItemData = extras.getString("EXTRAS_ITEM_DATA", ""); //建立群組時,推薦商品
			mArrayPicPath = getIntent().getExtras().getStringArrayList("EXTRAS_PIC_PATH"); //圖片
		}

		// Push mode needs an action type to send, so it is treated as bad input; create-group mode
		// does not use it.
		if (!mIsCreateGroup && TextUtils.isEmpty(mActionType)){
			//錯誤
			UiUtility.showToast(this, R.string.toast_input_error);
			finish();
		}
	}

	@Override
	protected void findViews() {
		mListView = (PinnedSectionListView) findViewById(R.id.listView);
		mListView.setShadowVisible(false);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnScrollListener(mOnScrollListener);

		//好友列表Adapter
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
		return this;
	}

	/**
	 * Create-group mode and the default push mode both start by loading page 1 of the friend list;
	 * only group-member mode shows the passed-in members instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//ActionBar 開啟向上導航功能
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//get data from server
		if (mIsCreateGroup) {
			startFriendListTask(String.valueOf(mCurrentPage));
		} else if (mIsGroupMember){
			initGroupMemberList();
		} else {
			startFriendListTask(String.valueOf(mCurrentPage));
		}
	}

	/**
	 * Cancelling the pending tasks means their onCancelled runs instead of onPostExecute, so no
	 * result reaches a destroyed activity.
	 */
	@Override
	public void onDestroy(){
		if(mFriendListTask != null)
			mFriendListTask.cancel(true);
		if(mSendPushTask != null)
			mSendPushTask.cancel(true);
		if(mCreateGroupTask != null)
			mCreateGroupTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_select_friend, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection.
		switch (item.getItemId()) {
			case R.id.action_send:
				// Create-group mode sends the group data and recommended items along with the
				// selection; push mode sends the title, content and action type with it.
				if (isSelectItem()) {
					if (mIsCreateGroup){
						//建立群組
						startCreateGroupTask(mGroupData, mItemData);
					} else {
						//建立推播
						startSendPushTask(mGroupId, mTitle, mContent, getSelectData(), mActionType);
					}
				} else {
					UiUtility.showToast(this, R.string.toast_select_null_friend);
				}
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns a new header row for the PARENT or CHILD section only when the adapter holds no
	 * header with that name yet, so pages appended later do not repeat a header. It returns null
	 * for any other item type, or when the header already exists.
	 */
	private FriendData checkHasSection(int itemType) {
		FriendData sectionData = null;
		String sectionName = null;

		//determine section
		switch (itemType) {
			case FriendData.PARENT:
				//parent
				sectionName = getString(R.string.friend_group);
				break;
			case FriendData.CHILD:
				//child
				sectionName = getString(R.string.group_friend);
				break;
			default:
				break;
		}
		if (sectionName == null) {
			return sectionData;
		}

		boolean hasSection = false;
		ArrayList<FriendData> arrayAdapterFriendData = mFriendListAdapter.getAllData();
		if (arrayAdapterFriendData != null){
			// Headers are matched by their display string, so both section names need to differ
			// for the check to tell them apart.
			for (FriendData data : arrayAdapterFriendData){
				if (data.itemType == FriendData.SECTION){
					if (data.sectionName.equals(sectionName)){
						hasSection = true;
					}
				}
			}
		}

		if (!hasSection) {
			sectionData = new FriendData();
			sectionData.itemType = FriendData.SECTION;
			sectionData.sectionName = sectionName;
		}
		return sectionData;
	}

	/***********************************************
	 * start task
	 ***********************************************/
	/**
	 * 交友名單
	 * @param strPage
	 */
	private void startFriendListTask(String strPage){
		// Cancelling a task that is still running triggers its onCancelled, which steps
		// mCurrentPage back by one.
		if(mFriendListTask != null)
			mFriendListTask.cancel(true);
		mFriendListTask = new FriendListTask(this, true, true);
		mFriendListTask.execute(strPage);
	}

	/**
	 * 建立揪團,成員列表
	 */
	private void initGroupMemberList(){
		//揪團成員一次列齊,捲到底不再讀取好友名單
		mHasData = false;
		// mArrayGroupMember comes from EXTRAS_GROUP_MEMBER and has to be non-null here, since the
		// loop reads its size directly.
		ArrayList<FriendData> array = new ArrayList<FriendData>();

		//section group
		FriendData sectionData = checkHasSection(FriendData.CHILD);
		if (sectionData != null) {
			array.add(sectionData);
		}

		for (int i=0; i < mArrayGroupMember.size(); i++){
			FriendData data = mArrayGroupMember.get(i);

			// Select-all sets the flag on the passed-in FriendData objects themselves, so each
			// member starts out checked.
			if (mIsSelectAll){
				data.isSelect = true;
			}

			array.add(data);
		}

		// The list can be empty when the section header already exists and no members were passed;
		// nothing is appended then.
		if (array != null && array.size() > 0){
			mFriendListAdapter.addData(array);
			mFriendListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 判斷是否有選取聯絡人
	 */
	private boolean isSelectItem(){
		// Returns true at the first selected row. Only PARENT and CHILD rows can be toggled by a
		// click; any exception while scanning is logged and counts as nothing selected.
		try{
			ArrayList<FriendData> array = mFriendListAdapter.getAllData();
			if (array != null && array.size() > 0){
				for (FriendData data : array){
					if (data.isSelect) {
						return true;
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 取得選取聯絡人
	 */
	private String getSelectData(){
		// Selected PARENT rows contribute their groupId and selected CHILD rows their memberId.
		// Both keys are always present, even when empty. For example, one selected group g1 and no
		// friends gives {"FriendsGroupID":["g1"],"MemberID":[]}.
		JSONArray jsonArrayParent = new JSONArray();
		JSONArray jsonArrayChild = new JSONArray();

		try{
			ArrayList<FriendData> array = mFriendListAdapter.getAllData();
			if (array != null && array.size() > 0){
				for (FriendData data : array){
					if (data.isSelect) {
						//parent
						if (data.itemType == FriendData.PARENT) {
							jsonArrayParent.put(data.groupId);
						} else if (data.itemType == FriendData.CHILD) {
							//child
							jsonArrayChild.put(data.memberId);
						}
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("FriendsGroupID", jsonArrayParent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonObject.put("MemberID", jsonArrayChild);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 發出推播
	 * @param groupId
	 * @param title
	 * @param contents
	 * @param inboxData
	 * @param actionType
	 */
	private void startSendPushTask(String groupId, String title, String contents, String inboxData, String actionType){
		if(mSendPushTask != null)
			mSendPushTask.cancel(true);
		mSendPushTask = new SendPushTask(this, true, true);
		// The argument order must match the indexes 0 to 4 that SendPushTask.doInBackground reads.
		mSendPushTask.execute(groupId,title,contents,inboxData,actionType);
	}

	/**
	 * 建立群組
	 * @param groupData
	 * @param itemData
	 */
	private void startCreateGroupTask(String groupData, String itemData){
		if(mCreateGroupTask != null)
			mCreateGroupTask.cancel(true);
		mCreateGroupTask = new CreateGroupTask(this);
		// The current selection is read on the UI thread here and passed as the third parameter,
		// FriendsGroupData.
		mCreateGroupTask.execute(groupData, itemData, getSelectData());
	}

	/***********************************************
	 * Task
	 ***********************************************/
	private class FriendListTask extends WebServiceTask {
		public FriendListTask(Context context, boolean isShowLoadingDialog, boolean isShowToastWhenNoNetworkAlive){
			super(context, isShowLoadingDialog, isShowToastWhenNoNetworkAlive);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Posts the logged-in member id and the requested page number; the raw response string
			// goes on to onPostExecute.
			String strPage = params[0];

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String memberId = EzBuySharePreference.getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			nameValuePairs.add(new BasicNameValuePair("Page", strPage));
			return WebUtility.getDataFromGatewayPost("http://api.example/App/Friends/List", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mResult = new WebServiceResult(result);
			//如果沒有回傳結果,顯示提示訊息
			if(mResult == null){
				UiUtility.showToast(SelectFriendActivity.this, SelectFriendActivity.this.getString(R.string.toast_api_error));
			} else {
				if(mResult.getResultCode() == EzBuyConstants.GatewayResult.pass){
					//取得結果
					JSONObject jsonObject = Utility.getJSONObject(mResult.getResultData());

					// Rows are appended in this order: the group header if new, the group rows,
					// one NO_DATA row, then the friend header if new and the friend rows. A
					// NO_DATA row is added each time a page carries a non-empty GroupData.
					ArrayList<FriendData> array = new ArrayList<FriendData>();

					//parent
					JSONArray jsonGroupArray = Utility.getJSonArrayFromJSonObject(jsonObject, "GroupData");
					if (jsonGroupArray != null && jsonGroupArray.length() > 0){
						FriendData sectionData = checkHasSection(FriendData.PARENT);
						if (sectionData != null) {
							array.add(sectionData);
						}

						for (int i=0; i < jsonGroupArray.length(); i++){
							try {
								JSONObject json = jsonGroupArray.getJSONObject(i);

								// A group entry that fails to parse is logged and skipped, and the
								// rest of the page is still shown.
								FriendData data = new FriendData(FriendData.PARENT, json);
								array.add(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						//type 3 row (no data layout)
						FriendData data = new FriendData(FriendData.NO_DATA, null);
						array.add(data);
					}

					//child
					FriendData sectionData = checkHasSection(FriendData.CHILD);
					if (sectionData != null) {
						array.add(sectionData);
					}

					JSONArray jsonMemberArray = Utility.getJSonArrayFromJSonObject(jsonObject, "MemberData");
					if (jsonMemberArray != null && jsonMemberArray.length() > 0){
						for (int i=0; i < jsonMemberArray.length(); i++){
							try {
								JSONObject json = jsonMemberArray.getJSONObject(i);

								FriendData memberData = new FriendData(FriendData.CHILD, json);
								array.add(memberData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// With 50 rows per page, a page of 50 members keeps paging on, while a
						// page of 37 marks the list as complete.
						if (jsonMemberArray.length() < PAGE_DATA){
							mHasData = false;
						}
					}

					//顯示資料
					if (array != null && array.size() > 0){
						mFriendListAdapter.addData(array);
						mFriendListAdapter.notifyDataSetChanged();
					} else {
						mHasData = false;
					}
				} else if(!TextUtils.isEmpty(mResult.getResultMessage())) {
					UiUtility.showToast(SelectFriendActivity.this, mResult.getResultMessage());
				}
				//讀取失敗的頁數退回,下次滾動再讀同一頁
				if (mResult.getResultCode() != EzBuyConstants.GatewayResult.pass && mCurrentPage > 1) {
					mCurrentPage--;
				}
				// mIsLoading is reset only in this branch, after a result object has been built.
				mIsLoading = false;
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled load returns the page counter to the last page requested before it, e.g.
			// 3 back to 2, so a later scroll requests page 3 again.
			super.onCancelled();
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}

			mIsLoading = false;
		}
	}

	/**
	 * 發出推播
	 */
	private class SendPushTask extends WebServiceTask {
		public SendPushTask(Context context, boolean isShowLoadingDialog, boolean isShowToastWhenNoNetworkAlive){
			super(context, isShowLoadingDialog, isShowToastWhenNoNetworkAlive);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Indexes follow the order used in startSendPushTask.
			String groupId = params[0]; //群組ID
			String title = params[1]; //訊息標題
			String content = params[2]; //訊息內容
			String inboxData = params[3]; //選取成員
			String actionType = params[4];

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String memberId = EzBuySharePreference.getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			// ShoppingGroupID is sent only when a group id was passed in; all other fields are
			// always posted.
			if(!TextUtils.isEmpty(groupId))
				nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", groupId));

			nameValuePairs.add(new BasicNameValuePair("Title", title));
			nameValuePairs.add(new BasicNameValuePair("Contents", content));
			// Data carries the JSON selection built by getSelectData.
			nameValuePairs.add(new BasicNameValuePair("Data", inboxData));
			nameValuePairs.add(new BasicNameValuePair("ActionType", actionType));

			return WebUtility.getDataFromGatewayPost("http://api.example/App/InBox/Push", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mResult = new WebServiceResult(result);
			//如果沒有回傳結果,顯示提示訊息
			if(mResult == null){
				UiUtility.showToast(SelectFriendActivity.this, SelectFriendActivity.this.getString(R.string.toast_api_error));
			} else {
				if(mResult.getResultCode() == EzBuyConstants.GatewayResult.pass){
					//show message
					UiUtility.showToast(SelectFriendActivity.this, R.string.toast_send_success);

					//finish
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					// The caller receives RESULT_OK with EXTRAS_IS_FINISH set to true, so it can
					// close itself as well.
					extras.putBoolean("EXTRAS_IS_FINISH", true);
					intent.putExtras(extras);
					SelectFriendActivity.this.setResult(RESULT_OK, intent);
					SelectFriendActivity.this.finish();
				} else if(!TextUtils.isEmpty(mResult.getResultMessage())) {
					UiUtility.showToast(SelectFriendActivity.this, mResult.getResultMessage());
				}
			}
		}
	}

	/**
	 * 建立群組
	 */
	private class CreateGroupTask extends WebServiceTask {
		/**
		 * Set on the background thread to the path of the zip built from mArrayPicPath; that file
		 * is sent with the request.
		 */
		private String zipPath;

		public CreateGroupTask(Context context){
			super(context, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String groupData = params[0];
			String itemData = params[1];
			String friendData = params[2];

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("ShoppingGroupData", groupData)); //群組資訊
			nameValuePairs.add(new BasicNameValuePair("MerchandiseData", itemData)); //商品資料
			nameValuePairs.add(new BasicNameValuePair("FriendsGroupData", friendData)); //群組成員

			//將圖片壓縮成zip
			zipPath = Utility.exportZip(SelectFriendActivity.this, mArrayPicPath);

			// Unlike the other tasks, this one uploads the zip file together with the form fields.
			return WebUtility.getDataFromGatewayPostFile("http://api.example/App/ShoppingGroup/Add", nameValuePairs, zipPath);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mResult = new WebServiceResult(result);
			//如果沒有回傳結果,顯示提示訊息
			if(mResult == null){
				UiUtility.showToast(SelectFriendActivity.this, SelectFriendActivity.this.getString(R.string.toast_api_error));
			} else {
				if(mResult.getResultCode() == EzBuyConstants.GatewayResult.pass){
					//show message
					UiUtility.showToast(SelectFriendActivity.this, R.string.toast_send_success);

					//go group list
					Intent intent = new Intent(SelectFriendActivity.this, GroupListActivity.class);
					Bundle extras = new Bundle();
					extras.putInt("EXTRAS_GO_GROUP_TYPE", EzBuyConstants.GroupType.leadingGroup);
					intent.putExtras(extras);
					// CLEAR_TOP brings an existing GroupListActivity forward and closes the
					// screens above it, opening the leading-group tab.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SelectFriendActivity.this.startActivity(intent);
					SelectFriendActivity.this.finish();
				} else if(!TextUtils.isEmpty(mResult.getResultMessage())) {
					UiUtility.showToast(SelectFriendActivity.this, mResult.getResultMessage());
				}
			}
		}
	}
	/***********************************************
	 * Listener
	 ***********************************************/
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only PARENT and CHILD rows toggle; header and no-data rows ignore clicks. The same
			// object is written back to its position and the list is redrawn so the checkbox shows
			// the new state.
			try {
				FriendData data = (FriendData) mFriendListAdapter.getItem(position);
				if (data.itemType == FriendData.PARENT || data.itemType == FriendData.CHILD) {
					data.isSelect = data.isSelect ? false : true;
					mFriendListAdapter.updateItem(position, data);
					mFriendListAdapter.notifyDataSetChanged();
				}

			} catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		// Loads the next page when the last row becomes visible. For example, first 40 + visible
		// 10 equals total 50, and 50 exceeds 10, so page 1 becomes 2 and a request starts. The
		// totalItemCount > visibleItemCount check skips lists that already fit on one screen.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			//判斷是否還有資料,來決定是否讀取下一個Page
			if (mHasData) {
				//判斷目前是否已經在讀取資料
				if (!mIsLoading) {
					//判斷是否從最後一筆撈出資料
					if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
						if (totalItemCount > visibleItemCount) {
							mCurrentPage++;
							mIsLoading = true;
							startFriendListTask(String.valueOf(mCurrentPage));
						}
					}
				}
			}
		}
	};
	/***********************************************
	 * Adapter
	 ***********************************************/
	public class ViewHolder {
		private TextView tv_name;
		private TextView tv_section_name;
		private ImageView iv_checkbox;
	}

	/**
	 * The adapter keeps the list reference it is given and edits that list in place, so the
	 * activity's mArrayFriendData stays the same list until initData or removeAllData swaps in
	 * another.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			final FriendData data = mArrayFriendData.get(position);

			// Recycled views are reused only for rows of the same view type, because
			// getItemViewType returns the row type, so the holder's fields match what the row
			// binds.
			if(convertView == null){
				//新出現的cell
				viewHolder = new ViewHolder();
				if(data.itemType == FriendData.SECTION){
					//section
					convertView = mInflater.inflate(R.layout.item_friend_list_section, null);
					convertView.setOnClickListener(null);
					viewHolder.tv_section_name = (TextView) convertView.findViewById(R.id.tv_section_name);
					convertView.setTag(viewHolder);
				} else if(data.itemType == FriendData.PARENT){
					//parent
					convertView = mInflater.inflate(R.layout.item_friend_list_parent, null);
					viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					viewHolder.iv_checkbox = (ImageView) convertView.findViewById(R.id.iv_checkbox);
					viewHolder.iv_checkbox.setVisibility(View.VISIBLE);
					convertView.setTag(viewHolder);
				} else if(data.itemType == FriendData.CHILD){
					//child
					convertView = mInflater.inflate(R.layout.item_friend_list_child, null);
					viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					viewHolder.iv_checkbox = (ImageView) convertView.findViewById(R.id.iv_checkbox);
					viewHolder.iv_checkbox.setVisibility(View.VISIBLE);
					convertView.setTag(viewHolder);
				} else if(data.itemType == FriendData.NO_DATA){
					//no data
					convertView = mInflater.inflate(R.layout.item_friend_list_no_data, null);
					convertView.setOnClickListener(null);
					convertView.setTag(viewHolder);
				}
			} else {
				//舊的cell
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (data.itemType == FriendData.SECTION) {
				viewHolder.tv_section_name.setText(data.sectionName);
			}else if(data.itemType == FriendData.PARENT){
				viewHolder.tv_name.setText(data.groupName);
				if (data.isSelect) {
					viewHolder.iv_checkbox.setSelected(true);
				} else {
					viewHolder.iv_checkbox.setSelected(false);
				}
			} else if(data.itemType == FriendData.CHILD){
				// The friend's name is looked up from the phone number on every bind rather than
				// stored in the row.
				String name = Utility.getContactDisplayNameByNumber(SelectFriendActivity.this, data.phone);
				viewHolder.tv_name.setText(name);
				if (data.isSelect) {
					viewHolder.iv_checkbox.setSelected(true);
				} else {
					viewHolder.iv_checkbox.setSelected(false);
				}
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			// One view type for each of the four row kinds; because getItemViewType returns
			// itemType unchanged, those type values must lie from 0 to 3.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			return mArrayFriendData.get(position).itemType;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Header rows stay pinned at the top of the list while their section scrolls under
			// them.
			return viewType == FriendData.SECTION;
		}

		/**
		 * 初始化資料
		 * @param array
		 */
		public void initData(ArrayList<FriendData> array){
			// After this call the adapter uses the given list object, so the activity's
			// mArrayFriendData no longer refers to the adapter's rows.
			mArrayFriendData = new ArrayList<FriendData>();
			mArrayFriendData = array;
		}

		/**
		 * 新增資料
		 * @param array
		 */
		public void addData(ArrayList<FriendData> array){
			// Appends in order; a null or empty list leaves the data unchanged.
			if (array != null && array.size() > 0) {
				if (mArrayFriendData == null) {
					mArrayFriendData = new ArrayList<FriendData>();
				}

				for (FriendData data : array) {
					mArrayFriendData.add(data);
				}
			}
		}

		/**
		 * 新增資料
		 * @param data
		 */
		public void addData(FriendData data){
			if (data != null) {
				mArrayFriendData.add(data);
			}
		}

		/**
		 * 清除所有資料
		 */
		public void removeAllData(){
			// Replaces the list instead of clearing it, so the list the activity holds keeps its
			// old rows.
			mArrayFriendData = new ArrayList<FriendData>();
		}

		/**
		 * 刪除資料
		 * @param position
		 */
		public void removeData(int position){
			// Removes only when size is greater than position + 1; with 5 rows, positions 0 to 3
			// are removed and position 4 is left in place.
			if (mArrayFriendData.size() > (position + 1)) {
				mArrayFriendData.remove(position);
			}
		}

		/**
		 * 刪除資料
		 * @param memberId
		 */
		public void removeData(String memberId){
			if (mArrayFriendData != null && mArrayFriendData.size() > 0) {
				// Walking backwards keeps the indexes still to be checked valid after a removal.
				// Every row with a matching memberId is removed, and rows with an empty memberId
				// are skipped.
				for (int i=mArrayFriendData.size() - 1; i >= 0; i--) {
					if (!TextUtils.isEmpty(mArrayFriendData.get(i).memberId)) {
						if (mArrayFriendData.get(i).memberId.equals(memberId)) {
							mArrayFriendData.remove(i);
						}
					}
				}
			}
		}

		/**
		 * 更新資料
		 * @param position
		 * @param data
		 */
		public void updateItem(int position, FriendData data){
			mArrayFriendData.set(position, data);
		}

		/**
		 * 取得所有資料
		 */
		public ArrayList<FriendData> getAllData(){
			// Returns the live list, so callers see and change the same rows the view displays.
			return mArrayFriendData;
		}
	}
}
