/*
 * A list row that inflates its own layout into itself and shows an item's name, price and unit,
 * with an editable amount field and a description button. Price and amount are read back by
 * parsing the displayed text, and either reader returns 0 when parsing fails. Tags on the amount
 * field and on the button let a shared listener or watcher tell which row or item it is handling.
 * Every constructor runs initViews, so the view fields are set before any setter can be called.
 */
package tw.com.brivetro.ezbuy.cn.group.sendOrder.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.group.sendOrder.define.SendOrderItemPrice;

public class CustomSendOrderItem extends LinearLayout{

	private ArrayList<SendOrderItemPrice>	mArraySendOrderItemPrice	= new ArrayList<SendOrderItemPrice>();
	private TextView						mTvName;
	private TextView						mTvPrice;
	private TextView						mTvUnit;
	private EditText						mEtAmount;
	private Button							mBtnItemDesc;

	public CustomSendOrderItem(Context context) {
		super(context);
		initViews(context);
	}

	public CustomSendOrderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public CustomSendOrderItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	/**
	 * Passing this as the root attaches the layout's children directly to this LinearLayout, so
	 * the findViewById calls below search them.
	 */
	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_custom_send_order_item, this);

		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvUnit = (TextView) findViewById(R.id.tv_unit);
		mEtAmount = (EditText) findViewById(R.id.et_amount);
		mBtnItemDesc = (Button) findViewById(R.id.btn_item_desc);
	}

	public void setName(String name) {
		mTvName.setText(name);
	}

	public void setPrice(String price) {
		mTvPrice.setText(price);
	}

	/**
	 * Parses the shown text: "12.5" gives 12.5, while "" or text with a currency sign throws
	 * NumberFormatException, which is caught and logged, so 0.0 is returned.
	 */
	public Double getPrice() {
		String priceString = mTvPrice.getText().toString();
		double priceDouble = 0d;
		try {
			priceDouble = Double.valueOf(priceString);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return priceDouble;
	}

	public void setUnit(String unit) {
		mTvUnit.setText(unit);
	}

	public void setAmount(String amount) {
		mEtAmount.setText(amount);
	}

	/**
	 * Same fallback as getPrice: "3" gives 3, while "", "2.5" or a value beyond int range throw
	 * and give 0.
	 */
	public int getEtAmount() {
		int amount = 0;
		try {
			amount = Integer.valueOf(mEtAmount.getText().toString());
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return amount;
	}

	/**
	 * Stores the row position on the amount field as a boxed Integer, so code holding the field
	 * through geViewAmount can read back which row it belongs to.
	 */
	public void setEtAmountTag(int position) {
		mEtAmount.setTag(position);
	}

	public EditText geViewAmount() {
		return mEtAmount;
	}

	public void addEtAmountTextChangedListener(TextWatcher watcher) {
		mEtAmount.addTextChangedListener(watcher);
	}

	/**
	 * The item id travels on the button, so one click listener shared by all rows can read it from
	 * the clicked view.
	 */
	public void setBtnItemDescTag(String itemId) {
		mBtnItemDesc.setTag(itemId);
	}

	public void setBtnItemDescOnClickListener(View.OnClickListener onClickListener) {
		mBtnItemDesc.setOnClickListener(onClickListener);
	}
}
