/*
 * Shows a read-only list of take-detail rows, each with an item name, amount and price, that
 * arrive as a parcelable list in the launching intent's extras. The BaseActivity hooks split the
 * work: getExtras reads the list into mArrayTakeDetail, and findViews wraps that same list in a
 * TakeInfoDetailAdapter bound to the ListView. findViews relies on getExtras having run first, and
 * falls back to an empty list when no extras or key were found. The remaining hooks choose the
 * layout and bottom-bar behaviour, and onCreate adds the action-bar up arrow.
 */
package tw.com.brivetro.ezbuy.cn.group.takeInfo.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.group.takeInfo.define.TakeDetailData;

public class TakeInfoDetailActivity extends BaseActivity {

    private ListView mListView;
    private TakeInfoDetailAdapter mTakeInfoDetailAdapter;
    /**
     * The adapter is given this same list object, so its in-place add and remove calls change this
     * list too, until initData or removeAllData points the adapter at a different list.
     */
    private ArrayList<TakeDetailData> mArrayTakeDetail;

    //region BaseActivity
    @Override
    protected int setContentView() {
        return R.layout.activity_take_info_detail;
    }

    @Override
    protected void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Leaves the field null when the key is absent from the extras.
            mArrayTakeDetail = extras.getParcelableArrayList("EXTRAS_TAKE_INFO_DETAIL");
        }
    }

    @Override
    protected void findViews() {
        mListView = (ListView) findViewById(R.id.listView);
        // The adapter calls size() on this list in getCount, so a null list would throw as soon as
        // the ListView queries the count.
        if (mArrayTakeDetail == null) {
            mArrayTakeDetail = new ArrayList<TakeDetailData>();
        }
        mTakeInfoDetailAdapter = new TakeInfoDetailAdapter(this, mArrayTakeDetail);
        mListView.setAdapter(mTakeInfoDetailAdapter);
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
        // Selects which bottom bar BaseActivity shows; isBottomBar above turns the bar on, and the
        // two notify flags are switched off.
        return BottomBarType.leading_group;
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//左上角返回圖示
    }

    //region Adapter
    private class TakeInfoDetailAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<TakeDetailData> mArrayTakeDetailData;

        public TakeInfoDetailAdapter(Context context, ArrayList<TakeDetailData> arrayTakeDetailData) {
            mInflater = LayoutInflater.from(context);
            this.mContext = context;
            this.mArrayTakeDetailData = arrayTakeDetailData;
        }

        @Override
        public int getCount() {
            return mArrayTakeDetailData.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayTakeDetailData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Row views are inflated only when the ListView has none to recycle; the
                // ViewHolder stored as the tag spares repeated findViewById lookups on recycled
                // rows.
                convertView = mInflater.inflate(R.layout.item_take_info_detail, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
                viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every row, new or recycled, is refilled from the item at this position, so no stale
            // text from an earlier row remains.
            TakeDetailData detailData = mArrayTakeDetailData.get(position);
            viewHolder.tv_name.setText(detailData.itemName);
            viewHolder.tv_price.setText(detailData.itemPrice);
            viewHolder.tv_amount.setText(detailData.itemAmount);

            return convertView;
        }

        public void initData(ArrayList<TakeDetailData> arrayList) {
            // The adapter now reads the caller's list directly rather than a copy, and the
            // activity's mArrayTakeDetail no longer follows later changes.
            mArrayTakeDetailData = new ArrayList<>();
            mArrayTakeDetailData = arrayList;
        }

        public void addData(ArrayList<TakeDetailData> arrayList) {
            if (arrayList != null && arrayList.size() > 0) {
                if (mArrayTakeDetailData == null) {
                    mArrayTakeDetailData = new ArrayList<>();
                }
                for (TakeDetailData data : arrayList) {
                    mArrayTakeDetailData.add(data);
                }
            }
        }

        public void addData(TakeDetailData takeDetailData) {
            if (takeDetailData != null) {
                mArrayTakeDetailData.add(takeDetailData);
            }
        }

        /**
         * Only swaps in a fresh list; the activity's list keeps its rows. Changes from these
         * methods show on screen only after notifyDataSetChanged is called.
         */
        public void removeAllData() {
            mArrayTakeDetailData = new ArrayList<>();
        }

        public void removeData(int index) {
            // Indexes at or past the size are ignored; a negative index still reaches
            // ArrayList.remove, which throws.
            if (mArrayTakeDetailData.size() > index) {
                mArrayTakeDetailData.remove(index);
            }
        }

        public void removeData(TakeDetailData takeDetailData) {
            // Matches by equals and removes only the first equal element.
            if (mArrayTakeDetailData.contains(takeDetailData)) {
                mArrayTakeDetailData.remove(takeDetailData);
            }
        }
    }
    //endregion

    //region ViewHolder
    private class ViewHolder {
        private TextView tv_name, tv_amount, tv_price;

    }
    //endregion

}
