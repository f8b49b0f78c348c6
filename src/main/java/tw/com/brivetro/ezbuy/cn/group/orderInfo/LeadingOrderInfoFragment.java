/*
 * Loads a shopping group's order report and lets each item's per-member quantities be edited and
 * saved. When the activity is created, GetOrderInfoTask posts the group id taken from the fragment
 * arguments. It parses the reply into mOrderData and showUI builds one parent view per item plus
 * the totals row. Saving an item serializes its detail rows to JSON and posts them through
 * UpdateOrderInfoTask; on success the totals are recomputed from the item views. The item index
 * ("tag") links the view list, the order data list and the update task, so all three must keep the
 * same order.
 */
package tw.com.brivetro.ezbuy.cn.group.orderInfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseFragment;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderData;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderDetailData;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderListData;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.view.CustomLeadingOrderInfoParentView;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

/**
 * 訂單資訊
 */
public class LeadingOrderInfoFragment extends BaseFragment {
	private LinearLayout mLlContainer;
	private LinearLayout mLlTotalData;
	private TextView mTvTotalAmount;
	private TextView mTvTotalPrivce;
	/**
	 * Group id from the arguments; it is sent with both requests and is an empty string when the
	 * key is missing.
	 */
	private String mGroupId;
	private GetOrderInfoTask mGetOrderInfoTask;
	private UpdateOrderInfoTask mUpdateOrderInfoTask;
	/**
	 * Parsed order report. showUI reads its item list, and onSave writes edited detail rows back
	 * into it by index.
	 */
	private OrderData mOrderData;
	/**
	 * Item views kept in the same order as mOrderData.arrayListData, so a view's position equals
	 * its tag and its item's index.
	 */
	private ArrayList<CustomLeadingOrderInfoParentView> mArrayCustomParentView = new ArrayList<CustomLeadingOrderInfoParentView>();

	/**
	 * The group id travels in the arguments bundle under the key that getExtras reads, so it
	 * survives fragment re-creation.
	 */
	public static LeadingOrderInfoFragment newInstance(String groupId) {
		LeadingOrderInfoFragment fragment = new LeadingOrderInfoFragment();
		Bundle args = new Bundle();
		args.putString("EXTRAS_GROUP_ID", groupId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onActivityCreated, whose request needs mGroupId.
		getExtras();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_leading_order_info, container, false);
		mLlContainer = (LinearLayout) rootView.findViewById(R.id.ll_container);
		mLlTotalData = (LinearLayout) rootView.findViewById(R.id.ll_total_data);
		mTvTotalAmount = (TextView) rootView.findViewById(R.id.tv_total_amount);
		mTvTotalPrivce = (TextView) rootView.findViewById(R.id.tv_total_price);
		// 總數、總價
		mLlTotalData.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 取得訂單資訊
		if (mGetOrderInfoTask != null) {
			mGetOrderInfoTask.cancel(true);
		}
		mGetOrderInfoTask = new GetOrderInfoTask(getActivity(), true, true);
		mGetOrderInfoTask.execute();
	}

	@Override
	public void onDestroy() {
		// Cancelling stops a running task's onPostExecute from later touching this fragment's
		// views.
		if (mGetOrderInfoTask != null) {
			mGetOrderInfoTask.cancel(true);
		}
		if (mUpdateOrderInfoTask != null) {
			mUpdateOrderInfoTask.cancel(true);
		}
		super.onDestroy();
	}

	private void getExtras() {
		Bundle bundle = getArguments();
		mGroupId = bundle.getString("EXTRAS_GROUP_ID", "");
	}

	/**
	 * 顯示UI
	 */
	private void showUI(OrderData model) {
		// Item views are built from the field mOrderData, while the totals come from model; the
		// only caller passes mOrderData, so both read the same report.
		if (model != null) {
			ArrayList<OrderListData> arrayOrderListData = mOrderData.arrayListData;
			// 重建畫面時先清掉舊畫面的項目
			mArrayCustomParentView.clear();
			if (arrayOrderListData != null && arrayOrderListData.size() > 0) {
				for (int i = 0; i < arrayOrderListData.size(); i++) {
					// Each view gets its list index as tag, and the shared listeners use that tag
					// to find its item again; for example, the third item has tag 2.
					CustomLeadingOrderInfoParentView view = new CustomLeadingOrderInfoParentView(getActivity());
					view.setTvAmount(arrayOrderListData.get(i).itemAmount);
					view.setTvItem(arrayOrderListData.get(i).itemName);
					view.setTvPrice(arrayOrderListData.get(i).itemPrice);
					view.setTagPosition(i);
					view.setArrayOrderDetailData(arrayOrderListData.get(i).arrayDetailData);
					view.setOnExpandableListener(mOnExpandableListener);
					view.setOnSaveListener(mOnSaveListener);
					mLlContainer.addView(view);
					mArrayCustomParentView.add(view);
				}
			}
			// 總數、總價
			mLlTotalData.setVisibility(View.VISIBLE);
			mTvTotalAmount.setText(model.totalAmount);
			mTvTotalPrivce.setText(model.totalPrice);
		}
	}

