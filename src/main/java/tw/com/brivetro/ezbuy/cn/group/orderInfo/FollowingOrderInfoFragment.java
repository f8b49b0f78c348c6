/*
 * Shows the order placed in one shopping group: the product lines appear as list rows, and the
 * totals and the pay and pickup badges sit in a list footer. newInstance stores the group id and
 * group source in the arguments, and getExtras reads them back in onCreate. onCreateView builds
 * the list and footer with the summary sections hidden. onActivityCreated then starts
 * GetOrderInfoTask, which posts the member and group ids to the gateway. On a pass result the task
 * fills the footer through showUI and appends the returned rows to OrderInfoAdapter. The task is
 * cancelled before a restart and in onDestroy, so at most one request is pending.
 */
package tw.com.brivetro.ezbuy.cn.group.orderInfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseFragment;
import tw.com.brivetro.ezbuy.cn.group.sendOrder.define.SendOrderDetail;
import tw.com.brivetro.ezbuy.cn.group.sendOrder.define.SendOrderList;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class FollowingOrderInfoFragment extends BaseFragment {

    private ListView mListView;
    private OrderInfoAdapter mOrderInfoAdapter;
    private TextView mTvTotalAmount, mTvTotalPrivce, mTvStorageCharge, mTvPayStatus, mTvTakeProductStatus;
    private LinearLayout mLlTotalData, mLlStorageCharge, mLlStatus, mLlPayStatus, mLlTakeProductStatus;

    private GetOrderInfoTask mGetOrderInfoTask;

    private String mGroupId;
    private int mGroupSource;

    public FollowingOrderInfoFragment() {
    }

    /**
     * The keys used here must match the ones getExtras reads. A fragment made with the bare
     * constructor has no arguments, so getArguments returns null and getExtras would throw in
     * onCreate.
     */
    public static FollowingOrderInfoFragment newInstance(String groupId, int groupSource) {
        FollowingOrderInfoFragment fragment = new FollowingOrderInfoFragment();
        Bundle args = new Bundle();
        args.putString("EXTRAS_GROUP_ID", groupId);
        args.putInt("EXTRAS_GROUP_SOURCE", groupSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtras();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_following_order_info, container, false);
        // for listView
        mListView = (ListView) rootView.findViewById(R.id.listView);
        // The list is only a display, so disabling it keeps its rows and footer from reacting to
        // taps.
        mListView.setEnabled(false);

        // for listView data
        ArrayList<SendOrderDetail> arrayOrderListData = new ArrayList<SendOrderDetail>();
        mOrderInfoAdapter = new OrderInfoAdapter(FollowingOrderInfoFragment.this.getActivity(), arrayOrderListData);
        // for listVie footerView
        LayoutInflater factory = (LayoutInflater) FollowingOrderInfoFragment.this.getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without a parent because ListView attaches it itself. On older
        // Android releases a footer has to be added before setAdapter, which is why addFooterView
        // comes first.
        View footerView = factory.inflate(R.layout.item_following_order_info_footer, null, false);
        mTvTotalAmount = (TextView) footerView.findViewById(R.id.tv_total_amount);
        mTvTotalPrivce = (TextView) footerView.findViewById(R.id.tv_total_price);
        mTvStorageCharge = (TextView) footerView.findViewById(R.id.tv_storage_charge);
        mLlTotalData = (LinearLayout) footerView.findViewById(R.id.ll_total_data);
        mLlStorageCharge = (LinearLayout) footerView.findViewById(R.id.ll_storage_charge);
        mLlStatus = (LinearLayout) footerView.findViewById(R.id.ll_status);
        mLlPayStatus = (LinearLayout) footerView.findViewById(R.id.ll_pay_status);
        mTvPayStatus = (TextView) footerView.findViewById(R.id.tv_pay_status);
        mLlTakeProductStatus = (LinearLayout) footerView.findViewById(R.id.ll_take_product_status);
        mTvTakeProductStatus = (TextView) footerView.findViewById(R.id.tv_take_product_status);
        mListView.addFooterView(footerView);

        // set listVie footer view & data
        mListView.setAdapter(mOrderInfoAdapter);

        // The total, storage and status sections start hidden. Only showUI reveals them after a
        // pass result, so on an error or a failed request the footer stays empty.
        mLlTotalData.setVisibility(View.GONE);
        mLlStorageCharge.setVisibility(View.GONE);
        mLlStatus.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any earlier task is cancelled before a new one starts, so two responses cannot both
        // append rows to the same adapter.
        if (mGetOrderInfoTask != null)
            mGetOrderInfoTask.cancel(true);
        mGetOrderInfoTask = new GetOrderInfoTask(FollowingOrderInfoFragment.this.getActivity(), true, true);
        mGetOrderInfoTask.execute();
    }

    @Override
    public void onDestroy() {
        // The running request is stopped when the fragment goes away, so its result is not applied
        // to views that no longer exist.
        if (mGetOrderInfoTask != null)
            mGetOrderInfoTask.cancel(true);
        super.onDestroy();
    }

    private void getExtras() {
        // If an argument is missing, the group id defaults to an empty string and the source
        // defaults to createByFrontend. That default source shows the storage-charge row and the
        // pickup badge.
        mGroupId = getArguments().getString("EXTRAS_GROUP_ID", "");
        mGroupSource = getArguments().getInt("EXTRAS_GROUP_SOURCE", EzBuyConstants.CreateGroupSourceType.createByFrontend);
    }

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
            String memberId = EzBuySharePreference.getInstance().getMemberId();
            nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));

            String shoppingGroupId = FollowingOrderInfoFragment.this.mGroupId;
            nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", shoppingGroupId));

            return WebUtility.getDataFromGatewayPost("http://shop-api.example/App/ShoppingGroup/GetOrder",
                    nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The raw string is wrapped so that its result code, data and message can be read.
            // Only the pass code leads to parsing. For any other code the server message is
            // toasted, and an empty message shows nothing.
            mResult = new WebServiceResult(result);
            if (mResult == null) {
                UiUtility.showToast(FollowingOrderInfoFragment.this.getActivity(), getString(R.string.toast_api_error));
            } else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
                JSONObject json = Utility.getJSONObject(mResult
                        .getResultData());
                // The result data is parsed into a SendOrderList. showUI fills the footer, then
                // the detail rows are appended to the adapter's current list and
                // notifyDataSetChanged redraws the rows.
                SendOrderList sendOrderList = new SendOrderList(json);
                if (sendOrderList != null) {
                    showUI(sendOrderList);
                    ArrayList<SendOrderDetail> arraySendDetailData = sendOrderList.arrayDetailData;
                    // 放入產品資料給上面顯示
                    mOrderInfoAdapter.addData(arraySendDetailData);
                    mOrderInfoAdapter.notifyDataSetChanged();

                }
            } else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                UiUtility.showToast(FollowingOrderInfoFragment.this.getActivity(),
                        mResult.getResultMessage());
            }
        }
    }

    /**
     * Chooses the footer badges from payStatus. When nothing is paid and nothing is taken, both
     * badges use the disabled frame with dark orange-red text. When the order is paid but not
     * taken, the pay badge switches to the pressed style with white text while pickup stays
     * not-yet. For any other status, both badges show as done. For backend-created groups, the
     * storage row is hidden, and the first two cases also hide the pickup badge. The final branch
     * styles the pickup badge for every source. A payType other than face or remittance leaves the
     * pay text unchanged.
     */
    private void showUI(SendOrderList data) {
        if (data != null) {
            mLlTotalData.setVisibility(View.VISIBLE);
            if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
                mLlStorageCharge.setVisibility(View.GONE);
            } else {
                mLlStorageCharge.setVisibility(View.VISIBLE);
            }

            mLlStatus.setVisibility(View.VISIBLE);
            mTvTotalAmount.setText(data.totalAmount);
            mTvTotalPrivce.setText(data.totalPrice);
            mTvStorageCharge.setText(data.storageCharge);

            if (data.payStatus == SendOrderList.PayStatus.not_pay_and_not_take_product) {
                mLlPayStatus.setBackgroundResource(R.drawable.frame_ctn_round6_word_blw_disable);
                mTvPayStatus.setTextColor(getResources().getColor(R.color.text_dark_orange_red));
                if (data.payType == SendOrderList.PayType.payByFace) {
                    mTvPayStatus.setText(R.string.pay_cash_not_yet);
                } else if (data.payType == SendOrderList.PayType.payByRemittance) {
                    mTvPayStatus.setText(R.string.remit_not_yet);
                }
                if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
                    mLlTakeProductStatus.setVisibility(View.GONE);
                    mTvTakeProductStatus.setVisibility(View.GONE);
                } else {
                    mLlTakeProductStatus.setBackgroundResource(R.drawable.frame_ctn_round6_word_blw_disable);
                    mTvTakeProductStatus.setTextColor(getResources().getColor(R.color.text_dark_orange_red));
                    mTvTakeProductStatus.setText(R.string.take_product_not_yet);
                }
            } else if (data.payStatus == SendOrderList.PayStatus.paid_and_not_take_product) {
                mLlPayStatus.setBackgroundResource(R.drawable.btn_ctn_round4_allsmallbtn_pressed);
                mTvPayStatus.setTextColor(getResources().getColor(android.R.color.white));
                if (data.payType == SendOrderList.PayType.payByFace) {
                    mTvPayStatus.setText(R.string.paid_cash);
                } else if (data.payType == SendOrderList.PayType.payByRemittance) {
                    mTvPayStatus.setText(R.string.remitted);
                }
                if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
                    mLlTakeProductStatus.setVisibility(View.GONE);
                    mTvTakeProductStatus.setVisibility(View.GONE);
                } else {
                    mLlTakeProductStatus.setBackgroundResource(R.drawable.frame_ctn_round6_word_blw_disable);
                    mTvTakeProductStatus.setTextColor(getResources().getColor(R.color.text_dark_orange_red));
                    mTvTakeProductStatus.setText(R.string.take_product_not_yet);
                }
            } else {
                mLlPayStatus.setBackgroundResource(R.drawable.btn_ctn_round4_allsmallbtn_pressed);
                mTvPayStatus.setTextColor(getResources().getColor(android.R.color.white));
                if (data.payType == SendOrderList.PayType.payByFace) {
                    mTvPayStatus.setText(R.string.paid_cash);
                } else if (data.payType == SendOrderList.PayType.payByRemittance) {
                    mTvPayStatus.setText(R.string.remitted);
                }
                mLlTakeProductStatus.setBackgroundResource(R.drawable.btn_ctn_round4_allsmallbtn_pressed);
                mTvTakeProductStatus.setTextColor(getResources().getColor(android.R.color.white));
                mTvTakeProductStatus.setText(R.string.took_product);
            }
        }
    }


    /**
     * Backs the rows with mArraySendOrderData, whose size gives the row count. The item id is
     * simply the position. Row views are reused through a ViewHolder kept in each view's tag. None
     * of the mutators below redraws the list, so callers must call notifyDataSetChanged
     * afterwards, as onPostExecute does.
     */
    private class OrderInfoAdapter extends BaseAdapter {
        // create a LayoutInflater, which is used to instantiate the XML
        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<SendOrderDetail> mArraySendOrderData;

        public OrderInfoAdapter(Context context, ArrayList<SendOrderDetail> array) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            mArraySendOrderData = array;
        }

        /**
         * getCount method is the overridden method which returns the size of the
         * list-items.
         */
        @Override
        public int getCount() {
            return mArraySendOrderData.size();
        }

        /**
         * getItem method is used to get the object at a certain position.
         */
        @Override
        public Object getItem(int position) {
            return mArraySendOrderData.get(position);
        }

        /**
         * getItemId method is used to get the ID of the item which
         * can be used in a variety of ways,
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * getView method is overridden to customize the appearance
         * of each rows in the list-view. This is the most important method and
         * has to be overridden very carefully.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it.
            if (view == null) {
                // Inflate the layout for each raw of the list, use it as our row view.
                view = mInflater.
                        inflate(R.layout.item_following_order_info, null);
                // Creates a ViewHolder and store references to the three children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.tv_item = (TextView) view.findViewById(R.id.tv_item);
                holder.tv_amount = (TextView) view.findViewById(R.id.tv_amount);
                holder.tv_price = (TextView) view.findViewById(R.id.tv_price);

                //然后我们需要调用view的 setTag()方法，将上面的holder 作为view的Tag保存起来：
                view.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) view.getTag();
            }

            // Bind the data efficiently with the holder.
            final SendOrderDetail data = mArraySendOrderData.get(position);
            holder.tv_item.setText(data.itemName);
            holder.tv_amount.setText(data.itemAmount);
            holder.tv_price.setText(data.itemPrice);
            return view;
        }

        /**
         * Keeps the caller's list object itself instead of copying it, so later changes made
         * through either reference affect the rows shown.
         */
        public void initData(ArrayList<SendOrderDetail> array) {
            mArraySendOrderData = new ArrayList<SendOrderDetail>();
            mArraySendOrderData = array;
        }

        /**
         * Appends the given rows one by one after the existing ones. A null or empty list is
         * ignored, and a missing backing list is created first. For example, two shown rows plus
         * three new ones give five rows.
         */
        public void addData(ArrayList<SendOrderDetail> array) {
            if (array != null && array.size() > 0) {
                if (mArraySendOrderData == null) {
                    mArraySendOrderData = new ArrayList<SendOrderDetail>();
                }
                for (SendOrderDetail data : array) {
                    mArraySendOrderData.add(data);
                }
            }
        }

        /**
         * Appends a single row. A null row is skipped.
         */
        public void addData(SendOrderDetail data) {
            if (data != null) {
                mArraySendOrderData.add(data);
            }
        }

        /**
         * Replaces the backing list with a new empty one, leaving any list passed to initData
         * untouched.
         */
        public void removeAllData() {
            mArraySendOrderData = new ArrayList<SendOrderDetail>();
        }

        /**
         * A position outside 0 to size minus 1, for example -1 or size, is ignored instead of
         * throwing.
         */
        public void removeData(int position) {
            if (position >= 0 && position < mArraySendOrderData.size()) {
                mArraySendOrderData.remove(position);
            }
        }

        /**
         * Uses equals to find the row and removes only the first match. A row that is not present
         * is ignored.
         */
        public void removeData(SendOrderDetail data) {
            if (mArraySendOrderData.contains(data)) {
                mArraySendOrderData.remove(data);
            }
        }
    }

    /**
     * Caches the three TextViews of a row so getView finds them without calling findViewById again
     * on reused views.
     */
    private class ViewHolder {
        private TextView tv_item;
        private TextView tv_amount;
        private TextView tv_price;
    }
}
