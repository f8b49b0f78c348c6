/*
 * Shows one inbox category as a paged, scrollable list of messages and lets the user open, delete,
 * or answer friend invitations. The fragment fetches page 1 once its activity exists, then fetches
 * the next page whenever the list is scrolled to its last row, appending each parsed page to the
 * adapter. The paging fields are shared by the scroll listener and the list task: the listener
 * advances the page and sets the loading flag, and the task clears the flag, rolls the page back
 * on failure or cancellation, and marks the end of data. Deletions and invitation replies go
 * through a second task that removes the matching row on success.
 */
package tw.com.brivetro.ezbuy.cn.message;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseFragment;
import tw.com.brivetro.ezbuy.cn.group.group.list.define.GroupListData;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.message.define.MessageListData;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

/**
 * Hosted by MessageActivity, which it casts its activity to when toggling the send-message button;
 * the category shown is fixed per instance by the argument set in newInstance.
 */
public class MessageListFragment extends BaseFragment {
	private ListView mListView;
	private MessageListAdapter mMessageListAdapter;
	private TextView mTvNoContent;
	private ArrayList<MessageListData> mArrayMessageListData;
	
	private MessageListTask mMessageListTask;
	private DeleteMessageListTask mDeleteMessageListTask;
	
	/**
	 * Expected page size; a page with fewer rows than this is taken as the last one.
	 */
	private final int PAGE_DATA = 50;
	/**
	 * Cleared once a page comes back short or empty, which stops the scroll listener from
	 * requesting more pages until initMessageList resets it.
	 */
	private boolean mHasData = true;
	private int mCurrentPage = 1;
	/**
	 * Set only by the scroll listener and cleared when the list task finishes or is cancelled, so
	 * one scroll to the bottom triggers at most one page request.
	 */
	private boolean mIsLoading = false;
	
	private int mMessageType;
	/**
	 * Holds the pushId chosen by a long-press while the confirm dialog is open; both dialog
	 * buttons clear it.
	 */
	private String mDeletePushId = null;
	
	private boolean mIsShowBtnSendMessage = false;
	
	/**
	 * Factory that stores the page type under the same key onCreate reads back; onCreate falls
	 * back to myMessage if the key is absent.
	 */
	public static MessageListFragment newInstance(int pageType) {
        final MessageListFragment fragment = new MessageListFragment();

        // Pass the page type as an argument.
        final Bundle args = new Bundle();
        args.putInt("EXTRAS_MESSAGE_TYPE", pageType);
        fragment.setArguments(args);

        return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMessageType = getArguments().getInt("EXTRAS_MESSAGE_TYPE", EzBuyConstants.MessageType.myMessage);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_message, container, false);
		
		mListView = (ListView) rootView.findViewById(R.id.listView);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		mListView.setOnScrollListener(mOnScrollListener);
		
		// The adapter is handed this same list instance, so rows appended through the adapter are
		// visible here too until the adapter replaces its list.
		mArrayMessageListData = new ArrayList<MessageListData>();

        mMessageListAdapter = new MessageListAdapter(getActivity(), mArrayMessageListData, mMessageType);
        mListView.setAdapter(mMessageListAdapter);
		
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
		// The first page is requested here and not from the scroll listener, so the loading flag
		// stays false during this initial load.
		startMessageListTask(String.valueOf(mCurrentPage));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Redraws rows on return from the detail screen so a message marked read on click loses
		// its unread background.
		mMessageListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroy() {
		// Cancels any in-flight list or delete request when the fragment is destroyed.
		if(mMessageListTask != null)
			mMessageListTask.cancel(true);
		
		if(mDeleteMessageListTask!= null)
			mDeleteMessageListTask.cancel(true);
		
		super.onDestroy();
	}
	
	/**
	 * Shows the empty-state text when the adapter has no rows or does not exist; called after
	 * every list load or cancellation.
	 */
	private void checkListViewHasData() {
		if(mMessageListAdapter != null) {
			if (mMessageListAdapter.getCount() > 0)
				mTvNoContent.setVisibility(TextView.GONE);
			else
				mTvNoContent.setVisibility(TextView.VISIBLE);
		} else {
			mTvNoContent.setVisibility(TextView.VISIBLE);
		}
	}
	
