/*
 * Shows the item list of one finished order for a shopping group. newInstance stores the group
 * type and id as arguments, and onCreate reads them back. onCreateView builds a list with an empty
 * adapter and a hidden totals footer, and onActivityCreated starts a background POST carrying the
 * member id and group id. When the call succeeds, the response JSON becomes a SendOrderList: its
 * totals fill the footer and its items are appended to the adapter. Each row's description button
 * opens ItemDescriptionActivity for that item with the same group type and id.
 */
package tw.com.brivetro.ezbuy.cn.group.sendOrder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseFragment;
import tw.com.brivetro.ezbuy.cn.group.desc.ItemDescriptionActivity;
import tw.com.brivetro.ezbuy.cn.group.sendOrder.define.SendOrderDetail;
import tw.com.brivetro.ezbuy.cn.group.sendOrder.define.SendOrderList;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

/**
 * 已結市調單
 */
public class SendOrderFinishFragment extends BaseFragment {
	/**
	 * Group type read from the arguments, with EzBuyConstants.GroupType.leadingGroup as the
	 * default when it is absent; forwarded to the item description page.
	 */
	private int	mGroupType;
	/**
	 * Group id sent as ShoppingGroupID in the request and forwarded to the item description page;
	 * defaults to an empty string when the argument is absent.
	 */
	private String mGroupId;
	private ListView mListView;

	/**
	 * Created in onCreateView over an empty list; rows are appended only when a request succeeds.
	 */
	private StatisticalListAdapter mStatisticalListAdapter;

	/**
	 * Parsed response of the most recent successful request.
	 */
	private SendOrderList mSendOrderList;

	/**
	 * Footer text views for total quantity and total price; they are filled by showUI.
	 */
	private TextView mTvTotalAmount;
	private TextView mTvTotalPrice;
	/**
	 * Footer block that stays hidden until showUI receives non-null data.
	 */
	private LinearLayout mLlContent;

	/**
	 * Request currently in flight, kept so it can be cancelled on restart or destroy.
	 */
	private GetSendOrderDataTask mGetSendOrderDataTask;

	/**
	 * Create a new instance of SendOrderFinishFragment for the given group.
	 */
	public static SendOrderFinishFragment newInstance(int groupType, String groupId) {
		SendOrderFinishFragment f = new SendOrderFinishFragment();

		Bundle args = new Bundle();
		// These keys must match the ones read in getExtras.
		args.putInt("EXTRAS_GROUP_TYPE", groupType);
		args.putString("EXTRAS_GROUP_ID", groupId);
		f.setArguments(args);
		return f;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the arguments set by newInstance so that mGroupType and mGroupId are ready before
		// the request starts in onActivityCreated.
		getExtras();


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_send_order_finish, container, false);

		//initView
		mListView = (ListView) rootView.findViewById(R.id.listView);

		// Starts empty, so until the response arrives the list shows only the footer.
		ArrayList<SendOrderDetail> arraySendOrderData = new ArrayList<>();
		mStatisticalListAdapter = new StatisticalListAdapter(getActivity(), arraySendOrderData);

		LayoutInflater inflaterFooter = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because addFooterView attaches it to the list.
		View footerView = inflaterFooter.inflate(R.layout.item_send_order_list_finish_footer, null, false);
		mTvTotalAmount = (TextView) footerView.findViewById(R.id.tv_total_amount);
		mTvTotalPrice = (TextView) footerView.findViewById(R.id.tv_total_price);
		mLlContent = (LinearLayout) footerView.findViewById(R.id.ll_content);

		// The footer is added before setAdapter, which older Android versions require for list
		// headers and footers.
		mListView.addFooterView(footerView);

		mListView.setAdapter(mStatisticalListAdapter);

