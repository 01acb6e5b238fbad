/*
 * Binds a list of SmsBean messages to rows that show the contact, the number, the date and a state
 * icon. The constructor reads the theme, text size and icon inversion from the private "Launcher"
 * preferences once, so later changes need a new adapter. getView inflates a row only when no view
 * is recycled and caches its text views in a ViewHolder tag. On every bind it fills the fields
 * from the bean at that position and blanks those that are empty.
 */
package it.jalneria.launcherDemo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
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

public class SmsAdapter extends ArrayAdapter<SmsBean> {
	private int textColor;
	private Activity activity;
	private List<SmsBean> items;
	private int row;
	private SmsBean objBean;
	private int TEXTSIZE;
	private int themeColor;
	private int textSize;
	private int TEXTSIZENUM;
	private SharedPreferences mPreferences;

	/**
	 * When true, every state icon uses its _inv drawable.
	 */
	private boolean isInvert;

	public SmsAdapter(Activity act, int row, List<SmsBean> items) {
		super(act, row, items);
		this.activity = act;
		this.row = row;
		this.items = items;

		mPreferences = act.getSharedPreferences("Launcher",
				android.content.Context.MODE_PRIVATE);

		themeColor = mPreferences.getInt("theme", 0);

		textSize = mPreferences.getInt("texsize", 1);

		textColor = act.getResources().getColor(R.color.color_black);

		isInvert = mPreferences.getBoolean("invertforeground", false);

		// Theme 0, a missing key or any unknown index keeps black text; indexes 1 to 9 all switch
		// to white.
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

		// Text size settings 1 to 3 pick a name style and a smaller number style; for example,
		// setting 2 gives styleText28 for the name and styleText24 for the number. Other values
		// leave both fields at zero.
		switch (textSize) {
		case 1:
			TEXTSIZE = R.style.styleText24;
			TEXTSIZENUM = R.style.styleText20;
			break;
		case 2:
			TEXTSIZE = R.style.styleText28;
			TEXTSIZENUM = R.style.styleText24;
			break;
		case 3:
			TEXTSIZE = R.style.styleText32;
			TEXTSIZENUM = R.style.styleText28;
			break;

		default:
			break;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolder holder = null;

		ImageView image = null;

		// Text appearance and color are applied only when a row is inflated, and recycled rows
		// keep them; this works because both are fixed for the adapter's lifetime.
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
				// Only below Jelly Bean does the row take the theme's window background value as
				// its color.
				v.setBackgroundColor(tv.data);
			}
			holder.tvfrom = (TextView) v.findViewById(R.id.fromrow);
			holder.tvNumber = (TextView) v.findViewById(R.id.numrow);
			holder.tvDate = (TextView) v.findViewById(R.id.daterow);
			holder.linear = (LinearLayout) v.findViewById(R.id.thumbnail);
			image = (ImageView) v.findViewById(R.id.list_image);

			holder.tvfrom.setTextAppearance(activity, TEXTSIZE);
			holder.tvfrom.setTextColor(textColor);
			holder.tvNumber.setTextColor(textColor);
			holder.tvDate.setTextColor(textColor);

			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		// A position past the end returns the row unfilled, so a recycled view keeps its old text.
		if ((items == null) || (position + 1 > items.size()))
			return v;

		objBean = items.get(position);

		holder.tvfrom = (TextView) v.findViewById(R.id.fromrow);
		holder.tvNumber = (TextView) v.findViewById(R.id.numrow);
		holder.tvDate = (TextView) v.findViewById(R.id.daterow);
		image = (ImageView) v.findViewById(R.id.list_image);

		if (holder.tvfrom != null && null != objBean.getContact()
				&& objBean.getContact().trim().length() > 0) {
			// The contact and the number pass through Html.fromHtml, so any markup in them is
			// rendered rather than shown as typed.
			holder.tvfrom.setText(Html.fromHtml(objBean.getContact()));
		} else if (holder.tvfrom != null) {
			holder.tvfrom.setText("");
		}
		if (holder.tvNumber != null && null != objBean.getNumber()
				&& objBean.getNumber().toString().trim().length() > 0) {
			holder.tvNumber.setText(Html.fromHtml(objBean.getNumber()
					.toString()));
		} else if (holder.tvNumber != null) {
			holder.tvNumber.setText("");
		}

		// With a null time the calendar keeps the current moment, but the null check below still
		// blanks the date.
		GregorianCalendar cal = new GregorianCalendar();
		// getTime must hold epoch milliseconds as digits; a null time leaves the date empty.
		if (objBean.getTime() != null)
			cal.setTimeInMillis(Long.parseLong(objBean.getTime()));

		// Shows only the date, in numeric form and in the device's locale, with no time of day.
		String dateString = DateUtils.formatDateTime(activity,
				cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_NUMERIC_DATE);

		if (holder.tvDate != null && null != objBean.getTime()
				&& dateString.length() > 0) {
			holder.tvDate.setText(Html.fromHtml(dateString));
		} else if (holder.tvDate != null) {
			holder.tvDate.setText("");
		}

		if (holder.tvBox != null && null != objBean.getFolderName()
				&& objBean.getFolderName().toString().trim().length() > 0) {
			holder.tvBox.setText(Html.fromHtml(objBean.getFolderName()
					.toString()));
		}

		// image is looked up on every bind too, so reused rows get this message's icon. Read
		// state "0" shows the new icon, folder "inbox" the incoming icon, any other folder the
		// outgoing icon.
		if (image != null && null != objBean.getReadState()
				&& objBean.getReadState().toString().trim().length() > 0) {
			image.setImageBitmap((objBean.getReadState().equals("0")) ? BitmapFactory
					.decodeResource(activity.getResources(), (!isInvert) ? R.drawable.ic_sms_new
							: R.drawable.ic_sms_new_inv)
					: ("inbox".equalsIgnoreCase(objBean.getFolderName())) ? BitmapFactory
							.decodeResource(
									activity.getResources(),
									(!isInvert) ? R.drawable.ic_sms_in
											: R.drawable.ic_sms_in_inv)
							: BitmapFactory.decodeResource(activity.getResources(),
									(!isInvert) ? R.drawable.ic_sms_out
											: R.drawable.ic_sms_out_inv));
		}

		return v;

	}

	/**
	 * Caches one row's views in its tag so recycled rows skip the first lookups.
	 */
	public class ViewHolder {
		public TextView tvfrom;
		public TextView tvNumber;
		public TextView tvBox;
		public TextView tvDate;
		LinearLayout linear;
	}

	/**
	 * Returns the bean straight from the list given to the constructor; an out-of-range position
	 * throws as List.get does.
	 */
	public SmsBean getContactItem(int position) {
		return items.get(position);
	}
}
