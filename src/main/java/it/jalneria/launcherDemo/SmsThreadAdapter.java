/*
 * Binds the messages of one conversation to bubble rows holding the body text, the date with the
 * time, and a speak icon. Preferences read once in the constructor fix the text styles and whether
 * the speak icon shows. getView inflates only when no row is recycled and caches the body and date
 * views, with fixed colors, in a ViewHolder tag. On every bind it then sets the body, a background
 * chosen by folder and the formatted date.
 */
package it.jalneria.launcherDemo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.GregorianCalendar;
import java.util.List;

public class SmsThreadAdapter extends ArrayAdapter<SmsBean> {

	private Activity activity;
	private List<SmsBean> items;
	private int row;
	private SmsBean objBean;
	private int themeColor;
	private SharedPreferences mPreferences;
	private boolean readSms = false;
	private int textColor;
	private int TEXTSIZE;
	private int TEXTSIZEDATE;
	private int TEXTSIZESMS;
	private int textSize;
	private int textSizeSMS;

	public SmsThreadAdapter(Activity act, int row, List<SmsBean> items) {

		super(act, row, items);
		this.activity = act;
		this.row = row;
		this.items = items;

		mPreferences = act.getSharedPreferences("Launcher",
				android.content.Context.MODE_PRIVATE);

		// A missing theme key counts as 1 here, so the text color defaults to white.
		themeColor = mPreferences.getInt("theme", 1);

		textSize = mPreferences.getInt("texsize", 1);

		textSizeSMS = mPreferences.getInt("texsmssize", 1);

		// Read once, so turning message speech on or off needs a new adapter.
		readSms = mPreferences.getBoolean("readsms", true);

		textColor = act.getResources().getColor(R.color.color_black);

		switch (themeColor) {
		case 1:
			textColor = act.getResources().getColor(R.color.color_white);
			break;
		case 2:
			textColor = act.getResources().getColor(R.color.color_white);
			break;
		case 3:
			textColor = act.getResources().getColor(R.color.color_white);
			break;
		case 4:
			textColor = act.getResources().getColor(R.color.color_white);
			break;
		case 5:
			textColor = act.getResources().getColor(R.color.color_white);
			break;
		case 6:
			textColor = act.getResources().getColor(R.color.color_white);
			break;
		case 7:
			textColor = act.getResources().getColor(R.color.color_white);
			break;
		case 8:
			textColor = act.getResources().getColor(R.color.color_white);
			break;
		case 9:
			textColor = act.getResources().getColor(R.color.color_white);
			break;

		default:
			break;
		}

		// Each message text setting picks a date style smaller than the body style; for 3 the date
		// uses styleText26 and the body styleText30. Values other than 1 to 3 leave both at zero.
		switch (textSizeSMS) {
		case 1:
			TEXTSIZEDATE = R.style.styleText20;
			TEXTSIZESMS = R.style.styleText24;
			break;
		case 2:
			TEXTSIZEDATE = R.style.styleText24;
			TEXTSIZESMS = R.style.styleText28;
			break;
		case 3:
			TEXTSIZEDATE = R.style.styleText26;
			TEXTSIZESMS = R.style.styleText30;
			break;

		default:
			break;
		}

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolder holder = null;

		ImageView image = null;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(row, null);

			holder = new ViewHolder();

			TypedValue tv = new TypedValue();
			activity.getTheme().resolveAttribute(
					android.R.attr.windowBackground, tv, true);
			// Build framework , versione minore 4.1
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackgroundColor(tv.data);
			}

			// The speak icon is looked up only on inflation, so the visibility below is set only
			// for new rows. Reused rows keep what they got, which matches because readSms never
			// changes.
			image = (ImageView) v.findViewById(R.id.speakImage);

			holder.tvBody = (TextView) v.findViewById(R.id.txtBody);

			holder.linear = (LinearLayout) v.findViewById(R.id.thumbnailsms);

			holder.tvBody.setTextAppearance(activity, TEXTSIZESMS);
			// The body text is always black and the date green, whatever the theme.
			holder.tvBody.setTextColor(activity.getResources().getColor(
					R.color.color_black));

			holder.tvDate = (TextView) v.findViewById(R.id.daterow);
			holder.tvDate.setTextAppearance(activity, TEXTSIZEDATE);

			holder.tvDate.setTextColor(activity.getResources().getColor(
					R.color.stacked_green));

			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Positions past the end of the list return the row unfilled.
		if ((items == null) || (position + 1 > items.size()))
			return v;

		objBean = items.get(position);

		holder.tvBody = (TextView) v.findViewById(R.id.txtBody);

		if (holder.tvBody != null && null != objBean.getMsg()
				&& objBean.getMsg().trim().length() > 0) {
			holder.tvBody.setText(objBean.getMsg());

		} else if (holder.tvBody != null) {
			holder.tvBody.setText("");
		}

		// Inbox messages get the inbox bubble and sent ones the send bubble, both compared
		// case-insensitively. From Jelly Bean on a drawable is set, and before that only a flat
		// color. A folder that is neither, or null, leaves whatever background the row already
		// had.
		if (holder.linear != null && null != objBean.getFolderName()) {

			if (objBean.getFolderName().toString().equalsIgnoreCase("inbox")) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
					holder.linear.setBackground(activity.getResources()
							.getDrawable(R.drawable.bg_sms_inbox));
				else
					holder.linear.setBackgroundColor(activity.getResources()
							.getColor(R.color.color_inbox));
			}

			else if (objBean.getFolderName().toString()
					.equalsIgnoreCase("sent")) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
					holder.linear.setBackground(activity.getResources()
							.getDrawable(R.drawable.bg_sms_send));
				else
					holder.linear.setBackgroundColor(activity.getResources()
							.getColor(R.color.color_send));
			}

		}

		GregorianCalendar cal = new GregorianCalendar();
		// A non-numeric time throws NumberFormatException; a null time leaves the date empty.
		if (objBean.getTime() != null)
			cal.setTimeInMillis(Long.parseLong(objBean.getTime()));

		// Unlike the list adapter, this shows the time of day along with the numeric date.
		String dateString = DateUtils.formatDateTime(activity,
				cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_NUMERIC_DATE);

		if (holder.tvDate != null && null != objBean.getTime()
				&& dateString.length() > 0) {
			holder.tvDate.setText(Html.fromHtml(dateString));
		} else if (holder.tvDate != null) {
			holder.tvDate.setText("");
		}

		if (image != null) {
			if (readSms) {
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);

			}

		}

		return v;

	}

	/**
	 * Caches the row's body, date and bubble container in its tag.
	 */
	public class ViewHolder {

		ImageView image;
		public TextView tvDate;
		public TextView tvBox;
		public TextView tvBody;

		LinearLayout linear;
	}
}
