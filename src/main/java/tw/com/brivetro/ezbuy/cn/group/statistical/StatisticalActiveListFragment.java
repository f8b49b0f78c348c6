/*
 * Fragment that shows an order report for one shopping group, as totals plus a list of items.
 * onCreate reads the group id from the arguments, onCreateView builds the list and the summary
 * views, and onActivityCreated starts a background POST. When the reply passes, the totals go into
 * three text views and the item rows are appended to the adapter. Clicking a row's description
 * button opens the item description screen with the group and item ids. The fragment must be
 * created through newInstance, because getExtras reads the arguments bundle.
 */
package tw.com.brivetro.ezbuy.cn.group.statistical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseFragment;
import tw.com.brivetro.ezbuy.cn.group.desc.ItemDescriptionActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.define.GroupListData;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderData;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderListData;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class StatisticalActiveListFragment extends BaseFragment{

	private String							mGroupId;

	private ListView						mListView;
	private StatisticalListAdapter			mStatisticalListAdapter;
	private ArrayList<OrderListData>		mArrayStatisticalData;
	private GetStatisticalDataTask			mGetStatisticalDataTask;

	private TextView						mTvPeople;
	private TextView						mTvAmount;
	private TextView						mTvPrice;

	/**
	 * The group id goes into the arguments bundle, which the system keeps when it re-creates the
	 * fragment, and getExtras reads it back under the same key.
	 */
	public static StatisticalActiveListFragment newInstance(String groupId) {
		StatisticalActiveListFragment fragment = new StatisticalActiveListFragment();
		Bundle args = new Bundle();
		args.putString("EXTRAS_GROUP_ID", groupId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework re-creates fragments through this empty public constructor, so it must stay.
	 */
	public StatisticalActiveListFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 接收上個畫面傳遞資訊
		getExtras();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_statistical_active_list, container, false);

		mListView = (ListView) rootView.findViewById(R.id.listView);
		// The adapter holds this same list instance, so its addData appends into the fragment's
		// list.
		mArrayStatisticalData = new ArrayList<OrderListData>();
		mStatisticalListAdapter = new StatisticalListAdapter(getActivity(), mArrayStatisticalData);
		mListView.setAdapter(mStatisticalListAdapter);

		mTvPeople = (TextView) rootView.findViewById(R.id.tv_people);
		mTvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
		mTvPrice = (TextView) rootView.findViewById(R.id.tv_price);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cancels an earlier request when this runs again, so only one request is in flight at a
		// time.
		if (mGetStatisticalDataTask != null) {
			mGetStatisticalDataTask.cancel(true);
		}
		mGetStatisticalDataTask = new GetStatisticalDataTask(getActivity(), true, true);
		mGetStatisticalDataTask.execute();
	}

	@Override
	public void onDestroy() {
		// Cancels the request in flight before the fragment goes away, because its result handler
		// updates this fragment's views.
		if (mGetStatisticalDataTask != null) {
			mGetStatisticalDataTask.cancel(true);
		}
		super.onDestroy();
	}

	private void getExtras() {
		// getArguments() is null unless newInstance set it; a missing key gives "", which is then
		// sent as the group id.
		mGroupId = getArguments().getString("EXTRAS_GROUP_ID", "");
	}

	private void showUI(OrderData orderData) {
		mTvPeople.setText(orderData.totalPeople);
		mTvAmount.setText(orderData.totalAmount);
		mTvPrice.setText(orderData.totalPrice);
	}

	private class GetStatisticalDataTask extends WebServiceTask{

		public GetStatisticalDataTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = "http://shop-api.example/App/ShoppingGroup/GetOrderReport";
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String shoppingGroupId = mGroupId;

			nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", shoppingGroupId));
			return WebUtility.getDataFromGatewayPost(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The result code picks the branch: pass parses the data and fills the screen, any
			// other code shows the server message, and nothing is shown if that message is empty.
			mResult = new WebServiceResult(result);

			if (mResult == null) {
				UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
			}
			else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
				JSONObject data = Utility.getJSONObject(mResult.getResultData());
				OrderData orderData = new OrderData(data);
				showUI(orderData);

				if (orderData != null) {
					ArrayList<OrderListData> arrayOrderListData = orderData.arrayListData;
					// Rows are appended rather than replaced; each new view starts with an empty
					// list, so one report fills it.
					mStatisticalListAdapter.addData(arrayOrderListData);
					// Without this call the ListView keeps its old count and does not draw the new
					// rows.
					mStatisticalListAdapter.notifyDataSetChanged();
				}
			}
			else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
				UiUtility.showToast(getActivity(), mResult.getResultMessage());
			}
		}

	}

	/**
	 * Adapter over OrderListData rows, each showing title, price, unit and amount plus a
	 * description button.
	 */
	private class StatisticalListAdapter extends BaseAdapter{

		private LayoutInflater							mInflater;
		private Context									mContext;
		private ArrayList<OrderListData>				mArrayStatisticalData;

		public StatisticalListAdapter(Context context, ArrayList<OrderListData> data) {
			mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.mArrayStatisticalData = data;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				// Inflated with a null parent, so the layout's root params are not applied from
				// the ListView.
				convertView = mInflater.inflate(R.layout.item_statistical_active_list, null);
				holder = new ViewHolder();

				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
				holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);

				holder.btn_item_desc = (Button) convertView.findViewById(R.id.btn_item_desc);
				// The single shared listener is attached only when a row is first inflated, and it
				// finds the row through the button's tag.
				holder.btn_item_desc.setOnClickListener(mOnClickListener);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 按鈕 tag 存放目前列的位置，重用的 view 也需更新
			holder.btn_item_desc.setTag(position);

			final OrderListData data = mArrayStatisticalData.get(position);
			holder.tv_title.setText(data.itemName);
			holder.tv_price.setText(data.itemPrice);
			holder.tv_amount.setText(data.itemAmount);
			holder.tv_unit.setText(data.itemUnit);
			return convertView;
		}

		// 初使化現有 list 裡面資料
		public void initData(ArrayList<OrderListData> orderListData) {
			// After this the adapter reads the caller's list, no longer the one the fragment
			// created.
			mArrayStatisticalData = new ArrayList<OrderListData>();
			mArrayStatisticalData = orderListData;
		}

		// 增加新資料至 list 裡
		public void addData(ArrayList<OrderListData> orderListData) {
			// Null or empty input is ignored, and items are copied in their original order.
			if (orderListData != null && orderListData.size() > 0) {
				if (mArrayStatisticalData == null) {
					mArrayStatisticalData = new ArrayList<OrderListData>();
				}
				for (OrderListData data : orderListData) {
					mArrayStatisticalData.add(data);
				}
			}
		}

		public void addData(OrderListData orderListData) {
			if (orderListData != null) {
				mArrayStatisticalData.add(orderListData);
			}
		}

		// 清空 list 裡所有資料
		public void removeAllData() {
			// Swaps in a new list instead of clearing the old one, so the fragment's own field
			// still points at the old list.
			mArrayStatisticalData = new ArrayList<OrderListData>();
		}

		// 刪除 list 裡指定資料
		public void removeData(int position) {
			// Positions at or past the end are ignored, for example position 3 when the list holds
			// 3 items.
			if (mArrayStatisticalData.size() > position) {
				mArrayStatisticalData.remove(position);
			}
		}

		public void removeData(GroupListData data) {
			if (mArrayStatisticalData.contains(data)) {
				mArrayStatisticalData.remove(data);
			}
		}

		// 點擊事件
		private View.OnClickListener	mOnClickListener	= new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															switch (v.getId()) {
															case R.id.btn_item_desc:
																// The tag is the row position set in getView,
																// unboxed from Integer, so the item is looked up
																// when the click happens.
																final OrderListData data = mArrayStatisticalData.get((Integer) v.getTag());
																Intent intent = new Intent(getActivity(), ItemDescriptionActivity.class);
																Bundle bundle = new Bundle();
																// Opens the description screen as a leading group,
																// passing the group id and the clicked item's id.
																bundle.putInt("EXTRAS_GROUP_TYPE", EzBuyConstants.GroupType.leadingGroup);
																bundle.putString("EXTRAS_GROUP_ID", mGroupId);
																bundle.putString("EXTRAS_ITEM_ID", data.itemId);

																intent.putExtras(bundle);
																startActivity(intent);
																break;
															}
														}
													};
	}

	/**
	 * Caches a row's subviews on the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		private TextView	tv_title;
		private TextView	tv_price;
		private TextView	tv_unit;
		private TextView	tv_amount;
		private Button		btn_item_desc;
	}

}
