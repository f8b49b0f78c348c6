/*
 * Shows a group's orderable items, lets the user set quantities, and posts the order. Once the
 * host activity exists, onActivityCreated starts GetSendOrderDataTask, whose result becomes
 * mSendOrderList and is rendered by showUI as one CustomSendOrderItem row per item. Three lists
 * share the same index and are kept in step: item details, row views and amounts. Each quantity
 * edit runs MyTextWatcher, which stores the amount, picks a tier price and recomputes the totals.
 * The send button either posts at once or first opens a dialog for a remittance account (and, for
 * one group source, a name, address and pick-up window); generateJSON then builds the payload and
 * AddSendOrderDataTask posts it, returning to the group list on success.
 */
package tw.com.brivetro.ezbuy.cn.group.sendOrder;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseFragment;
import tw.com.brivetro.ezbuy.cn.group.desc.ItemDescriptionActivity;
import tw.com.brivetro.ezbuy.cn.group.group.detail.GroupActiveInfoActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.group.sendOrder.define.SendOrderDetail;
import tw.com.brivetro.ezbuy.cn.group.sendOrder.define.SendOrderItemPrice;
import tw.com.brivetro.ezbuy.cn.group.sendOrder.define.SendOrderList;
import tw.com.brivetro.ezbuy.cn.group.sendOrder.view.CustomSendOrderItem;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

/**
 * 送出訂單
 */
public class SendOrderActiveFragment extends BaseFragment {

    // ui
    private LinearLayout mLlContainer;
    private LinearLayout mLlTotalData;
    private TextView mTvTotalAmount;
    private TextView mTvTotalPrice;
    private Button mBtnSend;

    // variable
    private SendOrderList mSendOrderList;
    /**
     * Item details from the fetched list; showUI replaces this empty list with
     * mSendOrderList.arrayDetailData, and updateItemPrice reads price tiers from it by row index.
     */
    private ArrayList<SendOrderDetail> mArrayDetailData = new ArrayList<>();
    /**
     * Quantity per row, at the same index as mArrayDetailData and mArrayCustomSendOrderItem;
     * MyTextWatcher overwrites entries, and generateJSON and the send check read them.
     */
    private ArrayList<Integer> mArrayAmountData = new ArrayList<>();
    /**
     * Row views in display order; updateTotalData reads each row's current price from here, and
     * updateItemPrice writes the new tier price back into it.
     */
    private ArrayList<CustomSendOrderItem> mArrayCustomSendOrderItem = new ArrayList<>();
    private String mGroupId;
    private int mGroupType;
    private int mGroupSource;

    // dialog
    private AlertDialog.Builder mEditDialog;
    /**
     * Dialog fields filled by showEditDialog; the name, address, date and time views are bound
     * only for the backend-created source and are read only on that path.
     */
    private EditText mDialogEtRemittanceAccount;
    private EditText mDialogEtName;
    private EditText mDialogEtAddress;
    private TextView mDialogTvDate;
    private TextView mDialogTvStartTime;
    private TextView mDialogTvEndTime;

    // thread variable
    private GetSendOrderDataTask mGetSendOrderDataTask;
    /**
     * Kept so a new request can cancel the previous one and onDestroy can cancel both.
     */
    private AddSendOrderDataTask mAddSendOrderDataTask;

    public SendOrderActiveFragment() {
        // Required empty public constructor
    }