	/**
	 * Requires the host to be MessageActivity; any other host makes the cast throw.
	 */
	public void setBtnMessageUI() {
		if(mIsShowBtnSendMessage)
			((MessageActivity)getActivity()).setBtnSendMessageVisible(true);
		else
			((MessageActivity)getActivity()).setBtnSendMessageVisible(false);
	}
	
	/**
	 * Full reload: clears the adapter's rows, resets paging to page 1 with more data expected, and
	 * fetches again.
	 */
	public void initMessageList() {
		mMessageListAdapter.removeAllData();
		mMessageListAdapter.notifyDataSetChanged();
		mCurrentPage = 1;
		mHasData = true;
		startMessageListTask(String.valueOf(mCurrentPage));
	}
	
	/**
	 * Only one list request runs at a time; a new request cancels the previous one first.
	 */
	private void startMessageListTask(String page) {
		if(mMessageListTask != null)
			mMessageListTask.cancel(true);
		mMessageListTask = new MessageListTask(getActivity(), true, true);
		mMessageListTask.execute(page);
	}
	
	/**
	 * Translates the page type into the gateway's Type code, for example bulletinBoard maps to "2"
	 * and privateMessage to "6"; an unmatched type sends an empty string.
	 */
	private String getMessageType() {
		// Maps the page type to the gateway's Type parameter
		return mMessageType == EzBuyConstants.MessageType.myMessage ? "1": 
			   mMessageType == EzBuyConstants.MessageType.takeProductMessage ? "3": 
			   mMessageType == EzBuyConstants.MessageType.finishGroupNotify ? "4": 
			   mMessageType == EzBuyConstants.MessageType.createGroupMessage ? "5": 
			   mMessageType == EzBuyConstants.MessageType.privateMessage ? "6": 
			   mMessageType == EzBuyConstants.MessageType.bulletinBoard ? "2": "";
	}
	
	/**
	 * Does nothing for an empty or null pushId, which covers the case where the long-press failed
	 * to read one.
	 */
	private void startDeleteMessageList(String pushId) {
		//刪除推播訊息
		if(!TextUtils.isEmpty(pushId)) {
			if(mDeleteMessageListTask != null)
				mDeleteMessageListTask.cancel(true);
			mDeleteMessageListTask = new DeleteMessageListTask(getActivity(), true, true);
			mDeleteMessageListTask.execute(pushId);
		}
	}
	
