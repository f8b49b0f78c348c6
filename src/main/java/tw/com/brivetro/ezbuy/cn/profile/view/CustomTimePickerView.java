/*
 * A compound view that shows a time as text and edits it with a 24-hour TimePickerDialog. Tapping
 * the row parses the shown text into the dialog's starting hour and minute. The chosen time is
 * written back as zero-padded HH:mm. The text view is the only state, and getTime and setTime read
 * and write it directly.
 */
package tw.com.brivetro.ezbuy.cn.profile.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import tw.com.brivetro.ezbuy.cn.R;

public class CustomTimePickerView extends LinearLayout
{
	private Context mContext;

	private TextView mTvTime;
	private LinearLayout mLlTime;

	private TimePickerDialog.OnTimeSetListener mOnTimeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
		{
			// Zero-pads both parts, for example hour 9 and minute 5 give "09:05".
			String time = String.format("%02d:%02d", hourOfDay, minute);
			CustomTimePickerView.this.setTime(time);			
		}
	};

	public CustomTimePickerView(Context context)
	{
		super(context);

		mContext = context;
		initViews(context);
	}

	public CustomTimePickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mContext = context;
		initViews(context);
	}

	public CustomTimePickerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		mContext = context;
		initViews(context);
	}

	/**
	 * All three constructors end here; inflating with this as the parent puts the layout inside
	 * the view.
	 */
	private void initViews(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.layout_custom_timerpicker, this);

		mTvTime = (TextView)findViewById(R.id.tv_time);
		mLlTime = (LinearLayout)findViewById(R.id.ll_time);
		
		mLlTime.setOnClickListener(mOnClickListener);
	}

	private OnClickListener mOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.ll_time:
				showTimeDialog();
				break;
			}
		}
	};

	private void showTimeDialog()
	{
		// "07:30" yields 7 and 30. Empty text splits to a single "" whose parse throws, so hour
		// and minute stay 0. A non-numeric part likewise falls back to 0.
		String[] time = getTime().split(":");
		int hour = 0;
		try
		{
			if (time.length >= 1)
			{
				hour = Integer.valueOf(time[0]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		int minute = 0;
		try
		{
			if (time.length >= 2)
			{
				minute = Integer.valueOf(time[1]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The final true selects the 24-hour picker, matching the HH:mm text.
		TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, mOnTimeSetListener, hour, minute, true);
		timePickerDialog.show();
	}

	/**
	 * The text is not validated; whatever is set is shown and parsed the next time the dialog
	 * opens.
	 */
	public void setTime(String time)
	{
		mTvTime.setText(time);
	}

	public String getTime()
	{
		return mTvTime.getText().toString();
	}
}