    /**
     * These bundle keys must match those read in getExtras; creating the fragment through this
     * method is what makes getArguments non-null there.
     */
    public static SendOrderActiveFragment newInstance(int groupType, String groupId, int groupSource) {
        SendOrderActiveFragment fragment = new SendOrderActiveFragment();
        Bundle args = new Bundle();
        //from setArguments() to Bundle
        args.putInt("EXTRAS_GROUP_TYPE", groupType);
        args.putString("EXTRAS_GROUP_ID", groupId);
        args.putInt("EXTRAS_GROUP_SOURCE", groupSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments before any view exists, so mGroupType, mGroupId and mGroupSource are
        // set by the time the fetch and the click handlers use them.
        getExtras();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_send_order_active, container, false);

        // ui
        mLlContainer = (LinearLayout) rootView.findViewById(R.id.ll_container);
        mLlTotalData = (LinearLayout) rootView.findViewById(R.id.ll_total_data);
        mTvTotalAmount = (TextView) rootView.findViewById(R.id.tv_total_amount);
        mTvTotalPrice = (TextView) rootView.findViewById(R.id.tv_total_price);
        mBtnSend = (Button) rootView.findViewById(R.id.btn_send);

        // set listener
        mBtnSend.setOnClickListener(mOnClickListener);

        // init view
        mLlTotalData.setVisibility(View.GONE);
        // Totals and the send button stay hidden until showUI runs with fetched data, so the send
        // handler, the dialog and generateJSON never run with a null mSendOrderList.
        mBtnSend.setVisibility(View.GONE);

        // return
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreate because the task is built with getActivity() and
        // its result handler fills views created in onCreateView.
        startGetSendOrderDataTask();
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled when the fragment is destroyed; cancel(true) also allows
        // the running request thread to be interrupted.
        if (mGetSendOrderDataTask != null) {
            mGetSendOrderDataTask.cancel(true);
        }
        if (mAddSendOrderDataTask != null) {
            mAddSendOrderDataTask.cancel(true);
        }
        super.onDestroy();
    }

    private void getExtras() {
        //from setArguments() to Bundle then to parse
        mGroupType = getArguments().getInt("EXTRAS_GROUP_TYPE", EzBuyConstants.GroupType.ezbuyGroup);
        // Missing keys fall back to defaults: an empty group id, plus the type and source
        // constants shown.
        mGroupId = getArguments().getString("EXTRAS_GROUP_ID", "");
        mGroupSource = getArguments().getInt("EXTRAS_GROUP_SOURCE", EzBuyConstants.CreateGroupSourceType.createByFrontend);
    }

    //show ui
    private void showUI(SendOrderList data) {
        // A null list leaves the screen as built, with totals and send hidden. A non-null list
        // with no items still shows both, although the totals were never computed.
        if (data != null) {
            mArrayDetailData = data.arrayDetailData;
            if (mArrayDetailData != null && mArrayDetailData.size() > 0) {
                for (int i = 0; i < mArrayDetailData.size(); i++) {
                    CustomSendOrderItem view = new CustomSendOrderItem(getActivity());
                    view.setName(mArrayDetailData.get(i).itemName);
                    view.setPrice(mArrayDetailData.get(i).itemPrice);
                    view.setUnit(mArrayDetailData.get(i).itemUnit);
                    view.setAmount(mArrayDetailData.get(i).itemAmount);
                    // The row index is stored as the amount field's tag; MyTextWatcher reads it
                    // back to know which entry of mArrayAmountData to update.
                    view.setEtAmountTag(i);
                    view.addEtAmountTextChangedListener(new MyTextWatcher(view.geViewAmount()));
                    // The item id is stored as the description button's tag and read back by
                    // mItemDescOnClickListener.
                    view.setBtnItemDescTag(mArrayDetailData.get(i).itemId);
                    view.setBtnItemDescOnClickListener(mItemDescOnClickListener);
                    mLlContainer.addView(view);

                    // add
                    mArrayCustomSendOrderItem.add(view);
                    // The starting amount is read from the row after setAmount and inserted at
                    // index i, so the amount list lines up with the row list; updateTotalData
                    // below then shows totals for the starting quantities.
                    mArrayAmountData.add(i, view.getEtAmount());
                }
                updateTotalData();
            }
            mLlTotalData.setVisibility(View.VISIBLE);
            mBtnSend.setVisibility(View.VISIBLE);
        }
    }