	private CustomLeadingOrderInfoParentView.OnSaveListener mOnSaveListener = new CustomLeadingOrderInfoParentView.OnSaveListener() {

		@Override
		public void onSave(int tag) {
			UiUtility.hideKeyboard(getActivity());
			// Tags outside the view list are ignored. The edited rows replace the item's details
			// in mOrderData before sending.
			if (mArrayCustomParentView != null && mArrayCustomParentView.size() > tag) {
				ArrayList<OrderDetailData> array = mArrayCustomParentView.get(tag).getArrayOrderDetailData();
				mOrderData.arrayListData.get(tag).arrayDetailData = array;
				String itemId = mOrderData.arrayListData.get(tag).itemId;
				JSONArray jsonArray = new JSONArray();
				// Each detail row becomes {"MemberID": memberId, "Quantity": orderAmount}, and the
				// array's string form is sent as the Data parameter.
				for (OrderDetailData data : array) {
					JSONObject jsonObject = new JSONObject();
					jsonObject = Utility.putObjectToJSONObject(jsonObject, "MemberID", data.memberId);
					jsonObject = Utility.putObjectToJSONObject(jsonObject, "Quantity", data.orderAmount);
					jsonArray.put(jsonObject);
				}
				startUpdateOrderInfoTask(tag, itemId, jsonArray.toString());
			}
		}
	};
	/**
	 * When one item expands, every other item gets setLlContainerParentSelect with its own index
	 * and false.
	 */
	private CustomLeadingOrderInfoParentView.OnExpandableListener mOnExpandableListener = new CustomLeadingOrderInfoParentView.OnExpandableListener() {

		@Override
		public void onExpandable(int tag) {
			if (mArrayCustomParentView != null) {
				for (int i = 0; i < mArrayCustomParentView.size(); i++) {
					if (i != tag) {
						mArrayCustomParentView.get(i).setLlContainerParentSelect(i, false);
					}
				}
			}
		}
	};

	private void startUpdateOrderInfoTask(int tag, String itemId, String data) {
		// Only the latest save runs. A save still in flight for another item is cancelled, so its
		// success path, including the totals refresh, does not run.
		if (mUpdateOrderInfoTask != null) {
			mUpdateOrderInfoTask.cancel(true);
		}
		mUpdateOrderInfoTask = new UpdateOrderInfoTask(getActivity());
		// Parameters are positional: tag, item id, JSON data. doInBackground reads them in that
		// order.
		mUpdateOrderInfoTask.execute(String.valueOf(tag), itemId, data);
	}

	/**
	 * 更新訂單數量、價格
	 */
	private class UpdateOrderInfoTask extends WebServiceTask {
		/**
		 * Item index kept as a string; it is set in doInBackground and parsed back in
		 * onPostExecute to find the saved view.
		 */
		private String tag;

		public UpdateOrderInfoTask(Context context) {
			super(context, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			tag = params[0];
			String itemId = params[1];
			String data = params[2];
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The update names the member from preferences, the group, the item, and the JSON
			// quantity list.
			String memberId = EzBuySharePreference.getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", mGroupId));
			nameValuePairs.add(new BasicNameValuePair("MerchandiseID", itemId));
			nameValuePairs.add(new BasicNameValuePair("Data", data));
			return WebUtility.getDataFromGatewayPost("http://shop-gateway.example/App/ShoppingGroup/UpdateOrderAndPrice", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
			} else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					UiUtility.showToast(getActivity(), R.string.toast_save_success);
					// 更新總數、總價
					try {
						// Ends edit mode for the saved item and refreshes its amount. The totals
						// are then rebuilt over all views: the amount is the sum of quantities,
						// and the price is the sum of amount times unit price. For example, views
						// 2 at 10.5 and 3 at 4 give 5 and 33.0.
						mArrayCustomParentView.get(Integer.valueOf(tag)).setIsEditMode(false, true);
						mArrayCustomParentView.get(Integer.valueOf(tag)).updateToalAmount();
						int totalAmount = 0;
						double totalPrice = 0;
						for (CustomLeadingOrderInfoParentView view : mArrayCustomParentView) {
							// A view whose amount or price text does not parse is skipped, so the
							// other views still count toward the totals.
							try {
								// The amount is parsed as an integer, so text such as "1.5" throws
								// and that view adds nothing.
								totalAmount += Integer.valueOf(view.getTvAmount());
								totalPrice += Integer.valueOf(view.getTvAmount()) * Double.valueOf(view.getTvPrice());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						mTvTotalAmount.setText(String.valueOf(totalAmount));
						// String.valueOf on a double always shows a decimal part, for example
						// "33.0".
						mTvTotalPrivce.setText(String.valueOf(totalPrice));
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

	/**
	 * 取得訂單資訊Task
	 */
	private class GetOrderInfoTask extends WebServiceTask {
		public GetOrderInfoTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Only the group id is sent, so the report covers the whole group and not the current
			// member.
			nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", mGroupId));
			return WebUtility.getDataFromGatewayPost("http://shop-gateway.example/App/ShoppingGroup/GetOrderReport", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
			} else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					// The result data is parsed as a JSON object and handed to OrderData to build
					// the item list and totals.
					JSONObject json = Utility.getJSONObject(mResult.getResultData());
					mOrderData = new OrderData(json);
					if (mOrderData != null) {
						showUI(mOrderData);
					}
				} else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
					UiUtility.showToast(getActivity(), mResult.getResultMessage());
				}
			}
		}
	}
}
