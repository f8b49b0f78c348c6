/*
 * Shows the order report for a shopping group and lets the group leader correct each item's price
 * and added quantity. Once the host activity exists, GetStatisticalDataTask posts the group id,
 * parses the reply into an OrderData, builds a deduplicated member list from it and hands it to
 * showUI. showUI adds one CustomStatisticalFinishItemView per order line and sets the totals.
 * Edits go out through EditOrderItemDataTask, which finds the row to update by its list index. The
 * notify button opens SendNotifyMessageActivity, and on return the rows are cleared and refetched;
 * the nested BaseAdapter keeps per-row edit flags for the same data in a list-view form.
 */
package tw.com.brivetro.ezbuy.cn.group.statistical;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseFragment;
import tw.com.brivetro.ezbuy.cn.friend.define.FriendData;
import tw.com.brivetro.ezbuy.cn.group.desc.ItemDescriptionActivity;
import tw.com.brivetro.ezbuy.cn.group.group.detail.GroupFinishInfoActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.define.GroupListData;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderData;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderDetailData;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderListData;
import tw.com.brivetro.ezbuy.cn.group.statistical.view.CustomStatisticalFinishItemView;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.push.SendNotifyMessageActivity;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class StatisticalFinishListFragment extends BaseFragment {
	/**
	 * Used with startActivityForResult for the notify page; onActivityResult matches only this
	 * code and reloads whatever resultCode comes back.
	 */
	private static final int REQUEST_CODE_SEND_NOTIFY_MESSAGE = 1;
	
	/**
	 * Set from the argument bundle in getExtras, falling back to an empty string when the key is
	 * absent.
	 */
	private String mGroupId = "";
	private String mGroupName = "";
	/**
	 * Latest parsed report, null until the first reply with a pass code; the notify button checks
	 * it before opening the notify page.
	 */
	private OrderData mOrderData = null;
	/**
	 * The same list object as mOrderData.arrayListData. Row tags are indexes into it, so it must
	 * stay in the order showUI added the rows.
	 */
	private ArrayList<OrderListData> mArrayStatisticalData = null;
	/**
	 * Rebuilt on each successful fetch: one entry per distinct memberId across every order detail
	 * line, leaving out the signed-in member. It is passed to the notify page as the recipients.
	 */
	private ArrayList<FriendData> mArrayGroupMemberList = null;
	private GetStatisticalDataTask mGetStatisticalDataTask = null;
	private EditOrderItemDataTask mEditOrderItemDataTask = null;
	private LinearLayout mLlContainer = null;
	private TextView mTvPeopleUnit = null;
	private TextView mTvBuy = null;
	private TextView mTvAmountUnit = null;
	private TextView mTvAltogether = null;
	private TextView mTvPriceUnit = null;
	private Button mBtnFinishGroupNotify = null;
	private TextView mTvPeople = null;
	private TextView mTvAmount = null;
	private TextView mTvPrice = null;
	/**
	 * Row views in the same order as mArrayStatisticalData, so index i here is the tag i on that
	 * row's buttons. EditOrderItemDataTask looks rows up by that index, and initStatisticalList
	 * replaces this list whenever the container is cleared.
	 */
	private ArrayList<CustomStatisticalFinishItemView> mArrayCustomStatisticalFinishItemView = new ArrayList<CustomStatisticalFinishItemView>();
	
	/**
	 * Stores group id and name in the argument bundle so they survive fragment recreation;
	 * onCreate reads them back through getExtras.
	 */
	public static StatisticalFinishListFragment newInstance(String groupId, String groupName) {
		StatisticalFinishListFragment fragment = new StatisticalFinishListFragment();
        Bundle args = new Bundle();
        args.putString("EXTRAS_GROUP_ID", groupId);
        args.putString("EXTRAS_GROUP_NAME", groupName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        // getExtras reads getArguments() directly, so the fragment has to be built through
        // newInstance or given equivalent arguments.
        getExtras(); 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_statistical_finish_list, container, false);
        mLlContainer = (LinearLayout) rootView.findViewById(R.id.ll_container);
        mTvPeople = (TextView) rootView.findViewById(R.id.tv_people);
        mTvPeopleUnit = (TextView) rootView.findViewById(R.id.tv_people_unit);
        mTvBuy = (TextView) rootView.findViewById(R.id.tv_buy);
        mTvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
        mTvAmountUnit = (TextView) rootView.findViewById(R.id.tv_amount_unit);
        mTvAltogether = (TextView) rootView.findViewById(R.id.tv_altogether);
        mTvPrice = (TextView) rootView.findViewById(R.id.tv_price);
        mTvPriceUnit = (TextView) rootView.findViewById(R.id.tv_price_unit);
        mBtnFinishGroupNotify = (Button) rootView.findViewById(R.id.btn_finish_group_notify);
        mBtnFinishGroupNotify.setOnClickListener(mOnClickListener);

        // Unit labels stay hidden until showUI has data, so a failed fetch shows only the bare
        // value fields.
        mTvPeopleUnit.setVisibility(View.GONE);
        mTvBuy.setVisibility(View.GONE);
        mTvAmountUnit.setVisibility(View.GONE);
        mTvAltogether.setVisibility(View.GONE);
        mTvPriceUnit.setVisibility(View.GONE);

        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first fetch waits until the host activity is attached, because the task is built
        // with getActivity() as its context and its result handler uses the activity for toasts.
        startGetStatisticalDataTask();
    }
    
    @Override
    public void onDestroy() {
    	// Pending requests are cancelled so their completion handlers do not keep working for a
    	// fragment that is being destroyed.
    	if (mGetStatisticalDataTask != null) {
    		mGetStatisticalDataTask.cancel(true);
    	}
    	
    	if (mEditOrderItemDataTask != null) {
    		mEditOrderItemDataTask.cancel(true);
    	}
    	
		super.onDestroy();
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch (requestCode) {
    	case REQUEST_CODE_SEND_NOTIFY_MESSAGE:
    		// Clears the rows and fetches again, so the totals and the lastPush-based edit
    		// availability are read fresh from the server.
    		initStatisticalList();
    		break;
    	}
    }
    
    private void getExtras() {
        mGroupId = getArguments().getString("EXTRAS_GROUP_ID", "");
        mGroupName = getArguments().getString("EXTRAS_GROUP_NAME", "");
    }
    
    /**
     * A null orderData leaves the screen unchanged. Rows are appended without clearing
     * mLlContainer, so a reload must go through initStatisticalList first.
     */
    private void showUI(OrderData orderData) {
    	if (orderData != null) {
    		/* items are editable only when lastPush holds exactly three entries */
    		boolean isEnableEditMode = false;
    		ArrayList<String> arrayLastPush = orderData.lastPush;
    		if (arrayLastPush != null && arrayLastPush.size() == 3) {
    			isEnableEditMode = true;
    		}
    		
    		// Row i gets tag i on both its description button and its edit link. A null or empty
    		// list adds no rows, but the totals and unit labels are still shown.
    		mArrayStatisticalData = orderData.arrayListData;
    		if (mArrayStatisticalData != null && mArrayStatisticalData.size() > 0) {
    			for (int i = 0; i < mArrayStatisticalData.size(); i++) {
    				CustomStatisticalFinishItemView customStatisticalFinishItemView = new CustomStatisticalFinishItemView(getActivity());
    				customStatisticalFinishItemView.setItemId(mArrayStatisticalData.get(i).itemId);
    				customStatisticalFinishItemView.setTitle(mArrayStatisticalData.get(i).itemName);
    				customStatisticalFinishItemView.setItemPrice(mArrayStatisticalData.get(i).itemPrice);
    				customStatisticalFinishItemView.setUnit(mArrayStatisticalData.get(i).itemUnit);
    				customStatisticalFinishItemView.setAddAmount(mArrayStatisticalData.get(i).addAmount);
    				customStatisticalFinishItemView.setAmount(mArrayStatisticalData.get(i).itemAmount);
    				customStatisticalFinishItemView.setIsEnableEditMode(isEnableEditMode);
    				customStatisticalFinishItemView.setBtnItemDescTag(i);
    				customStatisticalFinishItemView.setBtnItemDescOnClickListener(mBtnItemDescOnClickListener);
    				customStatisticalFinishItemView.setTvEditTag(i);
    				customStatisticalFinishItemView.setTvEditOnClickListener(mTvItemEditOnClickListener);
    				mLlContainer.addView(customStatisticalFinishItemView);
    				mArrayCustomStatisticalFinishItemView.add(customStatisticalFinishItemView);
    			}
    		}
    		
    		// Totals arrive as ready-made text in the report and are shown exactly as received.
    		mTvPeople.setText(orderData.totalPeople);
    		mTvAmount.setText(orderData.totalAmount);
    		mTvPrice.setText(orderData.totalPrice);
    		
    		mTvPeopleUnit.setVisibility(View.VISIBLE);
    		mTvBuy.setVisibility(View.VISIBLE);
    		mTvAmountUnit.setVisibility(View.VISIBLE);
    		mTvAltogether.setVisibility(View.VISIBLE);
    		mTvPriceUnit.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Sends the whole report as a Serializable and the member list as Parcelables. The return is
     * handled by onActivityResult under REQUEST_CODE_SEND_NOTIFY_MESSAGE.
     */
    private void goToSendNotifyMessagePage() {
		Intent intent = new Intent(getActivity(), SendNotifyMessageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("EXTRAS_GROUP_ID", mGroupId);
		bundle.putString("EXTRAS_GROUP_NAME", mGroupName);
		bundle.putSerializable("EXTRAS_ORDER_DATA", mOrderData);
		bundle.putParcelableArrayList("EXTRAS_GROUP_MEMBER", mArrayGroupMemberList);
		bundle.putString("EXTRAS_SEND_PUSH_TYPE", EzBuyConstants.SendPushType.successGroup);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_SEND_NOTIFY_MESSAGE);
	}
    
    /**
     * Clearing both the container and the row-view list before the refetch keeps their indexes in
     * step. Otherwise showUI would append a second set of rows, and EditOrderItemDataTask would
     * look up positions among the old views.
     */
    private void initStatisticalList() {
    	mLlContainer.removeAllViews();
		mArrayCustomStatisticalFinishItemView = new ArrayList<CustomStatisticalFinishItemView>();
		startGetStatisticalDataTask();
    }
    
    /**
     * Any fetch still running is cancelled first, so only the newest reply builds rows. Going by
     * the constructor's parameter names, the two flags ask for a progress dialog and a no-network
     * toast.
     */
    private void startGetStatisticalDataTask() {
    	if (mGetStatisticalDataTask != null) {
    		mGetStatisticalDataTask.cancel(true);
    	}
    	mGetStatisticalDataTask = new GetStatisticalDataTask(getActivity(), true, true);
    	mGetStatisticalDataTask.execute();
    }
    
    /**
     * Every value travels as a String. doInBackground reads them back by index 0 to 4, so the
     * argument order here must match; position is parsed back into an int when the reply arrives.
     */
    private void startEditOrderItemDataTask(String position, String itemId, String price, String addAmount, String data) {
    	if (mEditOrderItemDataTask != null) {
    		mEditOrderItemDataTask.cancel(true);
    	}
    	mEditOrderItemDataTask = new EditOrderItemDataTask(getActivity(), true, true);
    	mEditOrderItemDataTask.execute(position, itemId, price, addAmount, data);
    }
    
    /**
     * Click handler for the finish-group notify button only.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    	@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_finish_group_notify:
				boolean isCanJump = false;
				// isCanJump is true only when a report has loaded and its lastPush list is
				// non-null; the size check then requires at least one entry. For example, an empty
				// lastPush shows the dialog_content_no_enough_push toast instead of opening the
				// page.
				if (mOrderData != null) {
					isCanJump = mOrderData.lastPush == null ? false : true;
				}
				if (isCanJump && mOrderData.lastPush.size() > 0) {
					boolean isHaveEditMode = false;
					// Any row still in edit mode means its typed values are unsaved. In that case
					// the user confirms in a two-button dialog, and the supplied listener opens
					// the notify page.
					if (mArrayCustomStatisticalFinishItemView != null) {
						for (int i = 0; i < mArrayCustomStatisticalFinishItemView.size(); i++) {
							boolean isEditMode = mArrayCustomStatisticalFinishItemView.get(i).getIsEditMode();
							if (isEditMode) {
								isHaveEditMode = true;
							}
						} 
					}
					
					if (isHaveEditMode) {
						UiUtility.showDialogTwoButton(
								getActivity(), 
								getString(R.string.dialog_content_send_notify_without_save), 
								getString(R.string.ok), 
								getString(R.string.close), 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										goToSendNotifyMessagePage();
									}
								});
					} else {
						goToSendNotifyMessagePage();
					}
				} else {
					UiUtility.showToast(getActivity(), R.string.dialog_content_no_enough_push);
				}
				break;
			}
		}
	};
	
	/**
	 * Opens the item description for the row whose index is stored in the button's tag, sending
	 * the group id and that row's item id.
	 */
	private View.OnClickListener mBtnItemDescOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			OrderListData orderListData = mArrayStatisticalData.get(position);
			Intent intent = new Intent(getActivity(), ItemDescriptionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("EXTRAS_GROUP_TYPE", EzBuyConstants.GroupType.leadingGroup);
			bundle.putString("EXTRAS_GROUP_ID", mGroupId);
			bundle.putString("EXTRAS_ITEM_ID", orderListData.itemId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
    
    /**
     * Handles the edit link on a row view. The first tap switches the row into edit mode, and the
     * second tap sends the row's typed values to the server.
     */
    private View.OnClickListener mTvItemEditOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UiUtility.hideKeyboard(getActivity());
			
			int position = (Integer) v.getTag();
			CustomStatisticalFinishItemView customStatisticalFinishItemView = mArrayCustomStatisticalFinishItemView.get(position);
    		
    		boolean isEditMode = customStatisticalFinishItemView.getIsEditMode();
    		// The flag is flipped only locally. When the result is false, meaning the row was
    		// editing, the row keeps its edit layout until a successful save turns it off, so a
    		// failed save leaves the typed values on screen.
    		isEditMode = !isEditMode ? true : false;
    		
    		if (isEditMode) {
    			customStatisticalFinishItemView.setIsEditMode(isEditMode);
    			customStatisticalFinishItemView.setEditMode(isEditMode);
    		} else {
    			try {
					// The Data field is a one-element JSON array for the signed-in member. For
					// example, member "M1" with added amount "2" gives
					// [{"MemberID":"M1","Quantity":"2"}], with both values as JSON strings.
					JSONObject jsonObject = new JSONObject();
	                jsonObject.put("MemberID", EzBuySharePreference.getInstance().getMemberId());
	        		String addAmount = customStatisticalFinishItemView.getEtAddAmount();
					jsonObject.put("Quantity", addAmount);
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(jsonObject);
					
					// The typed price goes out as its own post field. The typed amount is sent
					// twice: inside Data, and again as a task parameter so the success handler can
					// show it.
					String price = customStatisticalFinishItemView.getEtPrice();
					startEditOrderItemDataTask(String.valueOf(position), customStatisticalFinishItemView.getItemId(), price, addAmount, jsonArray.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					UiUtility.showToast(getActivity(), e.toString());
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					UiUtility.showToast(getActivity(), e.toString());
				}
    		}
		}
	};
	
	/**
	 * List-view form of the same report. mArrayEditMode keeps one flag per data row, and
	 * initEditArray resets every flag to false on each data change, so changing data drops any
	 * edit in progress. mItemUpdateData is a one-shot override that the next bind of its position
	 * applies.
	 */
	private class StatisticalListAdapter extends BaseAdapter {
	    private LayoutInflater mInflater = null;
	    private Context mContext = null;
	    private ArrayList<OrderListData> mArrayStatisticalData = null;
	    /**
	     * Defaults to true, so rows can be edited unless setIsEnableEditMode(false) is called.
	     */
	    private boolean mIsEnableEditMode = true;
	    /**
	     * Parallel to mArrayStatisticalData: index i holds whether row i is showing its edit
	     * fields.
	     */
	    private ArrayList<Boolean> mArrayEditMode = new ArrayList<Boolean>();
	    private ItemUpdateData mItemUpdateData = null;
	    
	    public StatisticalListAdapter(Context context, ArrayList<OrderListData> arrayStatisticalData) {
	    	this.mInflater = LayoutInflater.from(context);
	    	this.mContext = context;
	    	this.mArrayStatisticalData =  arrayStatisticalData;
	    	initEditArray();
	    }

	    @Override
	    public int getCount() {
	    	return mArrayStatisticalData.size();
	    }

	    @Override
	    public Object getItem(int position) {
	    	return mArrayStatisticalData.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	    	// The position is used as the id, so ids shift when rows are added or removed.
	    	return position;
	    }
	    
	    /**
	     * A field reused by getView; each call either creates a new holder or reads one from the
	     * recycled view's tag before using it.
	     */
	    ViewHolder holder = null;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Listeners and tags are attached only when a view is first inflated. The EditText
			// tags embed the position, for example "et_price3" for position 3, and the edit link
			// and description button carry the position as an Integer.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_statistical_finish_list, null);
				holder = new ViewHolder();
				holder.tv_title_price = (TextView) convertView.findViewById(R.id.tv_title_price);
				holder.tv_dollar = (TextView) convertView.findViewById(R.id.tv_dollar);
				holder.tv_slash = (TextView) convertView.findViewById(R.id.tv_slash);
				holder.tv_title_amount = (TextView) convertView.findViewById(R.id.tv_title_amount);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
				holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
				holder.tv_add_amount = (TextView) convertView.findViewById(R.id.tv_add_amount);
				holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
				holder.tv_edit.setOnClickListener(mOnClickListener);
				holder.et_price = (EditText) convertView.findViewById(R.id.et_price);
				holder.et_price.setTag("et_price" + position);
				holder.et_add_amount = (EditText) convertView.findViewById(R.id.et_add_amount);
				holder.et_add_amount.setTag("et_add_amount" + position);
				holder.btn_item_desc = (Button) convertView.findViewById(R.id.btn_item_desc);
				holder.btn_item_desc.setOnClickListener(mOnClickListener);
				holder.btn_item_desc.setTag(position);
				convertView.setTag(holder);
				holder.tv_edit.setTag(position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			OrderListData orderListData = mArrayStatisticalData.get(position);
			
			// With editing disabled, the edit link is made INVISIBLE rather than GONE, so it still
			// takes up its space in the row.
			if (mIsEnableEditMode) {
				boolean isEditMode = mArrayEditMode.get(position);
				setEditMode(isEditMode, holder);
			} else {
				holder.tv_edit.setVisibility(View.INVISIBLE);
			}
			
			holder.tv_title.setText(orderListData.itemName);
			
			holder.tv_price.setText(orderListData.itemPrice);
			// Both the text and the edit fields are refilled from the data on every bind, so any
			// notifyDataSetChanged resets typed values to the server values.
			holder.et_price.setText(orderListData.itemPrice);
			holder.tv_unit.setText(orderListData.itemUnit);
			holder.tv_add_amount.setText(orderListData.addAmount);
			holder.et_add_amount.setText(orderListData.addAmount);
			
			holder.tv_amount.setText(orderListData.itemAmount);
			
			// Example: after updateAmountAndPrice(2, "5", "100"), the next bind of position 2
			// shows price 100 and amount 5 in the text views. The override is then replaced with a
			// fresh ItemUpdateData whose isUpdateMode is false, so later binds show the list
			// values again.
			if (mItemUpdateData != null && mItemUpdateData.isUpdateMode) {
				if (mItemUpdateData.position == position) {
					holder.tv_price.setText(mItemUpdateData.price);
					holder.tv_add_amount.setText(mItemUpdateData.addAmount);
					mItemUpdateData = new ItemUpdateData();
				}
			}
			
			return convertView;
		}

		public class ViewHolder {
			TextView tv_title_price = null;
			TextView tv_dollar = null;
			TextView tv_slash = null;
			TextView tv_title_amount = null;
			TextView tv_unit = null;
			EditText et_price = null;
			TextView tv_edit = null;
			TextView tv_add_amount = null;
			EditText et_add_amount = null;
			
			TextView tv_title = null;
			TextView tv_price = null;
			TextView tv_amount = null;
			
			Button btn_item_desc = null;
		}
		
		/**
		 * Adapter-level click handler shared by every row's edit link and description button,
		 * telling them apart by view id.
		 */
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				switch (v.getId()) {
				case R.id.tv_edit:
					int position = (Integer) v.getTag();
					// A row already in edit mode is saved from its fields and flagged on the host;
					// a row not in edit mode only sets the host flag. Both casts require the host
					// activity to be a GroupFinishInfoActivity.
					boolean isEditMode = mArrayEditMode.get(position);
					if (isEditMode) {
						UiUtility.hideKeyboard(getActivity());
						((GroupFinishInfoActivity) getActivity()).setIsNotifyExist(false);
						View view = v.getRootView();
						EditText et_price = (EditText) view.findViewById(R.id.et_price);
						EditText et_add_amount = (EditText) view.findViewById(R.id.et_add_amount);
						
						String itemId = mArrayStatisticalData.get(position).itemId;
						
						try {
							JSONObject jsonObject = new JSONObject();
			                jsonObject.put("MemberID", EzBuySharePreference.getInstance().getMemberId());
			        		String addAmount = et_add_amount.getText().toString();
							jsonObject.put("Quantity", addAmount);
							JSONArray jsonArray = new JSONArray();
							jsonArray.put(jsonObject);
							
							String price = et_price.getText().toString();
							startEditOrderItemDataTask(String.valueOf(position), itemId, price, addAmount, jsonArray.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							UiUtility.showToast(getActivity(), e.toString());
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
							UiUtility.showToast(getActivity(), e.toString());
						}
					} else {
						((GroupFinishInfoActivity) getActivity()).setIsNotifyExist(true);
					}
					// The flag flips and the list rebinds right away, before the save request
					// finishes.
					mArrayEditMode.set(position, !mArrayEditMode.get(position));
					notifyDataSetChanged();
					break;
				case R.id.btn_item_desc:
					// If any row is still editing, the user confirms in a dialog before leaving
					// for the description page; the final v parameter lets that dialog callback
					// read the position tag.
					if (checkIsEditMode()) {
						UiUtility.showDialogTwoButton(getActivity(), 
								getString(R.string.dialog_content_exit_without_save), 
								getString(R.string.ok), 
								getString(R.string.close), 
								new DialogInterface
								.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										goItemDescPage((Integer) v.getTag());
									}
								});
					} else {
						goItemDescPage((Integer) v.getTag());
					}
					break;
				}
			}
		};
		
	    /**
	     * Rebuilds the flag list at the current data size with every entry false. When the data is
	     * null it does nothing and keeps the old flags.
	     */
	    private void initEditArray() {
	    	if (mArrayStatisticalData != null) {
	    		mArrayEditMode = new ArrayList<Boolean>();
	    		for (int i = 0; i < mArrayStatisticalData.size(); i++) {
	    			mArrayEditMode.add(false);
	    		}
	    	}
		}
	    
	    public void setIsEnableEditMode(boolean status) {
	    	mIsEnableEditMode = status;
	    }
		
		private void setEditMode(boolean isEditMode, ViewHolder holder) {
			if (isEditMode) {
				holder.et_price.setVisibility(View.VISIBLE);
				holder.et_add_amount.setVisibility(View.VISIBLE);
				holder.tv_price.setVisibility(View.GONE);
				holder.tv_add_amount.setVisibility(View.GONE);
				holder.tv_edit.setText(R.string.save);
				holder.tv_edit.setTextColor(getResources().getColor(R.color.selector_text_green_gray));
				holder.tv_title_price.setTextColor(getResources().getColor(android.R.color.black));
				holder.tv_dollar.setTextColor(getResources().getColor(android.R.color.black));
				holder.tv_slash.setTextColor(getResources().getColor(android.R.color.black));
				holder.tv_unit.setTextColor(getResources().getColor(android.R.color.black));
				holder.tv_title_amount.setTextColor(getResources().getColor(android.R.color.black));
			} else {
				holder.et_price.setVisibility(View.GONE);
				holder.et_add_amount.setVisibility(View.GONE);
				holder.tv_price.setVisibility(View.VISIBLE);
				holder.tv_add_amount.setVisibility(View.VISIBLE);
				holder.tv_edit.setText(R.string.edit);
				holder.tv_edit.setTextColor(getResources().getColor(R.color.text_green));
				holder.tv_title_price.setTextColor(getResources().getColor(R.color.text_green));
				holder.tv_dollar.setTextColor(getResources().getColor(R.color.text_green));
				holder.tv_slash.setTextColor(getResources().getColor(R.color.text_green));
				holder.tv_unit.setTextColor(getResources().getColor(R.color.text_green));
				holder.tv_title_amount.setTextColor(getResources().getColor(R.color.text_green));
			}
		}
		
		/**
		 * Stops at the first true flag; it returns false when the list is empty.
		 */
		public boolean checkIsEditMode() {
			boolean isEditMode = false;
			for (boolean item: mArrayEditMode) {
				if (item) {
					isEditMode = true;
					break;
				}
			}
			return isEditMode;
		}
		
		/**
		 * Same navigation as the fragment's description listener: leading-group type, group id and
		 * this row's item id.
		 */
		private void goItemDescPage(int position) {
			OrderListData orderListData = mArrayStatisticalData.get(position);
			Intent intent = new Intent(getActivity(), ItemDescriptionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("EXTRAS_GROUP_TYPE", EzBuyConstants.GroupType.leadingGroup);
			bundle.putString("EXTRAS_GROUP_ID", mGroupId);
			bundle.putString("EXTRAS_ITEM_ID", orderListData.itemId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
		/**
		 * Stores a one-shot override that getView applies on the next bind of this position; it
		 * does not call notifyDataSetChanged itself.
		 */
		public void updateAmountAndPrice(int position, String addAmount, String price) {
			mItemUpdateData = new ItemUpdateData();
			mItemUpdateData.isUpdateMode = true;
			mItemUpdateData.position = position;
			mItemUpdateData.addAmount = addAmount;
			mItemUpdateData.price = price;
		}
		
		/**
		 * The adapter keeps the caller's list object itself, so the caller's later changes to it
		 * show up here; the edit flags are then reset.
		 */
		public void initData(ArrayList<OrderListData> arrayData) {
			mArrayStatisticalData = new ArrayList<OrderListData>();
			mArrayStatisticalData = arrayData;
			initEditArray();
		}
		
		/**
		 * Appends each entry and resets the edit flags. Null or empty input changes nothing, flags
		 * included, and a null backing list is created first.
		 */
		public void addData(ArrayList<OrderListData> arrayData) {
			if (arrayData != null && arrayData.size() > 0) {
				if (mArrayStatisticalData == null) {
					mArrayStatisticalData = new ArrayList<OrderListData>();
				}
				for (OrderListData data : arrayData) {
					mArrayStatisticalData.add(data);
				}
				initEditArray();
			}
		}
		
		/**
		 * Requires an existing backing list, because it appends without the null check the list
		 * overload has.
		 */
		public void addData(OrderListData data) {
			if (data != null) {
				mArrayStatisticalData.add(data);
				initEditArray();
			}
		}
		
		/**
		 * Empties the data but leaves mArrayEditMode at its old size until initEditArray runs
		 * again.
		 */
		public void removeAllData() {
			mArrayStatisticalData = new ArrayList<OrderListData>();
		}
		
		public void removeData(int position) {
			if (mArrayStatisticalData.size() > position + 1) {
				mArrayStatisticalData.remove(position);
			}
		}
		
		public void removeData(GroupListData data) {
			if (mArrayStatisticalData.contains(data)) {
				mArrayStatisticalData.remove(data);
			}
		}
	}
	
	/**
	 * Fetches the group's order report and, on a pass result, stores the report, rebuilds the
	 * member list and builds the rows.
	 */
	private class GetStatisticalDataTask extends WebServiceTask {
		public GetStatisticalDataTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> arrayPost = new ArrayList<NameValuePair>();
			// The group id is the only post parameter.
			arrayPost.add(new BasicNameValuePair("ShoppingGroupID", mGroupId));
			return WebUtility.getDataFromGatewayPost("http://shop-api.example/App/ShoppingGroup/GetOrderReport", arrayPost);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A pass code leads to parsing. Any other code shows the server message when it is
			// non-empty and does nothing when it is empty.
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
			} else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
				JSONObject jsonData = Utility.getJSONObject(mResult.getResultData());
				mOrderData = new OrderData(jsonData);
				if (mOrderData != null) {
					ArrayList<OrderListData> arrayOrderListData = mOrderData.arrayListData;
					mArrayGroupMemberList = new ArrayList<FriendData>();
					/* Collect every group member except the current user */
					for (OrderListData orderListData : arrayOrderListData) {
						// Deduplication is a linear scan, and the first occurrence of a memberId
						// keeps its phone. Example: detail lines for A, B, A and the signed-in
						// member give the list [A, B].
						ArrayList<OrderDetailData> arrayOrderDetailData = orderListData.arrayDetailData;
						for (OrderDetailData orderDetailData : arrayOrderDetailData) {
							FriendData friendData = new FriendData();
							friendData.itemType = FriendData.CHILD;
							friendData.phone = orderDetailData.memberPhone;
							friendData.memberId = orderDetailData.memberId;
							boolean isNeedToAdd = true;
							if (friendData.memberId.equals(EzBuySharePreference.getInstance().getMemberId())) {
								isNeedToAdd = false;
							} else {
								for (FriendData member : mArrayGroupMemberList) {
									if (friendData.memberId.equals(member.memberId)) {
										isNeedToAdd = false;
									}
								}
							}
							if (isNeedToAdd) {
								mArrayGroupMemberList.add(friendData);
							}
						}
					}
					// Rows are built only after the member list is ready, so the notify button can
					// never see rows without members from the same reply.
					showUI(mOrderData);
				}
			} else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
				UiUtility.showToast(getActivity(), mResult.getResultMessage());
			}
		}
	}
	
	/**
	 * One-shot display override for the adapter: position picks the row, and isUpdateMode says
	 * whether the override is still pending.
	 */
	private class ItemUpdateData {
		private boolean isUpdateMode = false;
		private int position = 0;
		private String price = "";
		private String addAmount = "";
	}
	
	/**
	 * Saves one row's price and quantity. It copies its parameters into fields because
	 * onPostExecute needs the row index, price and amount to update the row view.
	 */
	private class EditOrderItemDataTask extends WebServiceTask {
		private String position = "";
		private String itemId = "";
		private String price = "";
		private String addAmount = "";
		private String data = "";
		
		public EditOrderItemDataTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Indexes follow startEditOrderItemDataTask: position, item id, price, added amount,
			// then the Data JSON.
			this.position = params[0];
			this.itemId = params[1];
			this.price = params[2];
			this.addAmount = params[3];
			this.data = params[4];
			
			ArrayList<NameValuePair> arrayPost = new ArrayList<NameValuePair>();
			// The added amount is not posted on its own; it reaches the server only inside the
			// Data JSON.
			arrayPost.add(new BasicNameValuePair("MemberID", EzBuySharePreference.getInstance().getMemberId()));
			arrayPost.add(new BasicNameValuePair("ShoppingGroupID", mGroupId));
			arrayPost.add(new BasicNameValuePair("MerchandiseID", itemId));
			arrayPost.add(new BasicNameValuePair("Price", price));
			arrayPost.add(new BasicNameValuePair("Data", data));
			return WebUtility.getDataFromGatewayPost("http://shop-api.example/App/ShoppingGroup/UpdateOrderAndPrice", arrayPost);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
			} else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
				// After the toast, the host activity is asked to refresh its group list; the cast
				// requires that host to be a GroupFinishInfoActivity.
				UiUtility.showToast(getActivity(), R.string.toast_save_success);
				((GroupFinishInfoActivity) getActivity()).updateGroupList();
				
				// The row leaves edit mode and shows the submitted values without a refetch. A
				// non-numeric or out-of-range position is caught and only logged.
				try {
        			mArrayCustomStatisticalFinishItemView.get(Integer.valueOf(position)).setIsEditMode(false);
        			mArrayCustomStatisticalFinishItemView.get(Integer.valueOf(position)).setEditMode(false);
        			mArrayCustomStatisticalFinishItemView.get(Integer.valueOf(position)).setAddAmount(addAmount);
        			mArrayCustomStatisticalFinishItemView.get(Integer.valueOf(position)).setItemPrice(price);
        		} catch (NumberFormatException e) {
        			e.printStackTrace();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
			} else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
				UiUtility.showToast(getActivity(), mResult.getResultMessage());
			}
		}
	}
}