    //update item price
    private void updateItemPrice(int position, int amount) {
        // Walks the tiers in list order, taking each tier's price until it reaches one whose level
        // is at least the amount. Example with tiers (level 10, 5.0) then (level 50, 4.0): amount
        // 20 takes 5.0, fails 20 <= 10, then takes 4.0 and stops at 20 <= 50, giving 4.0. Amount
        // 60 passes no level and keeps the last price, 4.0. An empty tier list leaves 0.0.
        double itemPrice = 0.0;
        ArrayList<SendOrderItemPrice> arraySendOrderItemPrice = mArrayDetailData.get(position).arrayItemPrice;
        for (SendOrderItemPrice item : arraySendOrderItemPrice) {
            itemPrice = item.price;
            if (amount <= item.level) {
                break;
            }
        }
        // The size check guards against a position that has no row view; the new price goes into
        // the row, which is where updateTotalData reads it.
        if (mArrayCustomSendOrderItem.size() > position) {
            mArrayCustomSendOrderItem.get(position).setPrice(String.valueOf(itemPrice));
        }
    }

    //update total data
    private void updateTotalData() {
        // Sums the quantities, and each quantity times the row's displayed price. Example: amounts
        // 2 and 3 with prices 4.0 and 1.5 give a total amount of 5 and a total price of 8.0 + 4.5
        // = 12.5.
        int totalAmount = 0;
        double totalPrice = 0;
        for (int i = 0; i < mArrayCustomSendOrderItem.size(); i++) {
            int amountTemp = mArrayAmountData.get(i);
            double priceTemp = mArrayCustomSendOrderItem.get(i).getPrice();
            totalAmount += amountTemp;
            totalPrice += amountTemp * priceTemp;
        }
        mTvTotalAmount.setText(String.valueOf(totalAmount));
        mTvTotalPrice.setText(String.valueOf(totalPrice));
    }

    // ---------------------------------------------------------------------------------------------
    // edit dialog
    // ---------------------------------------------------------------------------------------------

