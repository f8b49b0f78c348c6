/*
 * Shows the members a pushed message was sent to, page by page, fetched from the gateway by push
 * id. onCreate sets the title from the message type passed in the intent and requests page 1, and
 * the scroll listener requests each later page when the last row comes into view. Each
 * MessageReceiverListTask posts member id, push id and page, parses the returned JSON array into
 * MessageReceiverListData rows and appends them to the adapter's list. mHasData, mIsLoading and
 * mCurrentPage are shared between the listener and the task and decide whether another page may be
 * requested.
 */
package tw.com.brivetro.ezbuy.cn.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.message.define.MessageReceiverListData;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class MessageReceiverListActivity extends BaseActivity {
	// 傳遞資料
	private String mMessageId;
	/**
	 * Chooses the action bar title; read from EXTRAS_MESSAGE_TYPE.
	 */
	private int mMessageType;
	
	private MessageReceiverListTask mMessageReceiverListTask;
	private ListView mListView;
	private MessageReceiverListAdapter mMessageReceiverListAdapter;
	/**
	 * Same list instance the adapter is built on, so rows appended by the adapter's addData also
	 * appear here.
	 */
	private ArrayList<MessageReceiverListData> mArrayMessageReceiverListData;
	/**
	 * Rows per server page; a page that yields fewer rows than this marks the end of the list.
	 */
	private final int PAGE_DATA = 50;
	/**
	 * Cleared once a page comes back short or empty; after that, scrolling requests nothing more.
	 */
	private boolean mHasData = true;
	/**
	 * One-based number of the last page requested; raised before each scroll load and lowered
	 * again if that load fails or is cancelled.
	 */
	private int mCurrentPage = 1;
	/**
	 * Set by the scroll listener when it starts a page and cleared when the task finishes or is
	 * cancelled, so repeated onScroll calls at the bottom don't start the same page twice.
	 */
	private boolean mIsLoading = false;
	
	@Override
	protected int setContentView() {
		return R.layout.activity_message_receiver_list;
	}
	
	@Override
	protected void getExtras() {
		Bundle bundle = getIntent().getExtras();
		// Missing extras fall back to an empty push id and the myMessage type.
		mMessageId = bundle.getString("EXTRAS_MESSAGE_ID", "");
		mMessageType = bundle.getInt("EXTRAS_MESSAGE_TYPE", EzBuyConstants.MessageType.myMessage);
	}

	@Override
	protected void findViews() {
		mListView = (ListView)findViewById(R.id.listView);
		mListView.setOnScrollListener(mOnScrollListener);
		
		mArrayMessageReceiverListData = new ArrayList<MessageReceiverListData>();
		mMessageReceiverListAdapter = new MessageReceiverListAdapter(this, mArrayMessageReceiverListData);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.item_message_receiver_list_header, null, false);
		// The header is added before setAdapter, which older ListView versions require; it also
		// counts in the totalItemCount the scroll listener compares.
		mListView.addHeaderView(view);
		mListView.setAdapter(mMessageReceiverListAdapter);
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
		return BottomBarType.message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setActionBarTitle();
		// Only page 1 is requested here; later pages come from the scroll listener, and mIsLoading
		// stays false for this first request.
		startMessageReceiverListTask(mMessageId, String.valueOf(mCurrentPage));
	}

	@Override
	public void onDestroy() {
		// AsyncTask.cancel(true) interrupts the background request and makes onCancelled run
		// instead of onPostExecute.
		if (mMessageReceiverListTask != null)	mMessageReceiverListTask.cancel(true);
		super.onDestroy();
	}
	
	/**
	 * Maps the message type to a title string; a type matching none of the six branches leaves the
	 * title unchanged.
	 */
	private void setActionBarTitle() {
		if(mMessageType == EzBuyConstants.MessageType.myMessage) {
			setActionBarTitle(R.string.message_tab_my_message);
		}
		else if(mMessageType == EzBuyConstants.MessageType.bulletinBoard) {
			setActionBarTitle(R.string.message_tab_bulletin_board);
		}
		else if(mMessageType == EzBuyConstants.MessageType.takeProductMessage) {
			setActionBarTitle(R.string.message_tab_take_product_message);
		}
		else if(mMessageType == EzBuyConstants.MessageType.finishGroupNotify) {
			setActionBarTitle(R.string.message_tab_finish_group_notify);
		}
		else if(mMessageType == EzBuyConstants.MessageType.createGroupMessage) {
			setActionBarTitle(R.string.message_tab_create_group_message);
		}
		else if(mMessageType == EzBuyConstants.MessageType.privateMessage) {
			setActionBarTitle(R.string.message_tab_private_message);
		}
	}
	
	private void setActionBarTitle(int titleResourceId) {
		getSupportActionBar().setTitle(titleResourceId);
	}
	
	private void startMessageReceiverListTask(String pushId, String page) {
		// Cancels a running request before replacing it, so mMessageReceiverListTask always refers
		// to the latest one.
		if (mMessageReceiverListTask != null)   mMessageReceiverListTask.cancel(true);
		mMessageReceiverListTask = new MessageReceiverListTask(MessageReceiverListActivity.this, true, true);
		mMessageReceiverListTask.execute(pushId, page);
	}
	
	private class MessageReceiverListTask extends WebServiceTask {

		public MessageReceiverListTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... args) {
			// args are the push id and the page number, in the order startMessageReceiverListTask
			// passes them.
			String pushId = args[0];
			String page = args[1];
			
			ArrayList<NameValuePair> cParam = new ArrayList<NameValuePair>();
			// The member id is read from shared preferences and sent with every page request.
			String memberId = EzBuySharePreference.getMemberId();
			cParam.add(new BasicNameValuePair("MemberID", memberId));
			cParam.add(new BasicNameValuePair("PushId", pushId));
			cParam.add(new BasicNameValuePair("Page", page));
			
			// Runs on the worker thread and returns the raw response text, which onPostExecute
			// wraps in WebServiceResult.
			return WebUtility.getDataFromGatewayPost("http://api.example/App/InBox/SendMemberLog", cParam);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			mResult = new WebServiceResult(result);
			
			if(mResult == null) {
				UiUtility.showToast(MessageReceiverListActivity.this, getString(R.string.toast_api_error));
			}
			else {
				// Only a pass result code reads data; any other code goes to the else branch,
				// which gives the page back and shows the server's message if it has one.
				if(mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					JSONArray jsonArray = Utility.getJSONArray(mResult.getResultData()); 
					if(jsonArray != null && jsonArray.length() > 0)	{
						ArrayList<MessageReceiverListData> messageData = new ArrayList<MessageReceiverListData>();
						// A row whose JSON fails to parse is logged and skipped, so a page may add
						// fewer rows than the server sent.
						for(int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject;
							try {
								jsonObject = jsonArray.getJSONObject(i);
								MessageReceiverListData data = new MessageReceiverListData(jsonObject);
								messageData.add(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Example: page 3 yields 37 rows; 37 < 50, so mHasData becomes false and
						// the listener stops loading. A full page of 50 leaves it true.
						if(messageData != null && messageData.size() < PAGE_DATA) {
							mHasData = false;
						}
						
						mMessageReceiverListAdapter.addData(messageData);
						// notifyDataSetChanged must follow addData so the ListView redraws with
						// the appended rows.
						mMessageReceiverListAdapter.notifyDataSetChanged();
					}
					else {
						// A null or empty array also ends paging.
						mHasData = false;
					}
				}
				else {
					//讀取失敗的頁數退回，下次滾動再讀同一頁
					if(mCurrentPage > 1)	mCurrentPage--;
					if(!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(MessageReceiverListActivity.this, mResult.getResultMessage());
					}
				}
				
				// Cleared after both success and failure so the next scroll can load again.
				mIsLoading = false;
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Mirrors the failure path: the page that was not delivered is given back, and the
			// counter never drops below 1.
			if(mCurrentPage > 1)	mCurrentPage--;
			
			mIsLoading = false;
		}
	}
	
	/**
	 * Backs the ListView with the list passed in, holding that list itself rather than a copy;
	 * each row shows one receiver's phone as a contact name.
	 */
	private class MessageReceiverListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<MessageReceiverListData> mArrayMessageReceiverListData;
		
		public MessageReceiverListAdapter(Context context, ArrayList<MessageReceiverListData> arrayMessageReceiverListData) {
			mInflater = LayoutInflater.from(context);
			this.mContext = context;
			mArrayMessageReceiverListData = arrayMessageReceiverListData;
		}

		@Override
		public int getCount() {
			// Counts only data rows; the ListView adds the header on top of this.
			return mArrayMessageReceiverListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayMessageReceiverListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since the rows carry no other key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// View recycling: a new row is inflated once and its TextView cached in a ViewHolder
			// tag, and reused rows take the holder back from the tag.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_message_receiver_list, null);
				holder = new ViewHolder();
				holder.tv_phone = (TextView)convertView.findViewById(R.id.tv_phone);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			final MessageReceiverListData data = mArrayMessageReceiverListData.get(position);
			
			// Shows the name that Utility.getContactDisplayNameByNumber resolves for the phone
			// number, while the click below dials the raw number.
			String phoneName = Utility.getContactDisplayNameByNumber(MessageReceiverListActivity.this, data.phone);
			holder.tv_phone.setText(phoneName);
			// A new listener is set on every bind so a recycled row dials the number of the row it
			// now shows.
			holder.tv_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in; the user still has
					// to place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL);
		            intent.setData(Uri.parse("tel:" + data.phone));
		            startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		/**
		 * Replaces the list reference; the activity's own field keeps pointing at the old list
		 * after this.
		 */
		public void initData(ArrayList<MessageReceiverListData> arrayMessageReceiverListData) {
			mArrayMessageReceiverListData = new ArrayList<MessageReceiverListData>();
			mArrayMessageReceiverListData = arrayMessageReceiverListData;
		}
		
		public void addData(ArrayList<MessageReceiverListData> arrayMessageReceiverListData) {
			// Null or empty input changes nothing; otherwise rows are appended in order, creating
			// the list first if it is null.
			if(arrayMessageReceiverListData != null && arrayMessageReceiverListData.size() > 0) {
				if(mArrayMessageReceiverListData == null) mArrayMessageReceiverListData = new ArrayList<MessageReceiverListData>();
				for(MessageReceiverListData data : arrayMessageReceiverListData)	mArrayMessageReceiverListData.add(data);
			}
		}
	}
	
	public class ViewHolder {
		private TextView tv_phone;
    }
	
	/**
	 * 滾動監聽
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Loads the next page when the last row, header included, is on screen and the list is
			// taller than the screen. Example: header plus 50 rows gives totalItemCount 51; with
			// firstVisibleItem 40 and 11 rows visible, 40 + 11 = 51 and 51 > 11, so page 2 is
			// requested. A short first page that fits on screen fails the last check.
			if(mHasData && !mIsLoading && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > visibleItemCount) {
				// The page is raised before the request; the task's failure and cancel paths lower
				// it again.
				mCurrentPage++;
				mIsLoading = true;
				startMessageReceiverListTask(mMessageId, String.valueOf(mCurrentPage));
			}
		}
	};
}