	/**
	 * Reuses the delete task with a second parameter: agreeing sends ISAgree "2" and declining
	 * sends "1"; on success the invitation row is removed the same way a deleted message is.
	 */
	private void startResponseFriendInvitedList(String pushId, boolean isAgree) {
		//響應好友邀請
		if(!TextUtils.isEmpty(pushId)) {
			String s_isAgree = isAgree? "2":"1";
			if(mDeleteMessageListTask != null)
				mDeleteMessageListTask.cancel(true);
			mDeleteMessageListTask = new DeleteMessageListTask(getActivity(), true, true);
			mDeleteMessageListTask.execute(pushId, s_isAgree);
		}
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Friend invitations and acceptances have no detail screen, so clicks on them are
			// ignored; other rows are marked read locally before the detail activity opens with
			// this page type and the message's pushId.
			MessageListData data = (MessageListData) mMessageListAdapter.getItem(position);
			if(data != null) {
				//好友邀請&好友同意無內容頁面
				if(data.type == MessageListData.MessageType.friendInvited || data.type == MessageListData.MessageType.friendAgree)
					return ;
				
				mMessageListAdapter.recordReadStatus(position, true);
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), MessageDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("EXTRAS_MESSAGE_TYPE", mMessageType);
				bundle.putString("EXTRAS_MESSAGE_ID", data.pushId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(mHasData) {
				if(!mIsLoading) {
					// Fires when the last row is visible and the list is longer than one screen,
					// e.g. 50 rows, 10 visible, first visible 40 gives 40+10 == 50 and 50 > 10, so
					// page 2 is requested; a list that fits on one screen never pages.
					if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > visibleItemCount) { // the end of List
						mCurrentPage++;
						mIsLoading = true;
						startMessageListTask(String.valueOf(mCurrentPage));
					}
				}
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The pushId is read before the dialog is shown; if reading it throws, the dialog
			// still appears and the stored pushId is whatever it was before, usually null.
			try {
				//取得該訊息的pushId，以方便刪除
				mDeletePushId = ((MessageListData) mMessageListAdapter.getItem(position)).pushId;
			 } catch (NullPointerException e) {
				e.printStackTrace();
				UiUtility.showToast(getActivity(), e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				UiUtility.showToast(getActivity(), e.toString());
			}
			
			UiUtility.showDialogTwoButton(getActivity(), null, getString(R.string.dialog_content_confirm_delete_message), getString(R.string.ok), getString(R.string.cancel), mDialogOkClickLisener, mDialogCloseClickLisener);
			return true;
		}
	};
	
	private DialogInterface.OnClickListener mDialogOkClickLisener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Clears the stored pushId after starting the delete so a later dialog cannot reuse
			// it.
			startDeleteMessageList(mDeletePushId);
			mDeletePushId = null;
		}
	};
	
	private DialogInterface.OnClickListener mDialogCloseClickLisener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mDeletePushId = null;
		}
	};
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		private LinearLayout ll_bg;
		private LinearLayout ll_name;
		private TextView tv_name;
		private TextView tv_title;
		private TextView tv_agree;
		private TextView tv_decline;
		private TextView tv_date;
	}
	
	/**
	 * Backs the list with the fragment's message list until removeAllData or initData swaps in a
	 * different list; getItemId is simply the position.
	 */
	private class MessageListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<MessageListData> mArrayMessageListData;
		private int mPageType;
		
		public MessageListAdapter(Context context, ArrayList<MessageListData> array, int pageType) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mArrayMessageListData = array;
			mPageType = pageType;
		}

		public int getCount() {
			return mArrayMessageListData.size();
		}

		public Object getItem(int position) {
			return mArrayMessageListData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_message_list, null);
				holder = new ViewHolder();
				holder.ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
				holder.ll_name = (LinearLayout) view.findViewById(R.id.ll_name);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.tv_agree = (TextView) view.findViewById(R.id.tv_agree);
				// Agree and decline share one listener that tells the buttons apart by view id and
				// finds the message through the pushId tag set on each bind.
				holder.tv_agree.setOnClickListener(mOnClickListener);
				holder.tv_decline = (TextView) view.findViewById(R.id.tv_decline);
				holder.tv_decline.setOnClickListener(mOnClickListener);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			MessageListData data = mArrayMessageListData.get(position);

			//好友邀請&好友同意設定tag，以方便回應或刪除
			holder.tv_agree.setTag(data.pushId);
			holder.tv_decline.setTag(data.pushId);
			
			//已讀&未讀狀態
			if(data.readStatus == MessageListData.ReadStatus.unread) {
				// Unread rows get the list highlight colour and read rows plain white; both
				// branches set a colour so recycled rows never keep a stale one.
				holder.ll_bg.setBackgroundColor(getResources().getColor(R.color.listview_item_bg));
			} else {
				holder.ll_bg.setBackgroundColor(getResources().getColor(android.R.color.white));
			}
			
			String name;
			// Messages from the front end show the contact name looked up from the sender's phone
			// number; all others show the system sender label.
			if(data.source == MessageListData.SourceType.frontend) {
				name = Utility.getContactDisplayNameByNumber(getActivity(), data.phoneNumber);
			} else {
				name = getString(R.string.send_from_system);
			}
			
			holder.tv_name.setText(name);
			holder.tv_title.setText(data.title);
			holder.tv_date.setText(timestampToHumanDate(data.date));
			
			//部分推播節點把聯絡人拿掉
			if(data.inputMessageType == EzBuyConstants.MessageType.takeProductMessage ||
			   data.inputMessageType == EzBuyConstants.MessageType.finishGroupNotify ||
			   data.inputMessageType == EzBuyConstants.MessageType.createGroupMessage ||
			   data.inputMessageType == EzBuyConstants.MessageType.privateMessage ||
			   data.inputMessageType == EzBuyConstants.MessageType.bulletinBoard)
				holder.ll_name.setVisibility(View.GONE);
			else
				holder.ll_name.setVisibility(View.VISIBLE);
			
			//好友邀請動態出現同意&婉拒按鈕
			if(data.type == MessageListData.MessageType.friendInvited) {
				holder.tv_agree.setVisibility(View.VISIBLE);
				holder.tv_decline.setVisibility(View.VISIBLE);
			} else {
				holder.tv_agree.setVisibility(View.GONE);
				holder.tv_decline.setVisibility(View.GONE);
			}
			
			return view;
		}
		
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag;
				switch(v.getId()) {
				case R.id.tv_agree:
					//同意
					tag = (String)v.getTag();
					startResponseFriendInvitedList(tag, true);
					break;
					
				case R.id.tv_decline:
					//婉拒
					tag = (String)v.getTag();
					startResponseFriendInvitedList(tag, false);
					break;
				}
			}
		};

		/**
		 * Treats the value as Unix seconds, multiplies by 1000 for milliseconds and formats it as
		 * year-month-day in the device's default time zone; if parsing fails the input string is
		 * returned unchanged, so a non-numeric value is displayed as-is.
		 */
		private String timestampToHumanDate(String timestamp) {
			try {
				long unixSeconds = Long.valueOf(timestamp);

				Date date = new Date(unixSeconds * 1000L); // *1000 is to convert
															// seconds to
															// milliseconds
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				timestamp = formatter.format(date);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return timestamp;
		}
		
		/**
		 * Changes the item's status in place; the row only redraws on the next
		 * notifyDataSetChanged.
		 */
		public void recordReadStatus(int position, boolean readStatus) {
			MessageListData data = mArrayMessageListData.get(position);
			if(readStatus)	data.readStatus = MessageListData.ReadStatus.read;
			else			data.readStatus = MessageListData.ReadStatus.unread;
		}

		public void initData(ArrayList<MessageListData> array) {
			mArrayMessageListData = new ArrayList<MessageListData>();
			mArrayMessageListData = array;
		}

		/**
		 * 增加ListData
		 * @param array
		 */
		public void addData(ArrayList<MessageListData> array) {
			// Appends in order; a null or empty page leaves the list untouched.
			if (array != null && array.size() > 0) {
				if (mArrayMessageListData == null)
					mArrayMessageListData = new ArrayList<MessageListData>();
				for (MessageListData data : array) {
					mArrayMessageListData.add(data);
				}
			}
		}
		
		public void addData(MessageListData data) {
			if(data != null)
				mArrayMessageListData.add(data);
		}
		
		/**
		 * Replaces the adapter's list with a new empty one instead of clearing it, so the
		 * fragment's own field keeps referring to the old list.
		 */
		public void removeAllData() {
			mArrayMessageListData = new ArrayList<MessageListData>();
		}
		
		public void removeData(int position) {
			if(mArrayMessageListData.size() > position)
				mArrayMessageListData.remove(position);
		}
		
		public void removeData(GroupListData data) {
			if(mArrayMessageListData.contains(data))
				mArrayMessageListData.remove(data);
		}
		
		/**
		 * Scans the whole list and removes only the last row whose pushId matches; nothing happens
		 * when no row matches.
		 */
		public void removeData(String pushId) {
			if(mArrayMessageListData != null) {
				int position = -1;
				for (int i=0;i < mArrayMessageListData.size();i++) {
					if (mArrayMessageListData.get(i).pushId.equals(pushId))
						position = i;
				}
				
				if(position != -1)
					mArrayMessageListData.remove(position);
			}
		}
	}
	
	/**
	 * Serves both deleting a message and replying to a friend invitation; the presence of the
	 * second parameter decides which request is sent and which success toast is shown.
	 */
	private class DeleteMessageListTask extends WebServiceTask {
		String mPushId;
		String mIsAgree;
		
		public DeleteMessageListTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			mPushId = params[0];
			mIsAgree = null;
			// The reply value is optional; without it, or when it is empty, no ISAgree field is
			// sent and the call acts as a plain delete.
			if(params.length >= 2)
				mIsAgree = params[1];
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			String memberId = EzBuySharePreference.getInstance().getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			
			nameValuePairs.add(new BasicNameValuePair("PushId", mPushId));
			
			if(!TextUtils.isEmpty(mIsAgree)) {
				nameValuePairs.add(new BasicNameValuePair("ISAgree", mIsAgree));
			}
			
			return WebUtility.getDataFromGatewayPost("http://api.example/App/InBox/Delete", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult != null) {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					if(TextUtils.isEmpty(mIsAgree))
						UiUtility.showToast(getActivity(), R.string.toast_delete_success);
					else
						UiUtility.showToast(getActivity(), R.string.toast_setting_success);
					
					// The row is removed locally only after the gateway reports a pass; on failure
					// the row stays and the gateway's message, if any, is shown.
					mMessageListAdapter.removeData(mPushId);
					mMessageListAdapter.notifyDataSetChanged();
				} else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
					UiUtility.showToast(getActivity(), mResult.getResultMessage());
				}
			} else {
				UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
			}
		}
	}
	
	private class MessageListTask extends WebServiceTask {
		public MessageListTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Sends the member id, the category code from getMessageType and the page number as
			// form fields.
			String page = params[0];
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			//MemberId
			String memberId = EzBuySharePreference.getInstance().getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));

			//Type
			String messageType = getMessageType();
			nameValuePairs.add(new BasicNameValuePair("Type", messageType));

			//Page
			nameValuePairs.add(new BasicNameValuePair("Page", page));

			return WebUtility.getDataFromGatewayPost("http://api.example/App/InBox/List", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult != null) {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					JSONObject json = Utility.getJSONObject(mResult.getResultData());
					
					// Only the myMessage page reads ISPush; a value of "1" shows the send-message
					// button in the host activity and anything else hides it.
					if(mMessageType == EzBuyConstants.MessageType.myMessage) {
						//"1": 在上方顯示發送訊息的按鈕
						if(Utility.getStringFromJSonObject(json, "ISPush").equals("1"))
							mIsShowBtnSendMessage = true;
						else
							mIsShowBtnSendMessage = false;
						
						setBtnMessageUI();
					}
					
					JSONArray jsonArray = Utility.getJSonArrayFromJSonObject(json, "PushData");
					
					if(jsonArray != null && jsonArray.length() > 0) {
						ArrayList<MessageListData> array = new ArrayList<MessageListData>();
						for(int i=0;i<jsonArray.length();i++) {
							try {
								JSONObject jsonItem = jsonArray.getJSONObject(i);
								// Each row is built with this fragment's page type; rows whose
								// JSON cannot be read are skipped without stopping the rest.
								MessageListData data = new MessageListData(mMessageType, jsonItem);
								array.add(data);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						//若返回的結果小於page count，代表已經沒資料了
						if(array != null && array.size() < PAGE_DATA)
							mHasData = false;
						
						mMessageListAdapter.addData(array);
						mMessageListAdapter.notifyDataSetChanged();
					} else {
						mHasData = false;
					}
				} else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
					UiUtility.showToast(getActivity(), mResult.getResultMessage());
				}
				//讀取失敗的頁數退回，下次滾動再讀同一頁
				if (mResult.getResultCode() != EzBuyConstants.GatewayResult.pass && mCurrentPage > 1)
					mCurrentPage--;
				
				// Cleared after success or failure so scrolling can trigger the next request.
				mIsLoading = false;
				checkListViewHasData();

			} else {
				UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}
			mIsLoading = false;
			checkListViewHasData();
		}
	}
}