    private void showEditDialog() {
        // A new builder and fresh views are made on each call, so the dialog field references
        // always point at the dialog currently shown.
        mEditDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        // 设置布局
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Two layouts: the backend-created source gets account, name, address and a date with
        // start and end times, while the three frontend or reopen sources get only the account.
        // For any other source no view is set and the send button does nothing.
        if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
            View view = inflater.inflate(R.layout.dialog_follow_backend_group, null);
            mDialogEtRemittanceAccount = (EditText) view.findViewById(R.id.et_remittance_account);
            mDialogEtName = (EditText) view.findViewById(R.id.et_name);
            mDialogEtAddress = (EditText) view.findViewById(R.id.et_address);
            view.findViewById(R.id.ll_date).setOnClickListener(mDialogOnClickListener);
            view.findViewById(R.id.ll_start_time).setOnClickListener(mDialogOnClickListener);
            view.findViewById(R.id.ll_end_time).setOnClickListener(mDialogOnClickListener);
            mDialogTvDate = (TextView) view.findViewById(R.id.tv_date);
            mDialogTvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
            mDialogTvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
            mEditDialog.setView(view);

            // set data
            if (!TextUtils.isEmpty(mSendOrderList.startTime) && !mSendOrderList.startTime.equals("0")) {
                mDialogTvDate.setText(TimestampToDate(mSendOrderList.startTime));
                mDialogTvStartTime.setText(TimestampToTime(mSendOrderList.startTime));
            } else {
                mDialogTvDate.setText(R.string.custom_dialog_take_product_date_hint);
                mDialogTvStartTime.setText(R.string.custom_dialog_take_product_start_time_hint);
            }
            // Only a time is shown for the end, because it shares the date chosen for the start.
            if (!TextUtils.isEmpty(mSendOrderList.endTime) && !mSendOrderList.endTime.equals("0")) {
                mDialogTvEndTime.setText(TimestampToTime(mSendOrderList.endTime));
            } else {
                mDialogTvEndTime.setText(R.string.custom_dialog_take_product_end_time_hint);
            }
            mDialogEtRemittanceAccount.setText(mSendOrderList.remittanceAccount);
            // Moves the cursor to the end of the prefilled text.
            mDialogEtRemittanceAccount.setSelection(mDialogEtRemittanceAccount.getText().toString().length());
            mDialogEtName.setText(mSendOrderList.name);
            mDialogEtName.setSelection(mDialogEtName.getText().toString().length());
            mDialogEtAddress.setText(mSendOrderList.address);
            mDialogEtAddress.setSelection(mDialogEtAddress.getText().toString().length());
        } else if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByFrontend ||
                mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByFrontend ||
                mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByEzBuy) {
            View view = inflater.inflate(R.layout.dialog_follow_frontend_group, null);
            mDialogEtRemittanceAccount = (EditText) view.findViewById(R.id.et_remittance_account);
            mEditDialog.setView(view);
            mDialogEtRemittanceAccount.setText(mSendOrderList.remittanceAccount);
            mDialogEtRemittanceAccount.setSelection(mDialogEtRemittanceAccount.getText().toString().length());
        }

        // sure button
        mEditDialog.setPositiveButton(R.string.sent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
                    // Every text field must be non-empty, and every picker row must differ from
                    // its hint, meaning the user or the saved data filled it.
                    if (!TextUtils.isEmpty(mDialogEtRemittanceAccount.getText().toString()) &&
                            !TextUtils.isEmpty(mDialogEtName.getText().toString()) &&
                            !TextUtils.isEmpty(mDialogEtAddress.getText().toString()) &&
                            !mDialogTvDate.getText().toString().equals(getString(R.string.custom_dialog_take_product_date_hint)) &&
                            !mDialogTvStartTime.getText().toString().equals(getString(R.string.custom_dialog_take_product_start_time_hint)) &&
                            !mDialogTvEndTime.getText().toString().equals(getString(R.string.custom_dialog_take_product_end_time_hint))) {
                        // Start and end both use the one chosen date, each joined as "yyyy-MM-dd
                        // HH:mm" for dateToTimestamp.
                        String startTime = dateToTimestamp(mDialogTvDate.getText().toString() + " " + mDialogTvStartTime.getText().toString());
                        String endTime = dateToTimestamp(mDialogTvDate.getText().toString() + " " + mDialogTvEndTime.getText().toString());
                        startAddSendOrderDataTask(mDialogEtRemittanceAccount.getText().toString(), mDialogEtName.getText().toString(), mDialogEtAddress.getText().toString(), startTime, endTime);
                    } else {
                        UiUtility.showToast(getActivity(), R.string.toast_empty);
                    }
                } else if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByFrontend ||
                        mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByFrontend ||
                        mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByEzBuy) {
                    // Frontend and reopen sources need only the account; name, address and times
                    // go out empty through the one-argument overload.
                    if (!TextUtils.isEmpty(mDialogEtRemittanceAccount.getText().toString())) {
                        startAddSendOrderDataTask(mDialogEtRemittanceAccount.getText().toString());
                    } else {
                        UiUtility.showToast(getActivity(), R.string.toast_empty);
                    }
                }
            }
        });

        // cancel button
        mEditDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        // show dialog
        mEditDialog.create().show();
    }

    // Timestamp to Date
    private String TimestampToDate(String timestamp) {
        try {
            // Seconds are scaled to milliseconds for Date, so "90" becomes 90000 ms, and the
            // result is formatted in the device's default time zone. Non-numeric input is caught
            // and returned unchanged.
            Date date = new Date(Long.valueOf(timestamp) * 1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            timestamp = formatter.format(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    // Timestamp to Time
    private String TimestampToTime(String timestamp) {
        try {
            Date date = new Date(Long.valueOf(timestamp) * 1000L);
            // Same conversion as TimestampToDate but keeps only 24-hour hours and minutes, the
            // format that showTimeDialog writes and parses.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            timestamp = formatter.format(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    // Date to Timestamp
    private String dateToTimestamp(String data) {
        // Parses the joined date and time in the default time zone and divides the milliseconds by
        // 1000, the reverse of the two formatters above. On a parse failure it returns an empty
        // string, which generateJSON sends as "0".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            long timestamp = (dateFormat.parse(data).getTime()) / 1000L;
            return String.valueOf(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // show date dialog
    private void showDateDialog() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        try {
            // Reuses the shown date when it splits into at least three parts; hint text normally
            // does not, so today's date stays as the default. If one part fails to parse, the
            // parts already parsed are kept and the rest stay at today's values.
            String[] date = mDialogTvDate.getText().toString().split("-");
            if (date.length >= 3) {
                year = Integer.valueOf(date[0]);
                // the picker expects a zero-based month
                month = Integer.valueOf(date[1]) - 1;
                day = Integer.valueOf(date[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);
                // Writes back a zero-padded "yyyy-MM-dd", adding 1 to the picker's zero-based
                // month, so the text parses again here and in dateToTimestamp.
                String date = String.format("%04d-%02d-%02d", year, month + 1, day);
                mDialogTvDate.setText(date);
            }
        }, year, month, day);

        // show dialog
        datePickerDialog.show();
    }

    // show time dialog
    private void showTimeDialog(final TextView textView) {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Each part is parsed in its own try, so a bad minute keeps a good hour. Hint text usually
        // fails to parse, and the current time stays as the default.
        String[] time = textView.getText().toString().split(":");
        try {
            if (time.length >= 1) {
                hour = Integer.valueOf(time[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (time.length >= 2) {
                minute = Integer.valueOf(time[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The last argument selects 24-hour mode, matching the "HH:mm" format used everywhere else
        // in this dialog.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                String time = String.format("%02d:%02d", hourOfDay, minute);
                textView.setText(time);
            }
        }, hour, minute, true);

        // show dialog
        timePickerDialog.show();
    }

    // ---------------------------------------------------------------------------------------------
    // web service
    // ---------------------------------------------------------------------------------------------

    // start get send order data task
    private void startGetSendOrderDataTask() {
        // Only one fetch is held at a time: a previous one is cancelled before the replacement
        // starts.
        if (mGetSendOrderDataTask != null) {
            mGetSendOrderDataTask.cancel(true);
        }
        mGetSendOrderDataTask = (GetSendOrderDataTask) new GetSendOrderDataTask(getActivity()).execute();
    }

    // generate json
    private String generateJSON(String account, String name, String address, String startTime, String endTime) {
        JSONObject data = new JSONObject();

        // Builds the payload posted as the single Data field. Member, group and the fetched order
        // id come first; receive method and pay mode depend on the group type, and a type matching
        // neither branch sends neither key.
        data = Utility.putObjectToJSONObject(data, "MemberID", EzBuySharePreference.getInstance().getMemberId());
        data = Utility.putObjectToJSONObject(data, "ShoppingGroupID", mGroupId);
        data = Utility.putObjectToJSONObject(data, "OrderID", mSendOrderList.orderID);
        if (mGroupType == EzBuyConstants.GroupType.ezbuyGroup) {
            // For this type the host activity must be GroupActiveInfoActivity; otherwise the cast
            // throws ClassCastException.
            data = Utility.putObjectToJSONObject(data, "ReceiveMethodID", ((GroupActiveInfoActivity) getActivity()).getGroupInfoTakeProductTypeId());
            data = Utility.putObjectToJSONObject(data, "PayMode", ((GroupActiveInfoActivity) getActivity()).getGroupInfoPayType());
        } else if (mGroupType == EzBuyConstants.GroupType.followingGroup) {
            data = Utility.putObjectToJSONObject(data, "ReceiveMethodID", mSendOrderList.receiveMethodID);
            String payMode = "1"; // 1 為货到付款, 2 为银行转账
            // A pay type matching neither constant keeps the default "1".
            if (mSendOrderList.payType == SendOrderList.PayType.payByFace) {
                payMode = "1";
            } else if (mSendOrderList.payType == SendOrderList.PayType.payByRemittance) {
                payMode = "2";
            }
            data = Utility.putObjectToJSONObject(data, "PayMode", payMode);
        }

        JSONArray jsonArrayItem = new JSONArray();
        ArrayList<SendOrderDetail> arrayDetailData = mSendOrderList.arrayDetailData;
        // One entry per fetched item, with the quantity at the same index in mArrayAmountData,
        // including items left at 0.
        if (arrayDetailData != null && arrayDetailData.size() > 0) {
            for (int i = 0; i < arrayDetailData.size(); i++) {
                JSONObject json = new JSONObject();
                json = Utility.putObjectToJSONObject(json, "MerchandiseID", arrayDetailData.get(i).itemId);
                json = Utility.putObjectToJSONObject(json, "MerchandiseQuantity", String.valueOf(mArrayAmountData.get(i)));

                jsonArrayItem.put(json);
            }
        }
        try {
            // data.put is called directly rather than through the helper, so its checked
            // JSONException has to be caught here.
            data.put("Merchandise", jsonArrayItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        data = Utility.putObjectToJSONObject(data, "RemittanceAccount", account);
        data = Utility.putObjectToJSONObject(data, "Name", name);
        data = Utility.putObjectToJSONObject(data, "Address", address);
        // Empty times, from the account-only path or a failed dateToTimestamp, go out as "0", the
        // same value showEditDialog reads as unset.
        data = Utility.putObjectToJSONObject(data, "StartTime", TextUtils.isEmpty(startTime) ? "0" : startTime);
        data = Utility.putObjectToJSONObject(data, "EndTime", TextUtils.isEmpty(endTime) ? "0" : endTime);

        return data.toString();
    }

    // start add send order data task
    private void startAddSendOrderDataTask(String account) {
        // Account-only overload: name and address go out empty and both times as "0".
        String data = generateJSON(account, "", "", "", "");
        // Any earlier send still held is cancelled before the new one starts.
        if (mAddSendOrderDataTask != null) {
            mAddSendOrderDataTask.cancel(true);
        }
        mAddSendOrderDataTask = (AddSendOrderDataTask) new AddSendOrderDataTask(getActivity()).execute(data);
    }

    // start add send order data task
    private void startAddSendOrderDataTask(String account, String name, String address, String startTime, String endTime) {
        // Full overload, used by the backend-created dialog path.
        String data = generateJSON(account, name, address, startTime, endTime);
        if (mAddSendOrderDataTask != null) {
            mAddSendOrderDataTask.cancel(true);
        }
        mAddSendOrderDataTask = (AddSendOrderDataTask) new AddSendOrderDataTask(getActivity()).execute(data);
    }

    // ---------------------------------------------------------------------------------------------
    // web service task
    // ---------------------------------------------------------------------------------------------

    // get send order data task
    private class GetSendOrderDataTask extends WebServiceTask {
        public GetSendOrderDataTask(Context context) {
            super(context, true, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Form fields sent to the order-fetch endpoint: the stored member id and this group's
            // id.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            String memberId = EzBuySharePreference.getInstance().getMemberId();
            nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
            String groupId = mGroupId;
            nameValuePairs.add(new BasicNameValuePair("ShoppingGroupID", groupId));
            return WebUtility.getDataFromGatewayPost("https://shop-gateway.example/App/ShoppingGroup/GetOrder", nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On a pass code the result data is parsed into mSendOrderList and rendered; other
            // codes show the server's message when it has one.
            mResult = new WebServiceResult(result);
            if (mResult == null) {
                UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
            } else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
                JSONObject json = Utility.getJSONObject(mResult.getResultData());
                mSendOrderList = new SendOrderList(json);
                if (mSendOrderList != null) {
                    showUI(mSendOrderList);
                }
            } else {
                if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                    UiUtility.showToast(getActivity(), mResult.getResultMessage());
                }
            }
        }
    }

    // add send order data task
    private class AddSendOrderDataTask extends WebServiceTask {
        public AddSendOrderDataTask(Context context) {
            super(context, true, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The JSON built by generateJSON arrives as the first parameter and goes out as one
            // form field named Data.
            String data = params[0];
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("Data", data));
            return WebUtility.getDataFromGatewayPost("https://shop-gateway.example/App/ShoppingGroup/Order", nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mResult = new WebServiceResult(result);
            if (mResult == null) {
                UiUtility.showToast(getActivity(), getString(R.string.toast_api_error));
            } else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
                // On success the group list opens with the following-group type in its extras.
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing list activity in the task and closes
                // the activities above it, and the host activity finishes too.
                UiUtility.showToast(getActivity(), R.string.toast_send_success);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(getActivity(), GroupListActivity.class);
                bundle.putInt("EXTRAS_GO_GROUP_TYPE", EzBuyConstants.GroupType.followingGroup);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
            } else {
                if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                    UiUtility.showToast(getActivity(), mResult.getResultMessage());
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // listener
    // ---------------------------------------------------------------------------------------------

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_send:
                    // check amount
                    boolean isItemAmountValid = false;
                    // At least one row must have a quantity above zero; with no rows at all the
                    // check fails and only a toast appears.
                    for (Integer itemAmount : mArrayAmountData) {
                        if (itemAmount > 0)
                            isItemAmountValid = true;
                    }
                    if (!isItemAmountValid) {
                        UiUtility.showToast(getActivity(), R.string.toast_empty);
                        break;
                    }


                    boolean isValid = true;
                    boolean isNeedToShowDialog = false;
                    // For group type 3 with source 1, 3 or 4, the host activity must already hold
                    // both a take-product type and a pay type. Face payment ("1") is then posted
                    // with an empty remittance account; remittance opens the dialog that asks for
                    // the account. Source 2 always opens the dialog. Every other group type posts
                    // immediately.
                    if (mGroupType == EzBuyConstants.GroupType.ezbuyGroup) {
                        if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByFrontend ||
                                mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByFrontend ||
                                mGroupSource == EzBuyConstants.CreateGroupSourceType.reopenByEzBuy) {
                            if (((GroupActiveInfoActivity) getActivity()).getGroupInfoTakeProductTypeId() == null) {
                                UiUtility.showToast(getActivity(), R.string.toast_take_product_edit_empty);
                                isValid = false;
                            } else if (((GroupActiveInfoActivity) getActivity()).getGroupInfoPayType() == null) {
                                UiUtility.showToast(getActivity(), R.string.toast_pay_type_edit_empty);
                                isValid = false;
                            } else if (((GroupActiveInfoActivity) getActivity()).getGroupInfoPayType().equals("1")) {
                                isNeedToShowDialog = false;
                            } else {
                                isNeedToShowDialog = true;
                            }
                        } else if (mGroupSource == EzBuyConstants.CreateGroupSourceType.createByBackend) {
                            isNeedToShowDialog = true;
                        }
                    }
                    // post data
                    if (isNeedToShowDialog) {
                        if (isValid) {
                            showEditDialog();
                        }
                    } else if (isValid) {
                        // Posts at once with an empty account, used for face payment and for group
                        // types outside the branch above.
                        startAddSendOrderDataTask("");
                    }
                    break;
            }
        }
    };

    // counting listener
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String amountString = ((EditText) view).getText().toString();
                // A cleared field counts as 0, so the earlier amount leaves the totals and the order.
                int amount = TextUtils.isEmpty(amountString) ? 0 : Integer.valueOf(amountString);
                // The row index comes from the tag set in showUI. Order matters: the amount is
                // stored first, the tier price is then chosen from that amount, and the totals are
                // summed last from the updated prices.
                int position = (int) view.getTag();
                mArrayAmountData.set(position, amount);
                updateItemPrice(position, amount);
                updateTotalData();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // item desc listener
    private View.OnClickListener mItemDescOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the description for the item id that showUI stored as this button's tag,
            // passing the group type and id along.
            Intent intent = new Intent(getActivity(), ItemDescriptionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRAS_GROUP_TYPE", mGroupType);
            bundle.putString("EXTRAS_GROUP_ID", mGroupId);
            String itemId = (String) view.getTag();
            bundle.putString("EXTRAS_ITEM_ID", itemId);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    // dialog listener
    private View.OnClickListener mDialogOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The date row and both time rows open pickers; start and end share one time picker,
            // which writes into whichever text view is passed to it.
            switch (view.getId()) {
                case R.id.ll_date:
                    showDateDialog();
                    break;
                case R.id.ll_start_time:
                    showTimeDialog(mDialogTvStartTime);
                    break;
                case R.id.ll_end_time:
                    showTimeDialog(mDialogTvEndTime);
                    break;
            }
        }
    };
}
