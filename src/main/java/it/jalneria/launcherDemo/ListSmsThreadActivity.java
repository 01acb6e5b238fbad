/*
 * Shows one SMS conversation as a themed full-screen list, chosen by the address passed in the
 * launching intent. onCreate reads the launcher preferences, applies the theme and text color,
 * wires the reply button and list gestures, marks the address's messages read and fills the list
 * through readSms. readSms rebuilds the adapter from scratch each time, so a deletion, a reply
 * result and an incoming message all refresh by calling it again. A receiver for incoming SMS
 * posts the reload runnable, and onDestroy removes both the receiver and any pending reload.
 */
package it.jalneria.launcherDemo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.jalneria.utility.Utility;
import it.jalneria.utility.UtilityPhone;

import java.util.ArrayList;
import java.util.HashMap;

public class ListSmsThreadActivity extends Activity {
	private SharedPreferences preferences;
	private ListView listView;
	/**
	 * Contact name of the first message from the last non-empty load, passed to the reply screen;
	 * stays empty when the thread has no messages.
	 */
	private String mContact="";
	/**
	 * Screen width in pixels, taken in onCreate and used to size the dialog's buttons.
	 */
	float sw;
	SmsThreadAdapter objAdapter;
	private TextView txtContact;
	/**
	 * Row id of the message last long-pressed; deleteSms removes the message with this id.
	 */
	private int idSms;
	private String smsId;
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private int TEXTSIZE,TEXTSIZESMS,mSide;
	String defaultSmsApp;
	private int themeColor,textColor,textSize,textSizeSMS;
	/**
	 * body holds the long-pressed message's text for forwarding; address filters both loading the
	 * thread and marking it read.
	 */
	private String from,num,body,address,date;
	/**
	 * readSms turns on speaking a tapped message and defaults to true when the preference is
	 * unset.
	 */
	private boolean readSms=false,isInvert,isSpeek=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		preferences = this.getSharedPreferences("Launcher", MODE_PRIVATE);
		isSpeek=MainActivity.isSpeak;
		isInvert = preferences.getBoolean("invertforeground", false);

		// The launching intent must carry extras, because getExtras() returns null when there are
		// none.
		address=getIntent().getExtras().getString("address");
		smsId = getIntent().getExtras().getString("smsid");
		textSizeSMS = preferences.getInt("texsmssize", 1);
		readSms=preferences.getBoolean("readsms", true);
		// Black is the default text color; the switch below sets white for most themes, and an
		// unknown theme value applies no style and keeps black.
		textColor=getResources().getColor(R.color.color_black);

		themeColor=preferences.getInt("theme", 0);
		// The theme is set before setContentView so the inflated views pick it up.
		switch(themeColor){
		case 0:
			setTheme(R.style.NeutralTheme);
			break;
		case 1:
			setTheme(R.style.BlueTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 2:
			setTheme(R.style.GreenTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 3:
			setTheme(R.style.SandTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 4:
			setTheme(R.style.DarkTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 5:
			setTheme(R.style.MagentaTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 6:
			setTheme(R.style.VioletTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 7:
			setTheme(R.style.FuchsiaTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		case 8:
			setTheme(R.style.PinkTheme);
			textColor=getResources().getColor(R.color.color_black);
			break;
		case 9:
			setTheme(R.style.BrownTheme);
			textColor=getResources().getColor(R.color.color_white);
			break;
		}
		switch(textSizeSMS){
		case 1:
			TEXTSIZESMS=R.style.styleText24;
			break;
		case 2:
			TEXTSIZESMS=R.style.styleText26;
			break;
		case 3:
			TEXTSIZESMS=R.style.styleText30;
			break;				
		
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
		// requestFeature must come before setContentView or Android throws; it gives getActionBar
		// a bar to title.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.title_sms);
		actionBar.setDisplayShowHomeEnabled(false);		
		TEXTSIZE=MainActivity.themeTextSize;
		setContentView(R.layout.layout_list_thread_sms);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sw=metrics.widthPixels;

		Button btnReply=(Button)findViewById(R.id.btnReplySms);
		btnReply.setTextAppearance(this, TEXTSIZE);
		btnReply.setTextColor(textColor);
		txtContact=(TextView)findViewById(R.id.txtContactSms);
		txtContact.setTextAppearance(this, TEXTSIZE);
		txtContact.setTextColor(textColor);
		// The inverted icon variant follows the invertforeground preference; explicit bounds are
		// needed because setCompoundDrawables draws nothing without them.
		Drawable img =isInvert==false?getResources().getDrawable(R.drawable.ic_reply):getResources().getDrawable(R.drawable.ic_reply_inv);
		img.setBounds(0, 0, 92, 92);
		btnReply.setCompoundDrawables(img, null, null, null);
		btnReply.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Opens the compose screen filled with contact and address; request code 2 makes
				// onActivityResult reload the thread when a result intent comes back.
				Intent dashIntent = new Intent();
				dashIntent.putExtra("contac", mContact);
				dashIntent.putExtra("address", address);				
				dashIntent.setClass(ListSmsThreadActivity.this, NewSmsActivity.class);
				startActivityForResult(dashIntent,2);
				return false;
			}
		});
		listView = (ListView) this.findViewById(R.id.list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// A tap reads the message aloud only when the readsms preference is on.
				SmsBean sbean = (SmsBean) a.getItemAtPosition(position);
				if(readSms)
					speak(sbean.getMsg());

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
				SmsBean sbean = (SmsBean) a.getItemAtPosition(position);
				body=sbean.getMsg();
				// parseInt throws if the bean's id is not a decimal number; the parsed id is kept
				// for deleteSms.
				idSms=Integer.parseInt(sbean.getId());

				deleteForwardSms();
				return true;
			}
		});
		// Marks the conversation read first, then loads it into the list.
		markAsRead();
		readSms();

		IntentFilter filter = new IntentFilter(SMS_RECEIVED);
		// Registered here and unregistered in onDestroy.
		registerReceiver(smsReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		// Removing the receiver and the pending reload keeps a delayed refresh from touching the
		// list after the activity is gone.
		unregisterReceiver(smsReceiver);
		listView.removeCallbacks(reload);
		super.onDestroy();
	}
	private void showToast(String msg){
		Utility.customToastS(this, msg, Toast.LENGTH_LONG);
	}
	private void speak(String text) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "true");
			// QUEUE_FLUSH drops any speech still queued, so tapping another message cuts off the
			// previous one; MainActivity.mTts must already exist.
			MainActivity.mTts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}

	private final void deleteForwardSms(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.choice_layout);
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.linearLayoutChoice);
		// The screen width is split into thirds for square buttons; for example 1080 px gives
		// partW 360 and border 216, so each icon is 108 px square.
		int partW= Math.round(sw/3);
		int border=(partW*3/5);
		Button btnStartSms = new Button(this);
		btnStartSms.setWidth(partW);
		btnStartSms.setHeight(partW);
		btnStartSms.setText(getResources().getString(R.string.sms_forward));
		btnStartSms.setTextAppearance(this, R.style.styleText20);
		btnStartSms.setTextColor(textColor);
		Drawable img =isInvert==false?getResources().getDrawable(R.drawable.ic_forward):getResources().getDrawable(R.drawable.ic_forward_inv);
		img.setBounds(0, 0, border/2, border/2 );
		btnStartSms.setCompoundDrawables(null, img, null, null);

