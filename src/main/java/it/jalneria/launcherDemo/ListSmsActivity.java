/*
 * Shows at most ten of the messages returned by UtilityPhone.getAllSmsBean, themed from the
 * "theme" preference. A tap speaks the sender through MainActivity.mTts when speech is on; a long
 * press on a row opens ListSmsThreadActivity with request code 4, and a long press on the
 * new-message button opens NewSmsActivity with request code 3, and both results can trigger
 * readSms. A broadcast receiver for incoming messages schedules the same reload by posting the
 * reload runnable on the list view, and onDestroy both unregisters it and cancels any pending
 * reload. readSms builds a new adapter on every call rather than updating the old one.
 */
package it.jalneria.launcherDemo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import it.jalneria.utility.Utility;
import it.jalneria.utility.UtilityPhone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListSmsActivity extends Activity
{

	/**
	 * Action of the system broadcast delivered when a text message arrives.
	 */
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private SharedPreferences preferences;
	private boolean isSpeek = true;
	private String date, defaultSmsApp;
	private ListView listView;
	private String from;
	private SmsAdapter objAdapter;
	private int newSms;
	private boolean isInvert;

	private int themeColor, themeDialog, textSize, textColor;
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

		// Selects the inverted variant of the add-message icon below.
		isInvert = preferences.getBoolean("invertforeground", false);

		textColor = getResources().getColor(R.color.color_black);

		themeColor = preferences.getInt("theme", 0);
		// Theme 0 keeps black text, themes 1 to 9 switch text to white, and any other value sets
		// no theme and keeps black text.
		switch (themeColor)
		{
		case 0:
			setTheme(R.style.NeutralTheme);
			break;
		case 1:
			setTheme(R.style.BlueTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 2:
			setTheme(R.style.GreenTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 3:
			setTheme(R.style.SandTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 4:
			setTheme(R.style.DarkTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 5:
			setTheme(R.style.MagentaTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 6:
			setTheme(R.style.VioletTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 7:
			setTheme(R.style.FuchsiaTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 8:
			setTheme(R.style.PinkTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		case 9:
			setTheme(R.style.BrownTheme);
			textColor = getResources().getColor(R.color.color_white);
			break;
		default:
			break;
		}
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Requested before setContentView, as the window requires, so getActionBar below returns a
		// bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.title_sms);
		actionBar.setDisplayShowHomeEnabled(false);

		TEXTSIZE = MainActivity.themeTextSize;
		setContentView(R.layout.layout_list_sms);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sw = dm.widthPixels;
		sh = dm.heightPixels;

		final Button btnNewSms = (Button) findViewById(R.id.btnNewSms);
		Drawable smsD = getResources()
				.getDrawable(isInvert ? R.drawable.ic_sms_add_inv
						: R.drawable.ic_sms_add);
		smsD.setBounds(0, 0, 92, 92);
		btnNewSms.setCompoundDrawables(smsD, null, null, null);
		btnNewSms.setTextAppearance(ListSmsActivity.this, TEXTSIZE);
		btnNewSms.setTextColor(textColor);
		btnNewSms.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(ListSmsActivity.this, NewSmsActivity.class);
				// Returning false leaves the long press unconsumed by this listener.
				startActivityForResult(intent, 3);
				return false;
			}
		});

		listView = (ListView) findViewById(R.id.list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,
					long id)
			{
				SmsBean smsBean = (SmsBean) listView.getItemAtPosition(index);
				// With speech off, a tap does nothing.
				if (isSpeek)
				{
					from = smsBean.getContact();
					spellingThreadWord();
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int index, long id)
			{
				SmsBean smsBean = (SmsBean) listView.getItemAtPosition(index);
				Intent intent = new Intent();
				// Address, id and folder identify the conversation for ListSmsThreadActivity.
				intent.putExtra("address", smsBean.getNumber());
				intent.putExtra("smsid", smsBean.getId());
				intent.putExtra("smsfolder", smsBean.getFolderName());
				intent.setClass(ListSmsActivity.this,
						ListSmsThreadActivity.class);
				startActivityForResult(intent, 4);
				return true;
			}
		});

		readSms();

		IntentFilter intentF = new IntentFilter();
		intentF.addAction(SMS_RECEIVED);

		// The receiver is unregistered in onDestroy, however the screen is left.
		registerReceiver(smsReceiverL, intentF);

	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(smsReceiverL);
		// Cancelling a pending reload keeps readSms from running on a destroyed activity up to two
		// seconds after it closes.
		listView.removeCallbacks(reload);
		super.onDestroy();
	}

	BroadcastReceiver smsReceiverL = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(SMS_RECEIVED))
			{
				// Waits two seconds, without blocking the UI, to give the provider time to store the
				// new message before it is re-read.
				listView.postDelayed(reload, 2000);
			}
		}
	};

	private final Runnable reload = new Runnable()
	{
		public void run()
		{
			readSms();
		}
	};

	private void readSms()
	{
		// The first entries are taken as returned, so which ten appear depends on the utility's
		// ordering.
		List<SmsBean> oldSmsBeans = UtilityPhone.getAllSmsBean(ListSmsActivity.this);

		// Show at most 10 messages
		int dimension;
		if (oldSmsBeans.size() > 10)
			dimension = 10;
		else
			dimension = oldSmsBeans.size();

		List<SmsBean> population = new ArrayList<SmsBean>();
		for (int i = 0; i < dimension; i++)
		{
			population.add(oldSmsBeans.get(i));
		}

		// A fresh adapter replaces the previous one on every reload.
		objAdapter = new SmsAdapter(ListSmsActivity.this, R.layout.sms_row,
				population);
		listView.setAdapter(objAdapter);
		objAdapter.notifyDataSetChanged();
		listView.invalidate();
	}

	private void showToast(String msg)
	{
		Utility.customToastS(this, msg, 1);
	}

	private void speak(String text)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "true");
		// QUEUE_FLUSH drops anything still queued or being spoken, so a quick second tap cuts off
		// the first name.
		MainActivity.mTts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}

	/**
	 * Reads the from field, so callers set it first; onItemClick does so from the tapped bean.
	 */
	public void spellingThreadWord()
	{
		// A sender ending in a digit is treated as a raw number with no contact, so a generic
		// phrase is spoken instead. An empty sender, as a hidden number gives, is spoken the same way.
		if (from.isEmpty() || (from.substring(from.length() - 1)).matches("[0-9]"))
			speak(getResources().getString(R.string.msg_dialog_unknowcontact));
		else
			speak(from);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_back, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 3)
		{
			// A result with no intent skips the reload for the new-message screen, while the
			// thread screen always triggers one.
			if (intent != null)
			{
				readSms();
			}
		} else if (requestCode == 4)
		{
			readSms();
		}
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
		Intent i = new Intent();
		// Reports result code 100 with an empty intent to the activity that started this one.
		setResult(100, i);
		super.onBackPressed();
	}

	/**
	 * Speaks from one character at a time, sleeping one second before each non-space character and
	 * once more at the end: "12 3" speaks "1", "2" and "3" about a second apart. Any exception, an
	 * interrupt included, ends the thread silently.
	 */
	class SpeakWordThreadNum extends Thread
	{
		float delay = 400;
		float timestamp = 0;
		private int pivot = 0;
		private String character;

		@Override
		public void run()
		{
			try
			{
				while (pivot < from.length())
				{
					if (pivot != from.length())
						character = from.substring(pivot, pivot + 1);

					if (!character.equalsIgnoreCase(" "))
					{
						sleep(1000);
						speak(character);
					}
					pivot++;
				}
				sleep(1000);
			} catch (Exception e)
			{
			}
		}
	}

}
