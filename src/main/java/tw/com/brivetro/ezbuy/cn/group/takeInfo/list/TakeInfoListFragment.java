/*
 * Loads a shopping group's pickup records into an expandable list and lets the user toggle each
 * order's payment and pickup status. The group id and name come from the arguments set by
 * newInstance; onCreate reads them before onActivityCreated starts a background load that posts
 * the group id. Each returned JSON element is flattened into section rows (time window, address
 * and a notify link) and member rows, and all of them become groups in the adapter. Tapping a
 * status button in a member's single child sends a status-change request with a mode code. On
 * success, the row's storage charge and the toggled status are written back and the list is
 * redrawn.
 */
package tw.com.brivetro.ezbuy.cn.group.takeInfo.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.idunnololz.widgets.AnimatedExpandableListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseFragment;
import tw.com.brivetro.ezbuy.cn.friend.define.FriendData;
import tw.com.brivetro.ezbuy.cn.group.takeInfo.define.TakeData;
import tw.com.brivetro.ezbuy.cn.group.takeInfo.define.TakeDetailData;
import tw.com.brivetro.ezbuy.cn.group.takeInfo.define.TakeListData;
import tw.com.brivetro.ezbuy.cn.group.takeInfo.detail.TakeInfoDetailActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.push.SendNotifyMessageActivity;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class TakeInfoListFragment extends BaseFragment
{
    /**
     * Kept so a pending load can be cancelled before a new one starts and again in onDestroy.
     */
    private GetTakeInfoTask mGetTakeInfoTask;
    private AnimatedExpandableListView mListView;
    private TakeInfoAdapter mTakeInfoAdapter;
    /**
     * Position of the one expanded group, or -1 when none is open; only controlExpandableListView
     * changes it.
     */
    private int mExpandGroupPosition = -1;
    /**
     * The latest status-change request; starting another cancels this one.
     */
    private ChangeOrderStatusTask mChangeOrderStatusTask;

    /**
     * Filled by getExtras; holds an empty string when the argument is missing.
     */
    private String mGroupId;
    private String mGroupName;

    /**
     * Stores both values in the fragment arguments under the keys getExtras reads back, so they
     * are in place before onCreate runs.
     */
    public static TakeInfoListFragment newInstance(String groupId, String groupName)
    {
        TakeInfoListFragment fragment = new TakeInfoListFragment();
        Bundle args = new Bundle();
        args.putString("EXTRAS_GROUP_ID", groupId);
        args.putString("EXTRAS_GROUP_NAME", groupName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before onActivityCreated starts the load, because the request sends mGroupId.
        getExtras();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_take_info_list, container, false);
        mListView = (AnimatedExpandableListView) rootView.findViewById(R.id.listView);

        // The adapter starts with no rows; they are appended later by GetTakeInfoTask through
        // addData.
        ArrayList<TakeListData> arrayTakeListData = new ArrayList<TakeListData>();

        mTakeInfoAdapter = new TakeInfoAdapter(getActivity(), arrayTakeListData);

        // Group clicks go to a listener that returns true, which swaps the list's default toggle
        // for the animated one in controlExpandableListView.
        mListView.setOnGroupClickListener(mOnGroupClickListener);
        mListView.setOnChildClickListener(mOnChildClickListener);
        // The default indicator is removed because member rows draw their own arrow in iv_expand.
        mListView.setGroupIndicator(null);
        mListView.setAdapter(mTakeInfoAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Cancels any earlier load so only one request is in flight when the activity is created
        // again.
        if (mGetTakeInfoTask != null)
        {
            mGetTakeInfoTask.cancel(true);
        }
        // The two true flags ask the base task for a progress dialog and a no-network toast, going
        // by its constructor's parameter names.
        mGetTakeInfoTask = new GetTakeInfoTask(getActivity(), true, true);
        mGetTakeInfoTask.execute();
    }

    @Override
    public void onDestroy()
    {
        // Both requests are cancelled so neither keeps running for a fragment that is being
        // destroyed.
        if (mGetTakeInfoTask != null)
        {
            mGetTakeInfoTask.cancel(true);
        }
        if (mChangeOrderStatusTask != null)
        {
            mChangeOrderStatusTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * control expandable ListView
     *
     * @param parentPosition
     */
    private void controlExpandableListView(int parentPosition)
    {
        // Tapping the open group collapses it and clears the record. Tapping another group
        // collapses the old one and opens the new one. For example, with group 2 open, tapping 5
        // collapses 2, expands 5 and stores 5.
        if (mListView.isGroupExpanded(parentPosition))
        {
            mListView.collapseGroupWithAnimation(parentPosition);
            mExpandGroupPosition = -1;
        }
        else
        {
            // Collapse the previously expanded group so only one group stays open.
            if (mExpandGroupPosition != -1)
            {
                mListView.collapseGroupWithAnimation(mExpandGroupPosition);
            }
            mListView.expandGroupWithAnimation(parentPosition);
            mExpandGroupPosition = parentPosition;
        }
        // Redraws group views so each parent row's arrow matches its new expanded state.
        mTakeInfoAdapter.notifyDataSetChanged();
    }

    private void getExtras()
    {
        // The empty-string default covers a fragment created without these arguments.
        mGroupId = getArguments().getString("EXTRAS_GROUP_ID", "");
        mGroupName = getArguments().getString("EXTRAS_GROUP_NAME", "");
    }

    /**
     * 變更付款或取貨狀態
     *
     * @param memberId
     * @param position
     * @param orderId
     * @param payMode
     */
    public void startChangeOrderStatusTask(String memberId, String position, String orderId, String payMode)
    {
        // Cancels an unfinished change so the latest tap is the one whose result gets applied. The
        // position travels as a String because the task takes String varargs.
        if (mChangeOrderStatusTask != null)
        {
            mChangeOrderStatusTask.cancel(true);
        }
        mChangeOrderStatusTask = new ChangeOrderStatusTask(getActivity());
        mChangeOrderStatusTask.execute(memberId, position, orderId, payMode);
    }

    /**
     * Fetches every order of the group and appends the parsed rows to the adapter.
     */
    private class GetTakeInfoTask extends WebServiceTask
    {
        public GetTakeInfoTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast)
        {
            super(context, isNeedDialog, isNeedNoNetworkToast);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The only parameter is the group id; the raw response string is handed to
            // onPostExecute.
            String url = "http://shop-gateway.example/App/ShoppingGroup/GetOrderByMember";

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", mGroupId));

            return WebUtility.getDataFromGatewayPost(url, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The wrapped response's result code chooses between appending rows and showing the
            // server's message.
            mResult = new WebServiceResult(result);
            if (mResult == null)
            {
                UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
            }
            else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass)
            {
                // Rows are collected here first and then handed to the adapter in one call.
                ArrayList<TakeListData> arrayTakeListData = new ArrayList<TakeListData>();

                // Parse JSONArray
                JSONArray jsonArray = Utility.getJSONArray(mResult.getResultData());

                // Rows keep the order in which each element's TakeData lists them, element after
                // element. The notify handler relies on that order, reading the member rows that
                // follow a section row.
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    try
                    {
                        // A JSONException skips only the failing element; later elements are still
                        // parsed.
                        JSONObject json = jsonArray.getJSONObject(i);
                        TakeData takeData = new TakeData(json);
                        ArrayList<TakeListData> tempParentArray = takeData.arrayListData;
                        for (TakeListData takeListData : tempParentArray)
                        {
                            arrayTakeListData.add(takeListData);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (arrayTakeListData != null)
                {
                    // addData appends to whatever rows the adapter already holds, and it ignores
                    // an empty list.
                    mTakeInfoAdapter.addData(arrayTakeListData);
                    mTakeInfoAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                // For a non-pass code, a toast appears only when the server sent a non-empty
                // message; otherwise nothing is shown.
                if (!TextUtils.isEmpty(mResult.getResultMessage()))
                {
                    UiUtility.showToast(getActivity(), mResult.getResultMessage());
                }
            }
        }
    }

    /**
     * Returning true consumes the click, so the list does not also run its own expand or collapse
     * after the animated toggle.
     */
    private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener()
    {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
        {
            controlExpandableListView(groupPosition);
            return true;
        }
    };

    /**
     * Opens the detail screen with the tapped group's detail records passed as a parcelable list.
     */
    private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener()
    {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
        {
            // Each group has a single child, so the group position alone picks the row whose
            // details are shown.
            ArrayList<TakeDetailData> array = mTakeInfoAdapter.getGroup(groupPosition).arrayDetailData;

            Intent intent = new Intent();
            intent.setClass(getActivity(), TakeInfoDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("EXTRAS_TAKE_INFO_DETAIL", array);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
            return true;
        }
    };

    /**
     * Every row of mArrayTakeListData is a group, and each group has exactly one child built from
     * that same row. getGroup and getChild both index the list by group position.
     */
    private class TakeInfoAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter
    {
        private LayoutInflater mInflater;
        private ArrayList<TakeListData> mArrayTakeListData;

        public TakeInfoAdapter(Context context, ArrayList<TakeListData> array)
        {
            mInflater = LayoutInflater.from(context);
            mArrayTakeListData = array;
        }

        @Override
        public TakeListData getGroup(int groupPosition)
        {
            // The group position is a plain index into the backing list, as is the position tag
            // the click handler reads.
            return mArrayTakeListData.get(groupPosition);
        }

        @Override
        public TakeListData getChild(int groupPosition, int childPosition)
        {
            return mArrayTakeListData.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return mArrayTakeListData.size();
        }

        @Override
        public int getRealChildrenCount(int groupPosition)
        {
            // One child for every group regardless of row type; getRealChildView fills it from the
            // group's own row.
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            // Ids are the positions themselves, which hasStableIds declares stable.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            TakeListData item = getGroup(groupPosition);
            // The row type picks the layout, and a new view is inflated on each call instead of
            // reusing convertView. A row of neither type returns convertView exactly as passed.
            if (item.itemType == TakeListData.SECTION)
            {
                convertView = mInflater.inflate(R.layout.item_take_info_list_section, parent, false);

                convertView.setOnClickListener(null);

                TextView tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
                TextView tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
                TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                TextView tv_take_product_notify = (TextView) convertView.findViewById(R.id.tv_take_product_notify);
                // The tag lets the shared click listener find this section row when the notify
                // link is tapped.
                tv_take_product_notify.setTag(groupPosition);
                tv_take_product_notify.setOnClickListener(mOnClickListener);

                tv_start_time.setText(item.startTime);
                tv_end_time.setText(item.endTime);
                tv_address.setText(item.address);
            }
            else if (item.itemType == TakeListData.PARENT)
            {
                convertView = mInflater.inflate(R.layout.item_take_info_list_parent, parent, false);

                TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                TextView tv_remittance_account = (TextView) convertView.findViewById(R.id.tv_remittance_account);
                ImageView iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);

                // The shown name is looked up from the device contacts by the member's phone
                // number.
                String name = Utility.getContactDisplayNameByNumber(getActivity(), item.phoneNumber);
                tv_name.setText(name);

                // Up arrow when expanded, down when collapsed; redrawn by the notifyDataSetChanged
                // in controlExpandableListView.
                if (isExpanded)
                {
                    iv_expand.setImageResource(R.drawable.icn_ctn_gray_up_notmal);
                }
                else
                {
                    iv_expand.setImageResource(R.drawable.icn_ctn_gray_down_notmal);
                }

                tv_remittance_account.setText(item.remittanceAccount);
            }
            return convertView;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            // Because getChild returns the group's own row, the child shows the totals and
            // statuses of the member row above it.
            TakeListData listData = getChild(groupPosition, childPosition);

            View view = mInflater.inflate(R.layout.item_take_info_list_child, parent, false);

            TextView tv_total_amount = (TextView) view.findViewById(R.id.tv_total_amount);
            TextView tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
            TextView tv_storage_charge = (TextView) view.findViewById(R.id.tv_storage_charge);
            TextView tv_pay_by_face_status = (TextView) view.findViewById(R.id.tv_pay_by_face_status);
            TextView tv_pay_by_remit_status = (TextView) view.findViewById(R.id.tv_pay_by_remit_status);
            TextView tv_take_product_status = (TextView) view.findViewById(R.id.tv_take_product_status);

            tv_pay_by_face_status.setOnClickListener(mOnClickListener);
            tv_pay_by_remit_status.setOnClickListener(mOnClickListener);
            tv_take_product_status.setOnClickListener(mOnClickListener);

            // Every tag holds the group position, which mOnClickListener reads back to find the
            // row and its order.
            view.setTag(groupPosition);
            tv_pay_by_face_status.setTag(groupPosition);
            tv_pay_by_remit_status.setTag(groupPosition);
            tv_take_product_status.setTag(groupPosition);

            tv_total_amount.setText(listData.totalAmount);
            tv_total_price.setText(listData.totalPrice);
            // storageCharge is converted with String.valueOf while the two totals are set
            // directly.
            tv_storage_charge.setText(String.valueOf(listData.storageCharge));

            // payStatus and payType decide which one of the two pay buttons is shown and how it
            // looks. Unpaid uses orange-red text on a frame, and paid uses white text on the
            // pressed button style. A payType matching neither value leaves both buttons as the
            // layout inflated them.
            if (listData.payStatus == TakeListData.PayStatus.payNotyet)
            {
                if (listData.payType == TakeListData.PayType.payByFace)
                {
                    tv_pay_by_face_status.setTextColor(getResources().getColor(R.color.text_dark_orange_red));
                    tv_pay_by_face_status
                            .setBackgroundResource(R.drawable.frame_ctn_round6_word_blw_disable);
                    tv_pay_by_face_status.setVisibility(View.VISIBLE);
                    tv_pay_by_remit_status.setVisibility(View.GONE);
                }
                else if (listData.payType == TakeListData.PayType.payByRemittance)
                {
                    tv_pay_by_remit_status.setTextColor(getResources().getColor(R.color.text_dark_orange_red));
                    tv_pay_by_remit_status
                            .setBackgroundResource(R.drawable.frame_ctn_round6_word_blw_disable);
                    tv_pay_by_remit_status.setVisibility(View.VISIBLE);
                    tv_pay_by_face_status.setVisibility(View.GONE);
                }
            }
            else if (listData.payStatus == TakeListData.PayStatus.paid)
            {
                if (listData.payType == TakeListData.PayType.payByFace)
                {
                    tv_pay_by_face_status.setTextColor(getResources().getColor(android.R.color.white));
                    tv_pay_by_face_status.setBackgroundResource(R.drawable.btn_ctn_round4_allsmallbtn_pressed);
                    tv_pay_by_face_status.setVisibility(View.VISIBLE);
                    tv_pay_by_remit_status.setVisibility(View.GONE);
                }
                else if (listData.payType == TakeListData.PayType.payByRemittance)
                {
                    tv_pay_by_remit_status.setTextColor(getResources().getColor(android.R.color.white));
                    tv_pay_by_remit_status.setBackgroundResource(R.drawable.btn_ctn_round4_allsmallbtn_pressed);
                    tv_pay_by_remit_status.setVisibility(View.VISIBLE);
                    tv_pay_by_face_status.setVisibility(View.GONE);
                }
            }

            // The pickup button is hidden for face payment. For remittance it takes the same two
            // styles, chosen by takeProductStatus: orange-red while not yet taken, white once
            // taken.
            if (listData.payType == TakeListData.PayType.payByFace)
            {
                tv_take_product_status.setVisibility(View.GONE);
            }
            else if (listData.payType == TakeListData.PayType.payByRemittance)
            {
                if (listData.takeProductStatus == TakeListData.TakeProductStatus.takeProductNotYet)
                {
                    tv_take_product_status.setTextColor(getResources().getColor(R.color.text_dark_orange_red));
                    tv_take_product_status.setBackgroundResource(R.drawable.frame_ctn_round6_word_blw_disable);
                }
                else if (listData.takeProductStatus == TakeListData.TakeProductStatus.tookProduct)
                {
                    tv_take_product_status.setTextColor(getResources().getColor(android.R.color.white));
                    tv_take_product_status.setBackgroundResource(R.drawable.btn_ctn_round4_allsmallbtn_pressed);
                }
            }

            return view;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1)
        {
            return true;
        }

        /**
         * Replaces the backing list with the given list, so later adapter changes act on that
         * list.
         */
        public void initData(ArrayList<TakeListData> array)
        {
            mArrayTakeListData = new ArrayList<TakeListData>();
            mArrayTakeListData = array;
        }

        /**
         * Appends each given row in order and creates the list if it is null; a null or empty
         * input changes nothing.
         */
        public void addData(ArrayList<TakeListData> array)
        {
            if (array != null && array.size() > 0)
            {
                if (mArrayTakeListData == null)
                {
                    mArrayTakeListData = new ArrayList<TakeListData>();
                }
                for (TakeListData data : array)
                {
                    mArrayTakeListData.add(data);
                }
            }
        }

        public void updateData(TakeListData data, int position)
        {
            // Replaces the row only when data is non-null and position is below the list size;
            // otherwise the call does nothing.
            if (data != null && mArrayTakeListData.size() > position)
            {
                mArrayTakeListData.set(position, data);
            }
        }

        /**
         * Shared by the section notify link and the three status buttons. The view's tag gives the
         * group position and its id picks the action. Status buttons send mode 1 for pay in
         * person, 2 for remittance and 3 for pickup.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The tag is the Integer group position set in getGroupView or getRealChildView.
                int postion = (Integer) view.getTag();
                TakeListData data = mTakeInfoAdapter.getGroup(postion);
                String orderId = data.orderId;
                String memberId = data.memberID;

                switch (view.getId())
                {
                    case R.id.tv_take_product_status:
                        // Each status button passes its row's member and order ids; the position
                        // is sent along only so onPostExecute can find the row again.
                        startChangeOrderStatusTask(memberId, String.valueOf(postion), orderId, "3");
                        break;
                    case R.id.tv_pay_by_face_status:
                        startChangeOrderStatusTask(memberId, String.valueOf(postion), orderId, "1");
                        break;
                    case R.id.tv_pay_by_remit_status:
                        startChangeOrderStatusTask(memberId, String.valueOf(postion), orderId, "2");
                        break;
                    case R.id.tv_take_product_notify:
                        // The tapped row is a section row. With start "10:00", end "12:00" and
                        // address "Hall A", content is "10:00" plus the dash string plus "12:00",
                        // a newline, then "Hall A".
                        TakeListData itemData = mArrayTakeListData.get(postion);
                        String content = itemData.startTime + getString(R.string.dash) + itemData.endTime + "\n"
                                + itemData.address;

                        ArrayList<FriendData> arrayGroupMemberList = new ArrayList<FriendData>();
                        // Collects the member rows after this section, stopping at the next
                        // section or the end. For rows [S0, P1, P2, S3, P4], tapping S0 collects
                        // P1 and P2.
                        for (int i = postion + 1; i < mArrayTakeListData.size(); i++)
                        {
                            if (mArrayTakeListData.get(i).itemType == TakeListData.PARENT)
                            {
                                FriendData friendData = new FriendData();
                                friendData.itemType = FriendData.CHILD;
                                friendData.phone = mArrayTakeListData.get(i).phoneNumber;
                                friendData.memberId = mArrayTakeListData.get(i).memberID;
                                arrayGroupMemberList.add(friendData);
                            }
                            else if (mArrayTakeListData.get(i).itemType == TakeListData.SECTION)
                            {
                                break;
                            }
                        }

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SendNotifyMessageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("EXTRAS_SEND_PUSH_TYPE", EzBuyConstants.SendPushType.takeProduct);
                        bundle.putString("EXTRAS_GROUP_ID", mGroupId);
                        bundle.putString("EXTRAS_TITLE", mGroupName);
                        bundle.putString("EXTRAS_CONTENT", content);
                        // The collected members are passed with the select-all flag set, along
                        // with the group id and the group name as title.
                        bundle.putBoolean("EXTRAS_IS_SELECT_ALL", true);
                        bundle.putParcelableArrayList("EXTRAS_GROUP_MEMBER", arrayGroupMemberList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    /**
     * Keeps position and payMode in fields because doInBackground receives them but onPostExecute
     * needs them to update the right row.
     */
    private class ChangeOrderStatusTask extends WebServiceTask
    {
        String position;
        String payMode;

        public ChangeOrderStatusTask(Context context)
        {
            super(context, true, true);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String url = "http://shop-gateway.example/App/ShoppingGroup/ChangeOrderStatus";
            // Parameter order must match startChangeOrderStatusTask: member id, position, order
            // id, mode.
            String memberId = params[0];
            // The position is stored for onPostExecute and is not sent to the server.
            position = params[1];
            String orderId = params[2];
            payMode = params[3];

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
            nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", mGroupId));
            nameValuePairs.add(new BasicNameValuePair("OrderID", orderId));
            nameValuePairs.add(new BasicNameValuePair("PayMode", payMode));

            return WebUtility.getDataFromGatewayPost(url, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            mResult = new WebServiceResult(result);
            if (mResult == null)
            {
                UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
            }
            else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass)
            {
                UiUtility.showToast(getActivity(), R.string.toast_setting_success);
                // The server's StorageCosts value replaces the row's storage charge on every
                // successful change.
                int storageCharge = Utility.getIntFromJSonObject(
                        Utility.getJSONObject(mResult.getResultData()), "StorageCosts");

                // The position string is turned back into the index recorded when the button was
                // tapped; the row object is changed in place and then set again through
                // updateData.
                int position_int = Integer.valueOf(position);
                TakeListData data = mTakeInfoAdapter.getGroup(position_int);
                data.storageCharge = storageCharge;
                // Modes 1 and 2 both flip payStatus between unpaid and paid. For example, a paid
                // row with mode "1" becomes payNotyet. Mode 3 matches neither inner branch, so the
                // payment status is untouched.
                if (data.payStatus == TakeListData.PayStatus.payNotyet)
                {
                    if (payMode.equals("1"))
                    {
                        data.payStatus = TakeListData.PayStatus.paid;
                    }
                    else if (payMode.equals("2"))
                    {
                        data.payStatus = TakeListData.PayStatus.paid;
                    }
                }
                else if (data.payStatus == TakeListData.PayStatus.paid)
                {
                    if (payMode.equals("1"))
                    {
                        data.payStatus = TakeListData.PayStatus.payNotyet;
                    }
                    else if (payMode.equals("2"))
                    {
                        data.payStatus = TakeListData.PayStatus.payNotyet;
                    }
                }

                // Only mode 3 flips the pickup status: not yet taken becomes taken and taken
                // becomes not yet taken. Modes 1 and 2 leave it as it was.
                if (data.takeProductStatus == TakeListData.TakeProductStatus.takeProductNotYet)
                {
                    if (payMode.equals("3"))
                    {
                        data.takeProductStatus = TakeListData.TakeProductStatus.tookProduct;
                    }
                }
                else if (data.takeProductStatus == TakeListData.TakeProductStatus.tookProduct)
                {
                    if (payMode.equals("3"))
                    {
                        data.takeProductStatus = TakeListData.TakeProductStatus.takeProductNotYet;
                    }
                }

                // Redrawing lets getRealChildView restyle the buttons from the updated statuses
                // and show the new storage charge.
                mTakeInfoAdapter.updateData(data, position_int);
                mTakeInfoAdapter.notifyDataSetChanged();
            }
            else
            {
                // As with the load, a failed change shows the server's message only when it is
                // non-empty.
                if (!TextUtils.isEmpty(mResult.getResultMessage()))
                {
                    UiUtility.showToast(getActivity(), mResult.getResultMessage());
                }
            }
        }
    }

}