		// Hides the totals until real values are available.
		mLlContent.setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		// The request starts here, once the host activity exists, because the task is built with
		// getActivity().
		startGetSendOrderDataTask();

	}

	@Override
	public void onDestroy() {
		// Stops a pending request when the fragment is destroyed.
		if (mGetSendOrderDataTask != null) {
			mGetSendOrderDataTask.cancel(true);
		}

		super.onDestroy();
	}


	private void getExtras() {
		// Falls back to the leading-group type when no type was passed.
		mGroupType = getArguments().getInt("EXTRAS_GROUP_TYPE", EzBuyConstants.GroupType.leadingGroup);
		mGroupId = getArguments().getString("EXTRAS_GROUP_ID", "");
	}

	private void showUI(SendOrderList data) {
		// A null result leaves the footer hidden.
		if (data != null) {
			mLlContent.setVisibility(View.VISIBLE);

			// Totals are strings taken straight from BuyTotal and PriceTotal, so they appear
			// exactly as the server sent them.
			mTvTotalAmount.setText(data.totalAmount);
			mTvTotalPrice.setText(data.totalPrice);

		}
	}

	/**
	 * 取得統計內容
	 */
	private void startGetSendOrderDataTask() {
		// Cancels any earlier request so that only one is in flight at a time.
		if (mGetSendOrderDataTask != null) {
			mGetSendOrderDataTask.cancel(true);
		}

		// The two flags ask the base task to show a progress dialog and a no-network toast.
		mGetSendOrderDataTask = new GetSendOrderDataTask(getActivity(), true, true);
		mGetSendOrderDataTask.execute();
	}

	/**
	 * 取得統計內容
	 */
	private class GetSendOrderDataTask extends WebServiceTask {

		public GetSendOrderDataTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Post data
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

			// The member id comes from shared preferences and is posted as MemberID alongside the
			// group id.
			String memberId = EzBuySharePreference.getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));

			String groupId = mGroupId;
			nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", groupId));

			// Posts the form pairs and returns the raw response string, which is handed to
			// onPostExecute.
			return WebUtility.getDataFromGatewayPost("http://ezbuyapp.example/App/ShoppingGroup/GetOrder", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);


			// Wraps the raw string so that the result code, data and message can be read from it.
			mResult = new WebServiceResult(result);

			if (mResult == null) {
				UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
			} else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {

				// Only on a pass code is the data payload parsed as a JSON object.
				JSONObject json = Utility.getJSONObject(mResult.getResultData());

				mSendOrderList = new SendOrderList(json);


				if (mSendOrderList != null) {

					showUI(mSendOrderList);

					ArrayList<SendOrderDetail> arraySendDetailData = mSendOrderList.arrayDetailData;
					// addData appends rather than replaces, so rows from each successful response
					// are added after the rows already shown.
					mStatisticalListAdapter.addData(arraySendDetailData);
					mStatisticalListAdapter.notifyDataSetChanged();
				}
			} else {
				// On any other code the server message is toasted, but only when it is non-empty.
				if (!TextUtils.isEmpty(mResult.getResultMessage())) {
					UiUtility.showToast(getActivity(), mResult.getResultMessage());
				}
			}
		}
	}

	/**
	 * 統計資料的 ListAdapter
	 */
	private class StatisticalListAdapter extends BaseAdapter {
		/**
		 * Inflater and list are taken from the context and list passed to the constructor.
		 */
		private LayoutInflater mInflater;
		private Context mContext;

		private ArrayList<SendOrderDetail> mArraySendOrderData;

		/**
		 * Single holder field that getView reassigns on every call, either to a new holder or to
		 * the one stored in the recycled row's tag.
		 */
		private ViewHolder holder;


		public StatisticalListAdapter(Context context, ArrayList<SendOrderDetail> array) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mArraySendOrderData = array;
		}

		@Override
		public int getCount() {
			return mArraySendOrderData.size();
		}

		@Override
		public Object getItem(int position) {
			return mArraySendOrderData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row and builds its holder only when there is no view to recycle; otherwise it
		 * reuses the holder kept in the view's tag, then binds the item at this position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_send_order_list_finish, null);

				holder = new ViewHolder();

				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.tv_amount = (TextView) view.findViewById(R.id.tv_amount);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_unit = (TextView) view.findViewById(R.id.tv_unit);
				holder.btn_item_desc = (Button) view.findViewById(R.id.btn_item_desc);
				// One shared listener serves every row; it tells rows apart by the position stored
				// in the button's tag.
				holder.btn_item_desc.setOnClickListener(mOnClickListener);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();

			}

			// recycled rows must point at the current position
			holder.btn_item_desc.setTag(position);


			// Every field is a string from the item JSON and is set as it stands.
			final SendOrderDetail data = mArraySendOrderData.get(position);

			holder.tv_title.setText(data.itemName);
			holder.tv_amount.setText(data.itemAmount);
			holder.tv_price.setText(data.itemPrice);
			holder.tv_unit.setText(data.itemUnit);
			return view;
		}

		//init listener
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.btn_item_desc:
						// The tag holds the boxed position set in getView; the cast unboxes it.
						goItemDescPage((int) view.getTag());
						break;
				}
			}
		};

		/**
		 * 進入商品説明頁面
		 */
		private void goItemDescPage(int position) {
			// The position indexes the same list that getView binds, so the page opens for the row
			// that was tapped.
			SendOrderDetail data = mArraySendOrderData.get(position);


			// go to item description page
			Intent intent = new Intent(getActivity(), ItemDescriptionActivity.class);
			Bundle bundle = new Bundle();
			// The description page gets the fragment's group type and id plus this row's item id.
			bundle.putInt("EXTRAS_GROUP_TYPE", mGroupType);
			bundle.putString("EXTRAS_GROUP_ID", mGroupId);
			bundle.putString("EXTRAS_ITEM_ID", data.itemId);

			intent.putExtras(bundle);
			startActivity(intent);
		}

		/**
		 * 新建/置換商品資料
		 * @param array
		 */
		public void initData(ArrayList<SendOrderDetail> array) {
			// Replaces the list reference with the given array; callers must call
			// notifyDataSetChanged to refresh the view.
			mArraySendOrderData = new ArrayList<>();
			mArraySendOrderData = array;
		}

		/**
		 * 增加一串商品資料
		 * @param array
		 */
		public void addData(ArrayList<SendOrderDetail> array) {
			// A null or empty array is ignored; otherwise the elements are appended one by one
			// after the existing ones.
			if (null != array && array.size() > 0) {
				if (mArraySendOrderData == null) {
					mArraySendOrderData = new ArrayList<>();
				}

				for (SendOrderDetail data : array) {
					mArraySendOrderData.add(data);
				}
			}
		}

		/**
		 * 增加一筆商品資料
		 * @param data
		 */
		public void addData(SendOrderDetail data) {
			// A null item is ignored.
			if (data != null) {
				mArraySendOrderData.add(data);
			}
		}

		/**
		 * 移除所有商品資料
		 */
		public void removeAllData() {
			// Swaps in a new empty list; callers must notify the adapter.
			this.mArraySendOrderData = new ArrayList<>();
		}

		/**
		 * 移除部分的商品資料
		 * @param position
		 */
		public void removeData(int position) {
			// Out-of-range positions are ignored; for example, with 3 items, position 3 or -1
			// changes nothing.
			if (position >= 0 && mArraySendOrderData.size() > position) {
				this.mArraySendOrderData.remove(position);
			}
		}

		/**
		 * 移除部分的商品資料
		 * @param data
		 */
		public void removeData(SendOrderDetail data) {
			// Matching uses equals, which SendOrderDetail does not override, so only that exact
			// object is removed, and only its first occurrence.
			if (mArraySendOrderData.contains(data)) {
				this.mArraySendOrderData.remove(data);
			}
		}

	}

	/**
	 * Caches the views of one row, stored as that row's tag for reuse.
	 */
	private class ViewHolder {
		private TextView tv_title;
		private TextView tv_amount;
		private TextView tv_price;
		private TextView tv_unit;

		private Button btn_item_desc;
	}
}
