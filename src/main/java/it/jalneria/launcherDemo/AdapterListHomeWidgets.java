/*
 * Feeds a list of Flag entries into rows that show a title, a checkbox and a 90x90 icon picked
 * from the title text. Text size and theme are read from the "Launcher" preferences once, in the
 * constructor. Row views are reused through a holder kept in the view's tag. Ticking a checkbox
 * flips that entry's isChecked and saves the whole entry as JSON in the same preferences, keyed by
 * its descr.
 */
package it.jalneria.launcherDemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.jalneria.utility.ScalingUtilities;

import java.util.ArrayList;

public class AdapterListHomeWidgets extends BaseAdapter {
	private SharedPreferences mPreferences;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this with the caller's own list reference, so checkbox toggles
	 * change the caller's Flag objects directly.
	 */
	private ArrayList<Flag> listData = new ArrayList<Flag>();
	/**
	 * TEXTSIZE holds a style resource id derived from textSize, which holds a size level from 1 to
	 * 3.
	 */
	private int TEXTSIZE;
	private int textSize;
	private int themeColor;
	private int textColor;

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int arg0) {
		return arg0;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Preferences are read only here, so a later change to "texsize" does not reach an adapter
	 * that already exists; a missing value defaults to level 1.
	 */
	public AdapterListHomeWidgets(Context c, ArrayList<Flag> l) {
		mPreferences = c.getSharedPreferences("Launcher", Context.MODE_PRIVATE);
		context = c;
		mInflater = LayoutInflater.from(context);
		listData = l;
		themeColor = mPreferences.getInt("theme", 0);
		textSize = mPreferences.getInt("texsize", 1);
		textColor = c.getResources().getColor(R.color.color_black);
	}

	/**
	 * The row layout, holder, text style and text color are set up only when no recycled view is
	 * passed in, so a reused row keeps the style it was given when it was first inflated.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		Bitmap bm = null;
		MenuListHolder mListHolder;
		ImageView img;
		if (view == null) {

			view = mInflater.inflate(R.layout.layout_item_widgets, null);
			img = (ImageView) view.findViewById(R.id.imageView1);

			// Maps the size level to a style, for example level 2 gives styleText28.
			switch (textSize) {
			case 1:
				TEXTSIZE = R.style.styleText24;
				break;

			case 2:
				TEXTSIZE = R.style.styleText28;
				break;
			case 3:
				TEXTSIZE = R.style.styleText32;
				break;
			}
			mListHolder = new MenuListHolder();
			mListHolder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);

			mListHolder.txtTitle.setTextAppearance(context, TEXTSIZE);
			mListHolder.txtTitle.setTextColor(textColor);
			mListHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			// The holder is stored in the tag so reused rows skip the lookups for the title and
			// checkbox; the image view is still looked up on every bind.
			view.setTag(mListHolder);
		} else {
			mListHolder = (MenuListHolder) view.getTag();
			img = (ImageView) view.findViewById(R.id.imageView1);
		}
		String title;
		title = listData.get(position).getDescr();
		mListHolder.txtTitle.setText(title);
		mListHolder.checkBox.setChecked(listData.get(position).isChecked);
		// The icon is chosen by a case-insensitive match on the title, for example "SMS" selects
		// R.drawable.sms.
		if (title.equalsIgnoreCase("phone")) {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.phone);
		} else if (title.equalsIgnoreCase("sms")) {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.sms);
		} else if (title.equalsIgnoreCase("email")) {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.email);
		} else if (title.equalsIgnoreCase("apps")) {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.apps);
		} else if (title.equalsIgnoreCase("contacts")) {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.contacts);
		} else if (title.equalsIgnoreCase("camera")) {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.camera);
		} else if (title.equalsIgnoreCase("sos")) {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.sos);
		} else if (title.equalsIgnoreCase("keyboard")) {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.keyboard);
		} else if (title.equalsIgnoreCase("favorite")) {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.favorite);
		} else if (title.equalsIgnoreCase("setting")) {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.setting);
		} else if (title.equalsIgnoreCase("images")) {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.images);
		} else if (title.equalsIgnoreCase("voicecall")) {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.voicecall);
		}

		// The decoded bitmap is scaled to 90x90 using CROP, and the decoded source is then
		// recycled.
		img.setImageBitmap(ScalingUtilities.createScaledBitmap(bm, 90, 90,
				ScalingUtilities.ScalingLogic.CROP));
		bm.recycle();
		// The listener is replaced on every bind so that it captures this row's current position;
		// commit writes the preferences synchronously.
		mListHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Gson rGSON = new GsonBuilder().create();
				Flag flag = listData.get(position);
				flag.isChecked = !flag.isChecked;
				mPreferences.edit()
						.putString(flag.descr, rGSON.toJson(flag))
						.commit();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

		return view;
	}

}
