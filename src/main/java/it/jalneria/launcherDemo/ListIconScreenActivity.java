/*
 * Manages a list of named screens, each paired with an icon code, stored as one JSON object under
 * the "view" preference key. loadView fills the shared mView list at start, and EfficientAdapter
 * renders that same list, so each change to mView is followed by notifyDataSetChanged. To add a
 * screen, the new-view button opens ListIconActivity for a result with request code 1; its
 * "codicon" extra waits in the icon field until addIcon's name dialog appends the entry. Tapping a
 * row records its position and entry, then deleteAddicons offers either opening
 * ListChoiseAppsActivity for that name or deleting the row. The list is written back only by
 * saveView, when leaving through back or the menu item.
 */
package it.jalneria.launcherDemo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.jalneria.utility.Utility;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ListIconScreenActivity extends Activity
{

	private SharedPreferences preferences;
	/**
	 * Icon code returned by ListIconActivity, held until the name dialog's save button pairs it
	 * with a name.
	 */
	private String icon;
	private EditText txtName;
	private ListView listView;
	/**
	 * Single source of rows for both the adapter and saveView; its order is the display order.
	 */
	private List<IconView> mView = new ArrayList<IconView>();
	/**
	 * Row index and entry of the last tapped item, set before deleteAddicons opens and read later
	 * by its button listeners.
	 */
	private int mPosition;
	private IconView mInfo;
	private boolean isSpeek = true;
	private int themeColor, themeDialog, textSize, textColor;
	private EfficientAdapter mEfficientAdapter;
	/**
	 * Screen size in pixels; deleteAddicons sizes its choice buttons from the width.
	 */
	private int sw, sh;
	private int TEXTSIZE;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		preferences = getSharedPreferences("Launcher", Context.MODE_PRIVATE);
		isSpeek = MainActivity.isSpeak;
		setTheme(R.style.NeutralTheme);
		textColor = getResources().getColor(R.color.color_black);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The action bar feature must be requested before setContentView adds content, otherwise
		// the window throws; getActionBar below depends on it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.config_listiconview);
		actionBar.setDisplayShowHomeEnabled(false);

		TEXTSIZE = MainActivity.themeTextSize;
		setContentView(R.layout.layout_setting_view);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sw = dm.widthPixels;
		sh = dm.heightPixels;

		final Button btnNewSms = (Button) findViewById(R.id.btnNewView);
		Drawable smsD = getResources()
				.getDrawable(R.drawable.ic_add);
		// Fixed 92x92 pixel bounds, not scaled by density; setCompoundDrawables draws with the
		// bounds as given, so they are set first.
		smsD.setBounds(0, 0, 92, 92);
		btnNewSms.setCompoundDrawables(smsD, null, null, null);
		btnNewSms.setTextAppearance(ListIconScreenActivity.this, TEXTSIZE);
		btnNewSms.setTextColor(textColor);
		btnNewSms.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent();
				intent.setClass(ListIconScreenActivity.this,
						ListIconActivity.class);
				ListIconScreenActivity.this.startActivityForResult(intent, 1);
			}
		});

		listView = (ListView) findViewById(R.id.list);
		mEfficientAdapter = new EfficientAdapter(ListIconScreenActivity.this);

		// mView is filled before the adapter is attached, so the first layout already shows the
		// stored entries.
		loadView();
		listView.setAdapter(mEfficientAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				mPosition = position;
				mInfo = mView.get(position);
				deleteAddicons();
			}
		});
	}

	private void loadView()
	{
		JSONObject object;
		try
		{
			// On first run the default single space is not a JSON object, so the constructor
			// throws, the empty catch swallows it and the list stays empty.
			object = new JSONObject(preferences.getString("view", " "));
			@SuppressWarnings("rawtypes")
			Iterator iterator = object.keys();
			while (iterator.hasNext())
			{
				// Each key becomes a row name and its value the icon code.
				String key = (String) iterator.next();
				String icon = object.getString(key);
				IconView iV = new IconView();
				iV.setName(key);
				iV.setIcon(icon);
				mView.add(iV);
			}
		} catch (JSONException e)
		{
		}
	}

	private void saveView()
	{
		// Entries are keyed by name, so rows with the same name collapse into one, the later
		// winning; Hashtable throws NullPointerException on a null name or icon.
		Hashtable<String, String> hashview = new Hashtable<String, String>();
		for (IconView iconView : mView)
		{
			hashview.put(iconView.getName(), iconView.getIcon());
		}

		JSONStringer jsonStringer = new JSONStringer();
		String stringhashview = null;
		try
		{
			jsonStringer = jsonStringer.object();

			// Hashtable enumeration order is unspecified, so the saved order, and the order
			// loadView rebuilds, can differ from the on-screen order.
			for (@SuppressWarnings("rawtypes")
			Enumeration keys = hashview.keys(); keys.hasMoreElements();)
			{
				String key = (String) keys.nextElement();
				jsonStringer.key(key);
				jsonStringer.value(hashview.get(key));
			}
			jsonStringer = jsonStringer.endObject();

			stringhashview = jsonStringer.toString();

		} catch (Exception e)
		{
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("view", stringhashview);
		editor.commit();
	}

	private void showToast(String msg)
	{
		Utility.customToastS(this, msg, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled child returns here without opening the name dialog.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode)
		{
		case 1:
			if (intent != null)
			{
				Bundle bundle = intent.getExtras();
				icon = bundle.getString("codicon");
				addIcon();
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// Persisting before super.onBackPressed stores the list while the activity is still alive;
		// this is the only place the "view" JSON is rewritten.
		saveView();
		super.onBackPressed();
	}

	private void addIcon()
	{
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("Icon Screen");
		dialog.setContentView(R.layout.add_icon_layout);
		txtName = ((EditText) dialog.findViewById(R.id.add_icon_name));
		txtName.setTextColor(textColor);
		((RelativeLayout) dialog
				.findViewById(R.id.relativeMsgLayout)).getLayoutParams();
		Button yesButton = (Button) dialog.findViewById(R.id.yesButton);
		Button noButton = (Button) dialog.findViewById(R.id.noButton);
		yesButton.setTextColor(textColor);
		noButton.setTextColor(textColor);
		yesButton.setText(getResources().getString(R.string.button_dialog_save));
		noButton.setText(getResources()
				.getString(R.string.button_dialog_cancel));
		noButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		yesButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// An empty name does nothing, and since the dialog is not cancelable it stays open
				// until a non-empty save or Cancel.
				if (!txtName.getText().toString().isEmpty())
				{
					IconView iV = new IconView();
					iV.setName(txtName.getText().toString());
					iV.setIcon(icon);
					mView.add(iV);
					mEfficientAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	private void deleteAddicons()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.choice_layout);

		LinearLayout linearLayout = (LinearLayout) dialog
				.findViewById(R.id.linearLayoutChoice);

		// Buttons are a third of the screen width and icons half of three fifths of that: a width
		// of 1080 gives size 360, imageSize 216 and 108-pixel icons.
		int size = Math.round(sw / 3);
		int imageSize = Math.round((size * 3) / 5);

		Button buttonConfig = new Button(this);
		buttonConfig.setWidth(size);
		buttonConfig.setHeight(size);
		buttonConfig.setText(getResources().getString(R.string.button_add));
		buttonConfig.setTextAppearance(this, R.style.styleText20);
		buttonConfig.setTextColor(textColor);
		Drawable configD = getResources()
				.getDrawable(R.drawable.ic_edit);
		configD.setBounds(0, 0, imageSize / 2, imageSize / 2);
		buttonConfig.setCompoundDrawables(null, configD, null, null);

		Button buttondelete = new Button(this);
		buttondelete.setWidth(size);
		buttondelete.setHeight(size);
		buttondelete
				.setText(getResources().getString(R.string.sms_delete));
		buttondelete.setTextAppearance(this, R.style.styleText20);
		buttondelete.setTextColor(textColor);
		Drawable deleteD = getResources()
				.getDrawable(R.drawable.ic_delete);
		deleteD.setBounds(0, 0, imageSize / 2, imageSize / 2);
		buttondelete.setCompoundDrawables(null, deleteD, null, null);

		linearLayout.addView(buttonConfig);
		linearLayout.addView(buttondelete);

		buttonConfig.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// The entry's name is passed as "viewapps" so the next screen knows which view it
				// is working on.
				intent.putExtra("viewapps", mInfo.getName());
				intent.setClass(ListIconScreenActivity.this,
						ListChoiseAppsActivity.class);
				ListIconScreenActivity.this.startActivity(intent);
				dialog.dismiss();
			}
		});
		buttondelete.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Removes whatever preference is stored under the view's own name; the "view" JSON
				// itself is rewritten only on exit.
				deleteIcons(mInfo.getName());
				// Removes by the remembered index, relying on mView not changing between the tap
				// and this click.
				mView.remove(mPosition);
				mEfficientAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	private void deleteIcons(String key)
	{
		getSharedPreferences("Launcher", Context.MODE_PRIVATE).edit()
				.remove(key).commit();
	}

	private class IconView
	{
		private String name;
		private String icon;

		public String getIcon()
		{
			return icon;
		}

		public void setIcon(String icon)
		{
			this.icon = icon;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}
	}

	private class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private Context mContext;
		private int textSize, TEXTSIZE, textColor;
		private SharedPreferences mPreferences;

		public EfficientAdapter(Context c)
		{
			mContext = c;
			mPreferences = mContext.getSharedPreferences("Launcher",
					Context.MODE_PRIVATE);
			mInflater = LayoutInflater.from(mContext);
			textSize = mPreferences.getInt("texsize", 1);
			textColor = mContext.getResources().getColor(R.color.color_black);
			TEXTSIZE = MainActivity.themeTextSize;
		}

		@Override
		public int getCount()
		{
			return mView.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mView.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the id, so ids shift after a deletion.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			ImageView icon;
			Drawable d;

			// A new row is inflated and its child views cached in a ViewHolder tag; recycled rows
			// reuse that holder.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_item_icon_text,
						null);

				holder = new ViewHolder();
				holder.text = ((TextView) convertView.findViewById(R.id.text));
				holder.icon = ((ImageView) convertView.findViewById(R.id.icon));
				holder.textStart = ((TextView) convertView
						.findViewById(R.id.textStart));

				holder.text = ((TextView) convertView.findViewById(R.id.text));
				holder.text.setTextAppearance(mContext, TEXTSIZE);
				holder.text.setTextColor(textColor);

				// A detached ImageView that only carries the drawable to holder.icon below; it is
				// never added to a layout.
				icon = new ImageView(ListIconScreenActivity.this);
				icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				icon.setLayoutParams(new ViewGroup.LayoutParams(50, 50));

				convertView.setTag(holder);

			} else
			{
				holder = (ViewHolder) convertView.getTag();
				// For recycled rows the holder's own image view plays that carrier role, so the
				// drawable is set on it twice.
				icon = holder.icon;
			}

			IconView iV = mView.get(position);

			// Icons containing ":" are image URIs, the others are drawable ids
			if (iV.icon.contains(":"))
			{
				// Decoded at 128x128; a null bitmap, such as from an unreadable URI, falls back to
				// the camera icon.
				Bitmap bitmap = Utility.getImageFromUri(mContext,
						Uri.parse(iV.getIcon()), 128, 128);
				if (bitmap == null)
					d = getResources().getDrawable(R.drawable.ic_camera);
				else
					d = new BitmapDrawable(getResources(), bitmap);
			} else
			{
				// A code without a colon must parse as an int resource id, otherwise parseInt
				// throws NumberFormatException.
				d = getResources().getDrawable(
						Integer.parseInt(iV.getIcon()));
			}
			icon.setImageDrawable(d);
			holder.text.setText(iV.getName());
			// The raw icon code is shown as the row's second text.
			holder.textStart.setText(iV.getIcon());
			holder.icon.setImageDrawable(icon.getDrawable());
			return convertView;
		}

		class ViewHolder
		{
			ImageView icon;
			TextView text;
			TextView textStart;
		}
	}
}