		Button btnDeleteSms = new Button(this);
		btnDeleteSms.setWidth(partW);
		btnDeleteSms.setHeight(partW);
		btnDeleteSms.setText(getResources().getString(R.string.sms_delete));
		btnDeleteSms.setTextAppearance(this, R.style.styleText20);
		btnDeleteSms.setTextColor(textColor);
		Drawable img2 =isInvert==false?getResources().getDrawable(R.drawable.ic_delete):getResources().getDrawable(R.drawable.ic_delete_inv);
		img2.setBounds(0, 0, border/2, border/2 );
		btnDeleteSms.setCompoundDrawables(null, img2, null, null);


		layout.addView(btnStartSms);
		layout.addView(btnDeleteSms);		

		btnStartSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent dashIntent = new Intent();
				dashIntent.putExtra("body", body);
				dashIntent.setClass(ListSmsThreadActivity.this, NewSmsActivity.class);
				// Forwarding passes only the body, leaving the recipient to be chosen, and unlike
				// reply it is not started for a result.
				startActivity(dashIntent);
				dialog.dismiss();
			}
		});
		btnDeleteSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// readSms runs after deleting so the list is rebuilt without the removed row.
				deleteSms();
				readSms();
				dialog.dismiss();
			}
		});		
		dialog.setCancelable(true);
		dialog.show();
	}
	private void deleteSms(){	
		// delete returns the number of rows removed; clearing the header leaves it blank if the
		// thread is now empty, since readSms only sets it for a non-empty list.
		int threadId = getContentResolver().delete(Uri.parse("content://sms/"), "_id="+idSms,null);
		if(threadId>0)
			txtContact.setText("");

	}
	private void readSms(){
		ArrayList<SmsBean> sms = (ArrayList<SmsBean>) UtilityPhone.getAllSmsBeanThread(this, address);
		// A new adapter is built on every call instead of updating the old one.
		objAdapter = new SmsThreadAdapter(this,R.layout.sms_thread_row, sms);
		listView.setAdapter(objAdapter);
		objAdapter.notifyDataSetChanged();
		listView.invalidate();
		if(!sms.isEmpty()){
			// The header shows the first message's contact and number on two lines; an empty
			// thread leaves header and mContact as they were.
			txtContact.setText(sms.get(0).getContact()+"\n"+sms.get(0).getNumber());
			mContact=sms.get(0).getContact();
		}



	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// Only a result that carries an intent triggers a reload; a compose screen closed
			// without setting a result delivers null data.
			if (data != null) {
				readSms();
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_back, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;  
	}
	@Override
	public void onBackPressed(){
		markAsRead();
		Intent i=new Intent();
		// Marks the thread read again to cover messages that arrived while it was open, then
		// reports result code 4 with an empty intent.
		setResult(4, i);
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void markAsRead() {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		// Sets read to 1 on every message whose address equals this thread's address exactly;
		// String.valueOf turns a null address into the text null.
		String where = " address=?";
		this.getContentResolver().update(Uri.parse("content://sms/"), values, where, new String[] { String.valueOf(address) });
	}
	/**
	 * Registered in onCreate, so it reacts only while this activity exists.
	 */
	BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SMS_RECEIVED)) {
				// Waits two seconds so the incoming message can be stored before the thread is
				// queried again, without blocking the screen meanwhile.
				listView.postDelayed(reload, 2000);
			}
		}
	};
	/**
	 * Runs on the main thread through postDelayed, marking new messages read and rebuilding the
	 * list.
	 */
	private final Runnable reload = new Runnable() {
		public void run() {
			markAsRead();
			readSms();
		}
	};


}
