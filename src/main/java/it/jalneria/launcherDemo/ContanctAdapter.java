/*
 * Builds one list row per contact. The constructor reads the "Launcher" preferences once for text
 * colour, the placeholder icon and text styles. getView then applies these to each row, so a
 * preference change shows only in a newly built adapter.
 */
package it.jalneria.launcherDemo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * List rows for contacts: the name, the number where the row has a tvphone field (alluser_row_call),
 * and the photo or a placeholder icon. It shows the very list it is given, which callers refill in place.
 */
public class ContanctAdapter extends ArrayAdapter<ContactBean> {
	private Activity activity;
	private int row;
	private int textColor;
	private int TEXTSIZE;
	private int TEXTSIZENUM;
	private Bitmap placeholder;

	public ContanctAdapter(Activity act, int row, List<ContactBean> items) {
		super(act, row, items);
		this.activity = act;
		this.row = row;

		SharedPreferences mPreferences = act.getSharedPreferences("Launcher",
				Context.MODE_PRIVATE);
		int themeColor = mPreferences.getInt("theme", 0);
		// Theme values 1 to 9 give white text; the default 0 and any other value give black.
		textColor = act.getResources().getColor(
				(themeColor >= 1 && themeColor <= 9) ? R.color.color_white
						: R.color.color_black);
		placeholder = BitmapFactory.decodeResource(act.getResources(),
				mPreferences.getBoolean("invertforeground", false) ? R.drawable.ic_contact48_inv
						: R.drawable.ic_contact48);

		// Each size picks a name style and a number style one step smaller, e.g. 2 gives 28 for
		// the name and 24 for the number; any other value leaves both style ids at zero.
		switch (mPreferences.getInt("texsize", 1)) {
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
		// A recycled row keeps the text and image of its last contact, so every shown field is set
		// again below.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(row, parent, false);
		}

		ContactBean objBean = getItem(position);
		TextView tvName = (TextView) v.findViewById(R.id.tvname);
		TextView tvPhone = (TextView) v.findViewById(R.id.tvphone);
		ImageView image = (ImageView) v.findViewById(R.id.iconContact);

		tvName.setTextAppearance(activity, TEXTSIZE);
		tvName.setTextColor(textColor);
		tvName.setText(objBean.getName());
		// Only alluser_row_call has a number field.
		if (tvPhone != null) {
			tvPhone.setTextAppearance(activity, TEXTSIZENUM);
			tvPhone.setTextColor(textColor);
			tvPhone.setText(objBean.getPhoneNo());
		}
		// The placeholder is decoded once in the constructor and shared by every row without a
		// photo.
		image.setImageBitmap((objBean.getPhoto() != null) ? objBean.getPhoto()
				: placeholder);

		return v;
	}
}
