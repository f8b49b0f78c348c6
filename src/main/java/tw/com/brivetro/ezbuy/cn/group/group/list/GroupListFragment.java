/*
 * Shows one paged list of shopping groups, chosen by a group type and status passed in the
 * fragment arguments, and opens a detail screen when a row is tapped. Pages are fetched by the
 * inner GroupListTask, which posts the member id, a type code from getGroupListType and a page
 * number, then appends the parsed rows to GroupListAdapter. The scroll listener and the task
 * callbacks share mCurrentPage, mIsLoading and mHasData: scrolling to the end advances the page
 * and sets the loading flag, and the task clears it and rolls the page back if it fails.
 * initGroupList clears the rows and restarts from page 1; it runs on start and after a detail
 * screen reports a change.
 */
package tw.com.brivetro.ezbuy.cn.group.group.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseFragment;
import tw.com.brivetro.ezbuy.cn.group.group.detail.GroupActiveInfoActivity;
import tw.com.brivetro.ezbuy.cn.group.group.detail.GroupFinishInfoActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.define.GroupListData;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class GroupListFragment extends BaseFragment{
	
	/**
	 * Page size the server is expected to return; a parsed page with fewer rows than this marks
	 * the last page.
	 */
	private static final int PAGE_DATA = 20;
	
	/**
	 * Request code for the detail screens, checked in onActivityResult to decide whether to
	 * reload.
	 */
	private final static int REQUEST_CODE_UPDATE_LIST = 0;
	
	//isData
	private boolean mHasData = true;
	/**
	 * One-based page number of the last requested page; it is raised before a request and lowered
	 * again if that request fails or is cancelled.
	 */
	private int mCurrentPage = 1;
	/**
	 * Stops the scroll listener from starting a second page load while one is in flight; cleared
	 * in onPostExecute and onCancelled.
	 */
	private boolean mIsLoading = false;
	
	//List
	private ArrayList<GroupListData> mArrayGroupData ;
	private GroupListAdapter mGroupListAdapter;
	private ListView mListView;
	private TextView mTvNoContent;
	
	private GroupListTask mGroupListTask;

	//Status
	private int mGroupType;
	private int mGroupStatus;
	
	/**
	 * Stores the type and status in the arguments bundle so that getExtras can read them back in
	 * onCreate, including after the fragment is recreated.
	 */
	public static GroupListFragment newInstance(int pageType,int pageStatus){
		GroupListFragment fragment = new GroupListFragment();
        Bundle args = new Bundle();
        args.putInt("EXTRAS_GROUP_TYPE", pageType);
        args.putInt("EXTRAS_GROUP_STATUS", pageStatus);
        fragment.setArguments(args);
        return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments must be read here, before the view and task code use mGroupType and
		// mGroupStatus.
		getExtras();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_group_list, container, false);
		
		mListView = (ListView) rootView.findViewById(R.id.listView);
		
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnScrollListener(mOnScrollListener);
		
		// The adapter is built around an empty list and holds its own reference to it; later
		// clears give the adapter a new list, so rows should be read through the adapter.
		mArrayGroupData  = new ArrayList<GroupListData>();
		mGroupListAdapter = new GroupListAdapter(getActivity(),mArrayGroupData);
		mListView.setAdapter(mGroupListAdapter);
		
		mTvNoContent = (TextView) rootView.findViewById(R.id.tv_no_content);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Requests page 1 once the host activity exists; onStart then calls initGroupList, which
		// cancels this task and requests page 1 again.
		startGroupListTask(String.valueOf(mCurrentPage));
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Running on every start clears the rows and reloads from page 1, so the list is fresh
		// when the user comes back from another screen.
		initGroupList();
	}
	
	@Override
	public void onDestroy() {
		
		// Cancels any request still running so its callbacks do not update the views of a fragment
		// that is being destroyed.
		if(mGroupListTask != null){
            mGroupListTask.cancel(true);
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		
		if(requestCode == REQUEST_CODE_UPDATE_LIST){
			// A delete result must come with an intent that has extras, because getExtras() is
			// read without a null check.
			if(resultCode == EzBuyConstants.CreateDetailed.delete){
				boolean isNeedToUpdate = result.getExtras().getBoolean("EXTRAS_IS_NEED_UPDATE");
				if(isNeedToUpdate){
					initGroupList();
				}
			}else if(resultCode == EzBuyConstants.CreateDetailed.pushUpFinish){
				((GroupListActivity)getActivity()).changeFinishActivity();
				// The pushUpFinish branch casts the host to GroupListActivity, so this fragment
				// must be hosted by that activity for this result.
				initGroupList();
			}
		}
		
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
			// Only ezbuy group lists track read state; tapping a row marks it read so that getView
			// stops drawing the unread background.
			if(mGroupType == EzBuyConstants.GroupType.ezbuyGroup){
				GroupListData data =(GroupListData) mGroupListAdapter.getItem(position);
				data.readStatus = GroupListData.ReadStatus.read;
				mGroupListAdapter.updateData(position, data);
			}
			
			String group_id = ((GroupListData)mGroupListAdapter.getItem(position)).groupID; 
			String group_name = ((GroupListData)mGroupListAdapter.getItem(position)).groupName;
			// Defaults to created-by-frontend when the row's source type matches none of the four
			// branches below.
			int group_source = EzBuyConstants.CreateGroupSourceType.createByFrontend;
			
			if(((GroupListData)mGroupListAdapter.getItem(position)).sourceType == GroupListData.SourceType.createByFrontend){
				group_source = EzBuyConstants.CreateGroupSourceType.createByFrontend;
			}else if(((GroupListData)mGroupListAdapter.getItem(position)).sourceType == GroupListData.SourceType.createByBackend){
				group_source = EzBuyConstants.CreateGroupSourceType.createByBackend;
			}else if(((GroupListData)mGroupListAdapter.getItem(position)).sourceType == GroupListData.SourceType.reopenByFrontend){
				group_source = EzBuyConstants.CreateGroupSourceType.reopenByFrontend;
			}else if(((GroupListData)mGroupListAdapter.getItem(position)).sourceType == GroupListData.SourceType.reopenByEzBuy){
				group_source = EzBuyConstants.CreateGroupSourceType.reopenByEzBuy;
			}
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
        	bundle.putInt("EXTRAS_GROUP_TYPE", mGroupType);
        	bundle.putString("EXTRAS_GROUP_ID", group_id);
        	bundle.putString("EXTRAS_GROUP_NAME", group_name);
        	bundle.putInt("EXTRAS_GROUP_SOURCE", group_source);
        	intent.putExtras(bundle);
        	
        	// Active lists open the active-group detail screen, and every other status opens the
        	// finished-group screen; both are started for a result so the list can reload.
        	if(mGroupStatus == EzBuyConstants.GroupStatus.activeGroup){
        		intent.setClass(getActivity(), GroupActiveInfoActivity.class);
        	}else{
        		intent.setClass(getActivity(), GroupFinishInfoActivity.class);
        	}
        	
			startActivityForResult(intent, REQUEST_CODE_UPDATE_LIST);
		}
	};
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
			// Loads the next page only when more pages may exist and no load is running.
			if (mHasData) {
				if (mIsLoading == false) {
					// The last row is visible and the list is longer than one screen. Example:
					// first visible 12, visible 8, total 20 gives 12 + 8 = 20 and 20 > 8, so page
					// 2 is requested. The second test keeps a short list from paging on its own.
					if(firstVisibleItem+visibleItemCount==totalItemCount && totalItemCount>visibleItemCount){ 
						mCurrentPage++;
						mIsLoading = true;
						
						startGroupListTask(String.valueOf(mCurrentPage));
					}
				}
			}
		}
	};
	
	private void getExtras() {
		// Missing arguments fall back to a leading group and active status.
		mGroupType = getArguments().getInt("EXTRAS_GROUP_TYPE",EzBuyConstants.GroupType.leadingGroup);
		mGroupStatus = getArguments().getInt("EXTRAS_GROUP_STATUS",EzBuyConstants.GroupStatus.activeGroup);
	}
	
	private void checkListViewHasData(){
		// Swaps the list for the no-content text only in active ezbuy and following lists; for
		// other lists the visibility is left as it is.
		if((mGroupType == EzBuyConstants.GroupType.ezbuyGroup
		 || mGroupType == EzBuyConstants.GroupType.followingGroup) 
		 && mGroupStatus == EzBuyConstants.GroupStatus.activeGroup){
			if(mGroupListAdapter != null){
				if(mGroupListAdapter.getCount()>0){
					mListView.setVisibility(View.VISIBLE);
					mTvNoContent.setVisibility(View.GONE);
				}else{
					mListView.setVisibility(View.GONE);
					mTvNoContent.setVisibility(View.VISIBLE);
				}
			}else{
				mListView.setVisibility(View.GONE);
				mTvNoContent.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void initGroupList(){
		// removeAllData gives the adapter a new empty list, and the notify clears the old rows
		// from the screen before the reload.
		mGroupListAdapter.removeAllData();
		mGroupListAdapter.notifyDataSetChanged();
		
		mCurrentPage = 1;
		// Resets the end-of-data flag, because a previous short page would otherwise block scroll
		// paging after the reload.
		mHasData = true;
		startGroupListTask(String.valueOf(mCurrentPage));
	}
	
	private void startGroupListTask(String page){
		// Only one request runs at a time; a new request cancels the previous one.
		if(mGroupListTask != null){
            mGroupListTask.cancel(true);
		}
		
		// The two flags are passed to WebServiceTask; going by its parameter names, they ask for a
		// progress dialog and a no-network toast.
		mGroupListTask = new GroupListTask(getActivity(), true, true);
		mGroupListTask.execute(new String[] { page });
	}
	
	/**
	 * Maps the type and status pair to the server's list code. For example, a following group with
	 * finish status gives "4". A pair outside the six listed cases gives null, which is then
	 * posted as the Type value.
	 */
	private String getGroupListType(){
		String type = null;
		
		if(mGroupType == EzBuyConstants.GroupType.leadingGroup){
			if(mGroupStatus == EzBuyConstants.GroupStatus.activeGroup){
				type = "1";
			}else if(mGroupStatus == EzBuyConstants.GroupStatus.finishGroup){
				type = "2";
			}
			
		}else if(mGroupType == EzBuyConstants.GroupType.followingGroup){
			if(mGroupStatus == EzBuyConstants.GroupStatus.activeGroup){
				type = "3";
			}else if(mGroupStatus == EzBuyConstants.GroupStatus.finishGroup){
				type = "4";
			}
		}else if(mGroupType == EzBuyConstants.GroupType.ezbuyGroup){
			if(mGroupStatus == EzBuyConstants.GroupStatus.activeGroup){
				type = "5";
			}else if(mGroupStatus == EzBuyConstants.GroupStatus.finishGroup){
				type = "6";
			}
		}
		
		return type;
	}
	
	private class GroupListTask extends WebServiceTask {
		
		public GroupListTask(Context context,
				boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... arg0) {
			
			String page =arg0[0];
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			String member_id = EzBuySharePreference.getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID",member_id));  
			
			String type = getGroupListType();
			nameValuePairs.add(new BasicNameValuePair("Type",type));
			
			nameValuePairs.add(new BasicNameValuePair("Page",page));
			
			return WebUtility.getDataFromGatewayPost("http://shop.example/App/ShoppingGroup/List", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			
			mResult = new WebServiceResult(result);
			
			if (mResult == null) {
				UiUtility.showToast(getActivity(),getString(R.string.toast_api_error));
			}else{
					if(mResult.getResultCode() == EzBuyConstants.GatewayResult.pass){
						
						// On success, the result data is treated as a JSON array of group rows; a
						// null or empty array means there are no more pages.
						JSONArray resultData = Utility.getJSONArray(mResult.getResultData()) ;
						
						if(resultData != null && resultData.length()>0){
							
							ArrayList<GroupListData> array = new ArrayList<GroupListData>();
							
							// A row that fails to parse is skipped, so it does not count toward
							// the page size below.
							for(int i=0 ; i<resultData.length(); i++){
								
								JSONObject data;
								try {
									data = resultData.getJSONObject(i);
									GroupListData groupData = new GroupListData(data);
									array.add(groupData);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							// Example with 35 rows on the server: page 1 parses 20 and paging
							// continues, then page 2 parses 15, which is fewer than 20, so
							// mHasData turns false and scrolling stops loading.
							if(array != null && array.size()<PAGE_DATA){
								mHasData = false;
							}
							
							mGroupListAdapter.addData(array);
							mGroupListAdapter.notifyDataSetChanged();
						}else{
							mHasData = false;
						}
					}else{
						//这一页没取到,下次滚动再取同一页
						if(mCurrentPage > 1){
							// A failed page is rolled back so the next scroll asks for the same
							// page; page 1 is never rolled below 1.
							mCurrentPage--;
						}
						if(!TextUtils.isEmpty(mResult.getResultMessage())){
							UiUtility.showToast(getActivity(),mResult.getResultMessage());
						}
					}
					
					// Runs for both success and failure so the next scroll can load again, then
					// updates the empty-list view.
					mIsLoading = false;
					checkListViewHasData();
				
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled page is rolled back in the same way as a failed one. After
			// initGroupList, the page is already 1, so nothing changes.
			if(mCurrentPage > 1){
				mCurrentPage--;
			}
			
			mIsLoading = false;
			checkListViewHasData();
		}
		
	}
	
	/**
	 * Backs the ListView with a list of GroupListData whose item ids are their positions; its add,
	 * update and remove helpers change that list in place, and the caller must notify the list
	 * view afterwards.
	 */
	private class GroupListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<GroupListData> mArrayGroupData;
		private AQuery aq;

		public GroupListAdapter(Context context , ArrayList<GroupListData> array) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mArrayGroupData = array;
			aq = new AQuery(context);
		}
		
		@Override
		public int getCount() {
			return mArrayGroupData.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayGroupData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a row only when there is no recycled view; the ViewHolder kept in the tag
			// saves repeated findViewById calls for reused rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_group_list, null);

				holder = new ViewHolder();
				holder.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
				holder.ll_owner = (LinearLayout) convertView.findViewById(R.id.ll_owner);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_owner = (TextView) convertView.findViewById(R.id.tv_owner);
				holder.tv_people = (TextView) convertView.findViewById(R.id.tv_people);
				holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
				holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tv_group_finish = (TextView) convertView.findViewById(R.id.tv_group_finish);
				holder.tv_group_yet = (TextView) convertView.findViewById(R.id.tv_group_yet);
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.pb_pic = (ProgressBar) convertView.findViewById(R.id.pb_pic);
				holder.ll_people = (LinearLayout) convertView.findViewById(R.id.ll_people);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GroupListData data = mArrayGroupData.get(position);
			holder.tv_title.setText(data.groupName);
			holder.tv_people.setText(String.valueOf(data.totalPeople));
			holder.tv_amount.setText(String.valueOf(data.totalAmount));
			holder.tv_money.setText(data.totalPrice);
			
			String	url = Uri.parse(data.imageUrl).toString();
					
		    // Loads the group image into the row with memory and file caching, a target width of
		    // 120, the add-picture drawable as fallback and a fade-in, while the row's progress
		    // bar shows during the load.
		    aq.id(holder.iv_pic).progress(holder.pb_pic).image(url, true, true,120,R.drawable.img_ctn_small_addpic_normal, null, AQuery.FADE_IN);
		    
			if(mGroupType == EzBuyConstants.GroupType.ezbuyGroup){
				if(data.readStatus == GroupListData.ReadStatus.unread){
					holder.ll_bg.setBackgroundColor(getResources().getColor(R.color.listview_item_bg));
				}else{
					holder.ll_bg.setBackgroundColor(getResources().getColor(android.R.color.white));
				}
			}else{
				holder.ll_bg.setBackgroundColor(getResources().getColor(android.R.color.white));
			}
			
			// Groups created or reopened from the app show the owner's contact name, looked up
			// from the owner's phone number; backend-created groups show the ownerName from the
			// server.
			if(data.sourceType == GroupListData.SourceType.createByFrontend ||
			   data.sourceType == GroupListData.SourceType.reopenByFrontend ||
			   data.sourceType == GroupListData.SourceType.reopenByEzBuy){
				String friend_name = Utility.getContactDisplayNameByNumber(getActivity(), data.ownerPhoneNumber);
				holder.tv_owner.setText(friend_name);
			}else if(data.sourceType == GroupListData.SourceType.createByBackend){
				 holder.tv_owner.setText(data.ownerName);
			}
			
			if(mGroupType == EzBuyConstants.GroupType.leadingGroup){
				// INVISIBLE hides the owner row in leading lists but keeps its space, so rows keep
				// the same height across list types.
				holder.ll_owner.setVisibility(View.INVISIBLE);
			}else if(mGroupType == EzBuyConstants.GroupType.followingGroup 
					|| mGroupType == EzBuyConstants.GroupType.ezbuyGroup){
				holder.ll_owner.setVisibility(View.VISIBLE);
			} 
			
			// The finished and not-yet labels appear only in finished lists; active lists hide
			// both.
			if(mGroupStatus == EzBuyConstants.GroupStatus.finishGroup){
				if(data.finishGroupStatus == GroupListData.FinishGroupStatus.finish){
					holder.tv_group_finish.setVisibility(View.VISIBLE);
					holder.tv_group_yet.setVisibility(View.GONE);
				}else if(data.finishGroupStatus == GroupListData.FinishGroupStatus.yet){
					holder.tv_group_finish.setVisibility(View.GONE);
					holder.tv_group_yet.setVisibility(View.VISIBLE);
				}	
			}else{
				holder.tv_group_finish.setVisibility(View.GONE);
				holder.tv_group_yet.setVisibility(View.GONE);
			}
			
			//隐藏参与人数
			if(mGroupType != EzBuyConstants.GroupType.leadingGroup ){
				if(mGroupStatus == EzBuyConstants.GroupStatus.activeGroup){
					// In active non-leading lists, the participant count row shows only when the
					// stored member transaction flag is set; leading lists never change this row.
					if(EzBuySharePreference.getMemberTranscation()){
						holder.ll_people.setVisibility(View.VISIBLE);	
						notifyDataSetChanged();
					}else{
						holder.ll_people.setVisibility(View.INVISIBLE);	
						notifyDataSetChanged();
					}
				}else{
					holder.ll_people.setVisibility(View.VISIBLE);	
					notifyDataSetChanged();
				}
			}
			
			return convertView;
		}
			
		public void initData(ArrayList<GroupListData> array){
			// The empty list made here is replaced at once by the given list, so the adapter then
			// shares the caller's list.
			mArrayGroupData = new ArrayList<GroupListData>();
			mArrayGroupData = array;
		};
		
		public void addData(ArrayList<GroupListData> array){
			if(array!=null && array.size()>0){
				
				// Creates the backing list if it is missing, so the first append works; a null or
				// empty page is ignored.
				if(mArrayGroupData == null){
					mArrayGroupData = new ArrayList<GroupListData>();
				}
				
				for(GroupListData data: array){
					mArrayGroupData.add(data);
				}
			}		
		}

		public void addData(GroupListData data){
			if(data != null){
				mArrayGroupData.add(data);
			}
		}
		
		public void updateData(int position,GroupListData data){
			if(data != null){
				// Replaces the row at that position; the position must be within the list, and a
				// null row is ignored.
				mArrayGroupData.set(position, data);
			}
		}
		
		public void removeAllData(){
			// Drops all rows by swapping in a new list, which leaves any list passed in earlier
			// untouched.
			mArrayGroupData = new ArrayList<GroupListData>();
		}
		
		public void removeData(int position){
			// Positions at or past the end are ignored; a negative position still reaches remove.
			if(mArrayGroupData.size()>position){
				mArrayGroupData.remove(position);
			}
		}

		public void removeData(GroupListData data){
			// Matching uses GroupListData.equals through contains, and remove then takes out the
			// first matching row.
			if(mArrayGroupData.contains(data)){
				mArrayGroupData.remove(data);
			}
		}
	}
	
	/**
	 * Holds the child views of one inflated row, stored as the row's tag so that getView can reuse
	 * them.
	 */
	public class ViewHolder {
		private LinearLayout ll_bg;
		private LinearLayout ll_owner;
		private TextView tv_title;
		private TextView tv_owner;
		private TextView tv_people;
		private TextView tv_amount;
		private TextView tv_money;
		private TextView tv_group_finish;
		private TextView tv_group_yet;
		private ImageView iv_pic;
		private ProgressBar pb_pic;
		private LinearLayout ll_people;
	}
}
