/*
 * Builds a senior-friendly home screen, one Activity that does all the work. onCreate reads the
 * "Launcher" SharedPreferences to pick a theme, column count, icon inversion and which tiles to
 * show, then fills a GridLayout with square ImageButtons. A tap on a tile speaks its label through
 * the shared TextToSpeech instance, and a long press opens the tile's target. Broadcast receivers
 * and PhoneStateListeners update fields such as the battery level and signal level, or make the
 * phone and SMS tiles blink. Settings changes take effect by finishing this activity and starting
 * it again, because every preference is read only in onCreate.
 */
package it.jalneria.launcherDemo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.jalneria.utility.CustomizeDialog;
import it.jalneria.utility.ScalingUtilities;
import it.jalneria.utility.SpeakRecDialog;
import it.jalneria.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outer fields fall into three groups: layout sizes computed once in onCreate, preference
 * flags that control which tiles and toolbar icons exist, and live device state such as battery
 * level and signal level, which receivers write and the dialogs read.
 */
public class MainActivity extends Activity {

	  // UI
	  private ImageButton phoneButton;
	  private ImageButton smsButton;
	  private TelephonyManager mTelephonyManager;
	  private PhoneStateListener signalListener, callListener;
	  private Animation animation;
	  private Camera camera;
	  private Camera.Parameters p;
	  /**
	   * Theme index read from the "theme" preference; the switch in onCreate knows 0 to 9, and any
	   * other value keeps NeutralTheme.
	   */
	  private int themeColor;
	  /**
	   * Public static so other classes can reach it without an instance; it holds a text-style
	   * resource id chosen from the "texsize" preference in onCreate.
	   */
	  public static int themeTextSize;
	  private int textColor;
	  private int textSize;
	  /**
	   * Side length in pixels of one grid cell: the screen width divided by the column count,
	   * rounded.
	   */
	  private int mSide;
	  /**
	   * Counts the grid cells that onCreate has filled, so it can pad the last row with blank
	   * buttons.
	   */
	  private int numWidget;
	  /**
	   * Icon size for grid tiles, 5/7 of mSide.
	   */
	  private int mSideImage;
	  /**
	   * Icon size for the top toolbar buttons, 1/4 of mSide.
	   */
	  private int mSideImageTool;
	  private Drawable oldBackGround;
	  private LinearLayout mainLayout;
	  private LinearLayout menuLinearLayout;

	  /**
	   * Stores the battery level in the level field; it is unregistered in onPause and registered
	   * again in onResume.
	   */
	  private BroadcastReceiver mBatInfoReceiver;

	  // Preference
	  private String[] listBtnMenu;
	  /**
	   * Public static handle to the "Launcher" preferences, assigned in onCreate before any
	   * getMenuFlag or setMenuFlag call, which both depend on it.
	   */
	  public static SharedPreferences mPreferences;

	  /**
	   * Shared speech engine; speak() resets its pitch from mVolume before each utterance.
	   */
	  public static TextToSpeech mTts;
	 
	  /**
	   * Created only by initSpeechRecognition, which onCreate calls only when some activity
	   * handles ACTION_RECOGNIZE_SPEECH; otherwise it stays null.
	   */
	  private SpeechRecognizer speakRec;
	  /**
	   * Progress dialog shown while listening; the recognition callbacks dismiss it when it is
	   * non-null.
	   */
	  private SpeakRecDialog mSpeakProgress;
	  private Intent recognizerIntent;
	  private MyRecognitionListener listener;

	  /**
	   * False when the device has no speech-recognition activity, in which case the voice-call
	   * long press only shows a toast.
	   */
	  private boolean isSpeakRec = true;
	  
	  /**
	   * Cached ConnectivityManager; startConnection keeps it only after a connected check and
	   * skips checking while it is non-null.
	   */
	  private ConnectivityManager cm;
	  /**
	   * Public static switch from the "vocalsupport" preference; when false, taps on tiles do not
	   * speak.
	   */
	  public static boolean isSpeak = true;
	  /**
	   * From the "toolbar" preference; when false, the whole top bar of alarm, time, battery,
	   * calendar and signal buttons is hidden.
	   */
	  private boolean isMenu = true;
	  /**
	   * From the "invertforeground" preference; picks the "_inv" variant of every icon drawable.
	   */
	  private boolean isInvert;
	  /**
	   * From the "allowstandard" preference; when true, long-pressing phone or SMS shows a choice
	   * dialog instead of going straight to the built-in list activity.
	   */
	  private boolean isStandard = true;
	  private boolean isLightOn = false;
	  /**
	   * Last battery "level" extra received, 0 until the first ACTION_BATTERY_CHANGED broadcast
	   * arrives; shown as a percentage in the battery dialog.
	   */
	  private int level;
	  private ActionBar actionBar;
	  private float sw;
	  private Menu mMenu;
	  /**
	   * Passed to TextToSpeech.setPitch, so 1 means normal pitch.
	   */
	  public static float mVolume=1;
	  /**
	   * Text summary of the latest signal reading, rebuilt by MyPhoneStateListener on each update.
	   */
	  private String txSignal = null;
	  /**
	   * Bars shown by showSignalDialog, written by MyPhoneStateListener; 1 to 4 light that many
	   * bars, and any other value, including 0 and -1, lights none.
	   */
	  private int signalLevel = 0;
	  
	  /**
	   * Same style id as themeTextSize, held per instance for the battery, time and signal
	   * dialogs.
	   */
	  private int TEXTSIZE; 
	  /**
	   * Package name of the default SMS app at the time onCreate ran on KitKat or later; onDestroy
	   * asks the system to switch back to it.
	   */
	  private String defaultSmsApp;
	  private Button mSendSmsButton;
	  private EditText mSendSmsEditText;
	  private RelativeLayout mSetDefaultSmsLayout;
	  

	  /**
	   * Request code for the alarm screen; its result makes onActivityResult refresh the alarm
	   * menu icon.
	   */
	  private final int CODALARM = 102;
	  /**
	   * Request code for the SMS list; its result stops the SMS tile blinking and cancels all
	   * notifications.
	   */
	  private final int CODSMS = 100;		 // Key Value per SMS
	  /**
	   * Request code for the call list and dialer; its result stops the phone tile blinking and
	   * cancels all notifications.
	   */
	  private final int CODPHONE = 101;		 // Key Value per Chiamate
	  /**
	   * Request code for SettingActivity; its result restarts this activity so the new preferences
	   * are read.
	   */
	  private final int CODSETTING = 99;
	  public static final int TONE =50;
	  /**
	   * Launcher activities pinned to the home grid, in the order of the "homeapps" preference,
	   * filled by loadAppsJSon.
	   */
	  private List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
	  /**
	   * Number dialed by call(), set by getContact from the first matching contact.
	   */
	  private String telNumber = "";
	  /**
	   * True while a voice recognition session started from the voice-call tile is running; the
	   * end-of-speech and error callbacks clear it.
	   */
	  private boolean isChecked = false;

	  /**
	   * Broadcast action for ringer-mode changes, used to show or hide the silence icon.
	   */
	  private static final String RING_MODE = "android.media.RINGER_MODE_CHANGED";
	  private final static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	  
	  /**
	   * Serializes Flag objects to JSON strings stored under their descr key.
	   */
	  Gson gson = new GsonBuilder().create();
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    // The theme must be set before setContentView for its attributes to apply, so the
	    // preference reads and setTheme calls below come before the layout is inflated.
	    super.onCreate(savedInstanceState);
	    getActionBar().setTitle("");
	    numWidget = 0;
	    if (Utility.hasKitKat()) {
	    	// Captured before this app can become the default SMS app, so onDestroy has the
	    	// previous package to restore.
	    	defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
	    }
	    
	    mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    // Only LISTEN_SIGNAL_STRENGTHS is requested, so among MyPhoneStateListener's callbacks
	    // only onSignalStrengthsChanged is subscribed.
	    signalListener = new MyPhoneStateListener(this);
	    mTelephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

	    mPreferences = getSharedPreferences("Launcher", Context.MODE_PRIVATE);
	    isInvert = mPreferences.getBoolean("invertforeground", false);
	    
	    themeColor = mPreferences.getInt("theme", 0);
	    isSpeak = mPreferences.getBoolean("vocalsupport", true);
	       
	    
	    // List Menu
	    listBtnMenu = getResources().getStringArray(R.array.list_home_widget);
	    // First run is detected when the first tile name has no stored Flag; then every tile in
	    // list_home_widget is saved as enabled, so the later getMenuFlag(...).isChecked() calls
	    // find a Flag.
	    if (getMenuFlag(listBtnMenu[0]) == null)
	    	for (int i=0; i<listBtnMenu.length; i++) {
	    		setMenuFlag(new Flag(listBtnMenu[i], true));
	    	}
	    
	    textColor = mPreferences.getInt("preftextcolor", 0);
	    // Applied before the switch, so themeColor 0 and any unknown value both end up on
	    // NeutralTheme with white text.
	    setTheme(R.style.NeutralTheme);
	    textColor=getResources().getColor(R.color.color_white);
		switch (themeColor) {
		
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
	   			textColor=getResources().getColor(R.color.color_white);
	   			break;
	   		case 9:
	   			setTheme(R.style.BrownTheme);
	   			textColor=getResources().getColor(R.color.color_white);
	   			break;
	   	}
	    setContentView(R.layout.activity_main);
	    mainLayout = (LinearLayout) findViewById(R.id.layoutmenubar1);
	    // Paints the root view with home_color no matter which theme was chosen.
	    mainLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.home_color));
	    mSetDefaultSmsLayout = (RelativeLayout) findViewById(R.id.set_default_sms_layout);
	        
	    getActionBar().hide();
	    // Battery Level
	    mBatInfoReceiver = new BroadcastReceiver(){
	    	@Override
	    	public void onReceive(Context context, Intent intent) {
	    		// Reads only the raw "level" extra, defaulting to 0 if it is missing; the "scale"
	    		// extra is not read.
	    		level = intent.getIntExtra("level", 0);          
	    	}
	    };
	    registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

	    menuLinearLayout = (LinearLayout)findViewById(R.id.layoutmenubar);
	    // Alpha 1 to 0 over 400 ms, repeated forever, gives a blink; the phone and SMS tiles start
	    // it on an incoming call or message and clear it once handled.
	    animation = new AlphaAnimation(1, 0); // Change alpha from fully visible
	    // to invisible
	    animation.setDuration(400); // duration in milliseconds
	    animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
	    animation.setRepeatCount(Animation.INFINITE);
	    
	    mPreferences = getSharedPreferences("Launcher", Context.MODE_PRIVATE);
	    GridLayout gridLayout = (GridLayout) findViewById(R.id.gridContainer);
	    int numColumns = mPreferences.getInt("colmenu", 3);
	    isSpeak = mPreferences.getBoolean("vocalsupport", true);
	    isMenu = mPreferences.getBoolean("toolbar", true);
	    isStandard = mPreferences.getBoolean("allowstandard", false);
	    getResources().getAssets();
	    
	    //Dimension
	    gridLayout.setColumnCount(numColumns);
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    sw = dm.widthPixels;
	    // Worked example: a 1080-pixel-wide screen with 3 columns gives mSide = 360, mSideImage =
	    // 360*5/7 = 257 in integer arithmetic, and mSideImageTool = 360/4 = 90.
	    mSide = Math.round(sw / numColumns);
	    mSideImage = Math.round(mSide * 5/7);
	    mSideImageTool = Math.round(mSide * 1/4);
	    // TXTSIZE
	    textSize = mPreferences.getInt("texsize", 1);
	    // Only values 1, 2 and 3 are mapped; any other value leaves both style ids at 0.
	    switch (textSize) {
	    	case 1:
	    		themeTextSize = R.style.styleText24;
	    		TEXTSIZE = R.style.styleText24;
		   		break;
	       	case 2:
		   		themeTextSize = R.style.styleText28;
		   		TEXTSIZE = R.style.styleText28;
		   		break;
	       	case 3:
		   		themeTextSize = R.style.styleText32;
		   		TEXTSIZE = R.style.styleText32;
		   		break;
	    }
	    
	    // Lettura Synth
	    mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

			@Override
			public void onInit(int status) {
				// The engine's callbacks are all empty, so speech is started and never tracked.
				Locale loc = new Locale("Default");
				mTts.setLanguage(loc);
				mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {						
					@Override
					public void onStart(String utteranceId) {}						
					@Override
					public void onError(String utteranceId) {}
					@Override
					public void onDone(String utteranceId) {}
				});
			}
		});
  
	     mTts.setPitch(mVolume);
	     // Speech recognition is set up only when at least one activity resolves
	     // ACTION_RECOGNIZE_SPEECH; isSpeakRec records the result for the voice-call tile.
	     if(getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() != 0){
	    	initSpeechRecognition();
	    	isSpeakRec = true;
	     }   	    	   
	     else {
	    	 isSpeakRec = false;
	    	 Utility.customToast(this, R.string.msg_notspeechrec, Toast.LENGTH_LONG);
		}
	    if(isMenu)
	    {	
	    	ImageButton AlarmButton = (ImageButton)findViewById(R.id.btnAllarm);
	   		ImageButton BtTimeButton = (ImageButton)findViewById(R.id.btnTime);
	   		ImageButton BtBatteryButton = (ImageButton)findViewById(R.id.btnBattery);
	   		ImageButton BtCalendarButton = (ImageButton)findViewById(R.id.btnCalendar);
	   		ImageButton BtSignalButton = (ImageButton)findViewById(R.id.btnSignal);
	   		 
	   		// All five toolbar buttons are hidden first, and each one is shown again only when its
	   		// "chk..." preference is true; every preference defaults to true.
	   		AlarmButton.setVisibility(View.GONE);
	   		BtTimeButton.setVisibility(View.GONE);
	   		BtBatteryButton.setVisibility(View.GONE);
	   		BtCalendarButton.setVisibility(View.GONE);
	   		BtSignalButton.setVisibility(View.GONE);
	   		 
	    	if (mPreferences.getBoolean("chkalarm", true)){	
	    		AlarmButton.setVisibility(View.VISIBLE);
	    		Drawable dw = getResources().getDrawable(isInvert ? R.drawable.ic_allarm_inv : R.drawable.ic_allarm);
	    		dw=ScalingUtilities.resizeImage(this, dw, mSideImageTool, mSideImageTool);
	    		
	    		AlarmButton.setImageDrawable(dw);
	    		AlarmButton.setOnClickListener(
		   				new View.OnClickListener() {
		   		            @Override
		   		            public void onClick(View v) {
		   		            	Intent it = new Intent(AlarmClock.ACTION_SET_ALARM);
		   		            	// Started for result so that, on return, onActivityResult calls
		   		            	// readAlarm and the alarm menu icon matches the new next alarm.
		   		            	startActivityForResult(it, CODALARM);
		   		            }
		   		        }
		   			);
	    	}
	    	if (mPreferences.getBoolean("chktime", true)){	
	    		BtTimeButton.setVisibility(View.VISIBLE);
	    		Drawable dw = getResources().getDrawable(isInvert ? R.drawable.ic_time_inv : R.drawable.ic_time);
	   		 	dw=ScalingUtilities.resizeImage(this, dw, mSideImageTool, mSideImageTool);
	   		 	BtTimeButton.setImageDrawable(dw);
	   		 	BtTimeButton.setOnClickListener(
		   				new View.OnClickListener() {
		   		            @Override
		   		            public void onClick(View v) {
		   		            	showTimeDialog();
		   		            }
		   		        }
		   			);
	    	}
	    	if (mPreferences.getBoolean("chkbattery", true)){	
	    		BtBatteryButton.setVisibility(View.VISIBLE);
	    		Drawable dw = getResources().getDrawable(isInvert ? R.drawable.ic_battery_inv : R.drawable.ic_battery);
	    		dw=ScalingUtilities.resizeImage(this, dw, mSideImageTool, mSideImageTool);
	    		BtBatteryButton.setImageDrawable(dw);
	    		BtBatteryButton.setOnClickListener(
		   				new View.OnClickListener() {
		   		            @Override
		   		            public void onClick(View v) {
		   		            	showBatteryPercentageDialog();
		   		            }
		   		        }
		   			);
	    	}
	    	if (mPreferences.getBoolean("chkcalendar", true)){	
	    		BtCalendarButton.setVisibility(View.VISIBLE);
	    		Drawable dw = getResources().getDrawable(isInvert ? R.drawable.ic_calendar_inv : R.drawable.ic_calendar);
	    		dw=ScalingUtilities.resizeImage(this, dw, mSideImageTool, mSideImageTool);
	    		BtCalendarButton.setImageDrawable(dw);
		   		BtCalendarButton.setOnClickListener(
		   				new View.OnClickListener() {
		   		            @Override
		   		            public void onClick(View v) {
		   		            	Intent calendarIntent = new Intent(Intent.ACTION_INSERT);
		   		            	// ACTION_INSERT on the Events URI opens a calendar app's new-event
		   		            	// screen.
		   		            	calendarIntent.setData(CalendarContract.Events.CONTENT_URI);
		   		            	startActivity(calendarIntent);
		   		            }
		   		        }
		   			);
	    	}
	    	if (mPreferences.getBoolean("chksignal", true)){	
		   		BtSignalButton.setVisibility(View.VISIBLE);
		   		Drawable dw = getResources().getDrawable(isInvert ? R.drawable.ic_signal_inv : R.drawable.ic_signal);
		   		dw=ScalingUtilities.resizeImage(this, dw, mSideImageTool, mSideImageTool);
		   		BtSignalButton.setImageDrawable(dw);
		   		BtSignalButton.setOnClickListener(
		   				new View.OnClickListener() {
		   		            @Override
		   		            public void onClick(View v) {
		   		            	showSignalDialog();
		   		            }
		   		        }
		   			);
	    	}
	    }
	    else
	    {
	    	menuLinearLayout.setVisibility(View.GONE);
	    }
	    final ImageButton btnSettings = (ImageButton)findViewById(R.id.btnsetting); 
	    Drawable dw = getResources().getDrawable(isInvert ? R.drawable.btn_setting_inv : R.drawable.btn_setting);
	    btnSettings.setImageDrawable(dw);
   		// Only a long press opens the password dialog; a short tap on the settings button has no
   		// listener.
   		btnSettings.setOnLongClickListener(
	   				new View.OnLongClickListener() {
   						public boolean onLongClick(View v) {
   							LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
   						    final View textEntryView = inflater.inflate(R.layout.alert_dialog_password, null);
   						    final AlertDialog passDialog = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT)
   				            .setTitle(R.string.dialog_title_password)
   				            .setView(textEntryView)
   				            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() { 
	   				            public void onClick(DialogInterface dialog, int whichButton) {	
	   				            	   	final EditText passtext = (EditText) textEntryView.findViewById(R.id.password_edit);
	   				            		String passCompare = passtext.getText().toString();		   				            		
	   				            		// An empty stored password opens settings at once;
	   				            		// otherwise the typed text must equal the stored one
	   				            		// exactly, or only an error toast is shown.
	   				            		if (!mPreferences.getString("password", "").isEmpty())
	   					            		if(!passCompare.equals(mPreferences.getString("password", ""))) {
	   					            			Utility.customToast(MainActivity.this, R.string.msg_error_password, Toast.LENGTH_SHORT);
	   					            		}
	   					            		else {
	   					            			Intent it1 = new Intent();
	   					            			it1.setClass(MainActivity.this, SettingActivity.class);
	   					            			startActivityForResult(it1, CODSETTING);
	   					            		}
	   				            		else {
	   				            			Intent it1 = new Intent();
  				            				it1.setClass(MainActivity.this, SettingActivity.class);
  				            				startActivityForResult(it1, CODSETTING);	
	   				            		}
	   				            }
	   				        })
   				            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
   				                public void onClick(DialogInterface dialog, int whichButton) {
   				                }
   				            })
   				        	.create();
   				        	passDialog.show();
   				        	// Returning false leaves the long press unconsumed, so the view may
   				        	// also go on to run its click handling when the finger lifts.
   				        	return false;
   				        }
	   			});
		// Without the permission that isPermission tests, no real tiles are built; nine blank
		// buttons are added instead, and each one's long press opens the permission dialog.
		if(isPermission()) {  // If the permissions have been assigned
			final ImageButton keyboardButton;
		    // Bottone Chiamate
		    phoneButton = new ImageButton(this);
			// Every tile follows the same pattern: count it in numWidget, size it to mSide, store
			// its spoken label in the tag, add it to the grid, speak the tag on tap and open its
			// target on long press.
			if (getMenuFlag("phone").isChecked()) {
				numWidget++;
				phoneButton.setMinimumWidth(mSide);
				phoneButton.setMinimumHeight(mSide);
				phoneButton.setTag(getResources().getString(R.string.main_buttonphone));
				Drawable dwPhone = getResources().getDrawable(isInvert ? R.drawable.phone_inv : R.drawable.phone);
				dwPhone=ScalingUtilities.resizeImage(this, dwPhone, mSideImage,mSideImage);
				phoneButton.setImageDrawable(dwPhone);
				gridLayout.addView(phoneButton);
				phoneButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(isSpeak) {
						   	speak((String)phoneButton.getTag());
						}
					}
				});
				// ListenerPhbut
				phoneButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						v.clearAnimation();
						Drawable d = oldBackGround;
						// With isStandard the user picks between the built-in call list and the
						// system dialer; otherwise ListCallsActivity opens directly with CODPHONE
						// so the result stops the blink.
						if (isStandard)
							phoneChoice();
						else {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, ListCallsActivity.class);
							startActivityForResult(intent, CODPHONE);
							return false;
						}
						return false;
					}
				});
		    }
		
		   if (getMenuFlag("keyboard").isChecked()) {
			   numWidget++;
			   keyboardButton = new ImageButton(this);
			   keyboardButton.setMinimumWidth(mSide);
			   keyboardButton.setMinimumHeight(mSide); 
			   keyboardButton.setTag(getResources().getString(R.string.main_buttonkeyboard));
			   keyboardButton.setScaleType(ScaleType.FIT_CENTER);
			   Drawable dwTastiera = getResources().getDrawable(isInvert ? R.drawable.keyboard_inv : R.drawable.keyboard);
			   dwTastiera=ScalingUtilities.scaleImage(this, dwTastiera, mSideImage,mSideImage);
			   keyboardButton.setImageDrawable(dwTastiera);
			   gridLayout.addView(keyboardButton);
			   keyboardButton.setOnClickListener(new View.OnClickListener() {
					   public void onClick(View v) {
							if(isSpeak) {
								speak((String)keyboardButton.getTag());				   
							}
					   }
			   });
			   keyboardButton.setOnLongClickListener(new View.OnLongClickListener() {
					   @Override
					   public boolean onLongClick(View v) {
						   	Intent intent = new Intent();
						   	intent.setClass(MainActivity.this, DialerPhone.class);
						   	startActivityForResult(intent, CODPHONE);
						   	return false;
					   }
			   });
		   }
		
		   if (getMenuFlag("favorite").isChecked()) {
			   numWidget++;
			   final ImageButton favoriteButton = new ImageButton(this);
			   favoriteButton.setMinimumWidth(mSide);
			   favoriteButton.setMinimumHeight(mSide); 
			   favoriteButton.setTag(getResources().getString(R.string.main_buttonfavorite));
			   favoriteButton.setScaleType(ScaleType.FIT_CENTER);
			   Drawable dwPreferiti = getResources().getDrawable(isInvert ? R.drawable.favorite_inv : R.drawable.favorite);
			   dwPreferiti=ScalingUtilities.scaleImage(this, dwPreferiti, mSideImage,mSideImage);
			   favoriteButton.setImageDrawable(dwPreferiti);
			   gridLayout.addView(favoriteButton);
			   favoriteButton.setOnClickListener(new View.OnClickListener() {
					 public void onClick(View v) {
						if(isSpeak)
							speak((String)favoriteButton.getTag());				   
					 }
			   });
			   favoriteButton.setOnLongClickListener(new View.OnLongClickListener() {
					   @Override
					   public boolean onLongClick(View v) {          	 
						   	Intent intent = new Intent();				
						   	intent.setClass(MainActivity.this, ContactListFavoriteActivity.class); 
						   	startActivity(intent);
						   	return false;
					   }
			   });
		   }
		
		   if (getMenuFlag("voicecall").isChecked()) {
			   numWidget++;
			   final ImageButton voicecallButton = new ImageButton(this);
			   voicecallButton.setMinimumWidth(mSide);
			   voicecallButton.setMinimumHeight(mSide);
			   voicecallButton.setTag(getResources().getString(R.string.main_buttonvoicecall));
			   voicecallButton.setScaleType(ScaleType.FIT_CENTER);
			   Drawable dwvoicecall;
			   // Below KitKat the voice-call tile is disabled and gets the disabled icon, so its
			   // listeners receive no clicks.
			   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
				   voicecallButton.setEnabled(false);
				   dwvoicecall = getResources().getDrawable(R.drawable.voicecalldisabled);
			   }
			   else
			   		dwvoicecall = getResources().getDrawable(isInvert ? R.drawable.voicecall_inv : R.drawable.voicecall);
			   dwvoicecall = ScalingUtilities.scaleImage(this, dwvoicecall, mSideImage,mSideImage);
		       voicecallButton.setImageDrawable(dwvoicecall);
			   gridLayout.addView(voicecallButton);
			   voicecallButton.setOnClickListener(new View.OnClickListener() {
					   public void onClick(View v) {
						   if(isSpeak)
							   speak((String)voicecallButton.getTag());
					   }
			   });
			   voicecallButton.setOnLongClickListener(new View.OnLongClickListener() {
					   @Override
					   public boolean onLongClick(View v) {
						   // A long press toggles listening: the first starts recognition and
						   // shows the progress dialog; a second press while isChecked is still
						   // true dismisses it and stops listening. Both need a network
						   // connection, checked by startConnection.
						   if (isSpeakRec) {
							   if (startConnection())
							   		if (!isChecked) {
							   			speakRec.startListening(recognizerIntent);
							   			startSpeakProgress();
							   			isChecked = true;
							   		}
								   else {
									   if (mSpeakProgress != null)
										   mSpeakProgress.dismiss();
									   speakRec.stopListening();
								   }
						   }
						   else
							   Utility.customToast(MainActivity.this, R.string.msg_notspeechrec, Toast.LENGTH_LONG);
						   return false;
					   }
			   });
			}
			// SMS button
			smsButton = new ImageButton(this);
			if (getMenuFlag("sms").isChecked()) {
			
				numWidget++;
				smsButton.setMinimumWidth(mSide);
				smsButton.setMinimumHeight(mSide);
				smsButton.setTag(getResources().getString(R.string.main_buttonsms));
				smsButton.setScaleType(ScaleType.FIT_CENTER);
				Drawable dwSms = getResources().getDrawable(isInvert ? R.drawable.sms_inv : R.drawable.sms);
				dwSms=ScalingUtilities.scaleImage(this, dwSms, mSideImage,mSideImage);
				smsButton.setImageDrawable(dwSms);
				gridLayout.addView(smsButton);
				smsButton.setOnClickListener(new View.OnClickListener() {			
					public void onClick(View v) {
						 // Lettura Button Invio Sms
						if(isSpeak && (smsButton.getTag() != null))
							speak((String)smsButton.getTag());
						
					}
				});
				
				// ListenerPhbut
				smsButton.setOnLongClickListener(new View.OnLongClickListener() {		
					@Override
					public boolean onLongClick(View v) {
						v.clearAnimation();
						// Mirrors the phone tile: a choice dialog when isStandard, otherwise
						// ListSmsActivity started for result with CODSMS.
						if (isStandard) 
							smsChoice();
						else {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, ListSmsActivity.class);
							startActivityForResult(intent, CODSMS);
							return false;
						}
						return false;
					}
				});
			}
			// Button Contacts
			if (getMenuFlag("contacts").isChecked()) {
			   	
				numWidget++;
				final ImageButton contactsButton = new ImageButton(this);
				contactsButton.setMinimumWidth(mSide);
				contactsButton.setMinimumHeight(mSide); 
				contactsButton.setTag(getResources().getString(R.string.main_buttoncontacts));
				contactsButton.setScaleType(ScaleType.FIT_CENTER);
				Drawable dwKeyboard = getResources().getDrawable(isInvert ? R.drawable.contacts_inv : R.drawable.contacts);   
				dwKeyboard=ScalingUtilities.scaleImage(this, dwKeyboard, mSideImage,mSideImage);			
				contactsButton.setImageDrawable(dwKeyboard);
				gridLayout.addView(contactsButton);
				contactsButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) 
					{
						if(isSpeak)
							speak((String)contactsButton.getTag());
					}
				});
				contactsButton.setOnLongClickListener(new View.OnLongClickListener() {
				 @Override
				 public boolean onLongClick(View v) {          	 
					 Intent intent = new Intent();				
					 intent.setClass(MainActivity.this, ContactListActivity.class); 
					 startActivity(intent);
					 return false;
				 }
				});
			}
			   
			
			// Button Mail
			if (getMenuFlag("email").isChecked()) {
				numWidget++;
				final ImageButton emailButton = new ImageButton(this);
				emailButton.setMinimumWidth(mSide);
				emailButton.setMinimumHeight(mSide); 
				emailButton.setTag(getResources().getString(R.string.main_buttonemail));
				emailButton.setScaleType(ScaleType.FIT_CENTER);
				Drawable dwmail = getResources().getDrawable(isInvert ? R.drawable.email_inv : R.drawable.email);
				dwmail=ScalingUtilities.scaleImage(this, dwmail, mSideImage,mSideImage);
				emailButton.setImageDrawable(dwmail);
				gridLayout.addView(emailButton);
				emailButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) 
					{
						if (isSpeak)
							speak((String)emailButton.getTag());
						
						v.clearAnimation();
					}
				});
				emailButton.setOnLongClickListener(new View.OnLongClickListener() {
					 @Override
					 public boolean onLongClick(View v) {          	 
						 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					     // The message/rfc822 type limits the chooser to apps that handle email.
					     emailIntent.setType("message/rfc822");
					     startActivity(Intent.createChooser(emailIntent, "E-mail"));
					     return false;
					 }
				});
			}
			// Button Camera
			if (getMenuFlag("camera").isChecked()) {                                     
				numWidget++;
				final ImageButton cameraButton = new ImageButton(this);
				cameraButton.setMinimumWidth(mSide);
				cameraButton.setMinimumHeight(mSide); 
				cameraButton.setTag(getResources().getString(R.string.main_buttoncamera));
				cameraButton.setScaleType(ScaleType.FIT_CENTER);
				Drawable dwmail = getResources().getDrawable(isInvert ? R.drawable.camera_inv : R.drawable.camera);
				dwmail=ScalingUtilities.scaleImage(this, dwmail, mSideImage,mSideImage);
				cameraButton.setImageDrawable(dwmail);
				gridLayout.addView(cameraButton);
				cameraButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) 
					{
						if(isSpeak)
							speak((String)cameraButton.getTag());
					}
				});
				cameraButton.setOnLongClickListener(new View.OnLongClickListener() {	
					 @Override
					 public boolean onLongClick(View v) {          	 
						 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						 startActivity(intent);
						 return false;
					 }
				});
			}
			// Button galery
			if (getMenuFlag("images").isChecked()) {                                     
				   numWidget++;
				   final ImageButton imagesButton = new ImageButton(this);
				   imagesButton.setMinimumWidth(mSide);
				   imagesButton.setMinimumHeight(mSide); 
				   imagesButton.setTag(getResources().getString(R.string.main_buttonimages));
				   imagesButton.setScaleType(ScaleType.FIT_CENTER);
				   Drawable dwmail = getResources().getDrawable(isInvert ?  R.drawable.images_inv : R.drawable.images);
				   dwmail = ScalingUtilities.scaleImage(this, dwmail, mSideImage,mSideImage);
				   imagesButton.setImageDrawable(dwmail);
				   gridLayout.addView(imagesButton);
				   imagesButton.setOnClickListener(new View.OnClickListener() {
					   public void onClick(View v) {
						   if(isSpeak)
						   		speak((String)imagesButton.getTag());
					   }
				   });
				   imagesButton.setOnLongClickListener(new View.OnLongClickListener() {		
					   @Override
					   public boolean onLongClick(View v) {          	 
						   Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						   startActivity(intent);
						   return false;
					   }
				  });
			}
			
			// Button Sos
			if (getMenuFlag("sos").isChecked()) {                                     
				numWidget++;
				final ImageButton sosButton = new ImageButton(this);
				sosButton.setMinimumWidth(mSide);
				sosButton.setMinimumHeight(mSide); 
				sosButton.setTag(getResources().getString(R.string.main_buttonsos));
				sosButton.setScaleType(ScaleType.FIT_CENTER);
				// The SOS icon has no inverted variant, so isInvert is ignored here.
				Drawable dwmail = getResources().getDrawable(R.drawable.sos);
				dwmail=ScalingUtilities.scaleImage(this, dwmail, mSideImage,mSideImage);
				sosButton.setImageDrawable(dwmail);
				gridLayout.addView(sosButton);
				sosButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) 
					{
						if(isSpeak)
							speak((String)sosButton.getTag());
					}
				});
				sosButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
			 		public boolean onLongClick(View v) {          	 
						Intent intent = new Intent();
					 	intent.setClass(MainActivity.this, SOSActivity.class);
					 	startActivity(intent);
					 	return false;
					 }
				});
			}
			
			
			
			if (getMenuFlag("apps").isChecked()) {
				numWidget++;
				final ImageButton appsButton = new ImageButton(this);
				appsButton.setMinimumWidth(mSide);
				appsButton.setMinimumHeight(mSide); 
				appsButton.setTag(getResources().getString(R.string.main_buttonapps));
				appsButton.setScaleType(ScaleType.FIT_CENTER);
				Drawable dwKeyboard = getResources().getDrawable(isInvert ? R.drawable.apps_inv : R.drawable.apps);   
				dwKeyboard=ScalingUtilities.scaleImage(this, dwKeyboard, mSideImage,mSideImage);			
				appsButton.setImageDrawable(dwKeyboard);
				gridLayout.addView(appsButton);
				appsButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) 
					{
						if(isSpeak)
							speak((String)appsButton.getTag());
					}
				});
				appsButton.setOnLongClickListener(new View.OnLongClickListener() {
				 @Override
				 public boolean onLongClick(View v) {          	 
					 Intent intent = new Intent();				
					 intent.setClass(MainActivity.this, ListAppsActivity.class); 
					 startActivity(intent);
					 return false;
				 }
				});
			}
		
			if (getMenuFlag("setting").isChecked()) {
				// Button utility
				numWidget++;                  
				final ImageButton utilityButton = new ImageButton(this);
				utilityButton.setMinimumWidth(mSide);
				utilityButton.setMinimumHeight(mSide); 
				utilityButton.setTag(getResources().getString(R.string.main_buttonutility));
				utilityButton.setScaleType(ScaleType.FIT_CENTER);
				Drawable dwkeyboadr = getResources().getDrawable(isInvert ? R.drawable.setting_inv : R.drawable.setting);
				dwkeyboadr=ScalingUtilities.scaleImage(this, dwkeyboadr, mSideImage,mSideImage);
				utilityButton.setImageDrawable(dwkeyboadr);
				gridLayout.addView(utilityButton);
				utilityButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) 
					{
						if(isSpeak)
							speak((String)utilityButton.getTag());
					}
				});
				utilityButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
				 	Intent intent = new Intent();
				 	intent.setClass(MainActivity.this, UtilityActivity.class);
				 	startActivity(intent);
				 	return false;
				 }
				});
			}
			
			// Btn fullversion
			numWidget++;
			ImageButton imageButton = new ImageButton(this);
			Drawable dwImport = getResources().getDrawable(R.drawable.fullversion);
			imageButton.setMinimumWidth(mSide);
			imageButton.setMinimumHeight(mSide); 
			// An empty tag and no click listener, so tapping it says nothing; the long press opens
			// a store details page for another package.
			imageButton.setTag("");
			imageButton.setScaleType(ScaleType.FIT_CENTER);
			dwImport=ScalingUtilities.scaleImage(this, dwImport, mSideImage,mSideImage);
			imageButton.setImageDrawable(dwImport);
			gridLayout.addView(imageButton);  
			
			imageButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {		
					final String appPackageName = "it.jalneria.launcher"; 
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(intent);                
					return false;
				}
			});
        
		}
		else {
			// Nine placeholders keep the grid shape while permissions are missing.
			for (int i = 0; i < 9; i++) {
				numWidget++;
				ImageButton btn = new ImageButton(this);
				btn.setMinimumWidth(mSide);
				btn.setMinimumHeight(mSide); 
				btn.setTag("");
				btn.setScaleType(ScaleType.FIT_CENTER);
				gridLayout.addView(btn);
				btn.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						createPermissionDialog();
						return false;
					}
				});
			}		
		}

		// Pinned apps come after the built-in tiles; entries with no activityInfo are skipped and
		// not counted.
		loadAppsJSon();
		for (ResolveInfo info : mApps) {
			if (info.activityInfo != null)
			{
				numWidget++;
				ImageButton imageHomeButton = new ImageButton(this);
				imageHomeButton.setMinimumWidth(mSide);
				imageHomeButton.setMinimumHeight(mSide); 
				// The tag holds the ResolveInfo itself rather than a string, which is what Click
				// and LongClick cast it back to.
				imageHomeButton.setTag(info);
				imageHomeButton.setScaleType(ScaleType.FIT_CENTER);		
				Drawable d = ScalingUtilities.scaleImage(this, info.activityInfo.loadIcon(getPackageManager()), mSideImage, mSideImage); 
				imageHomeButton.setImageDrawable(d);
				imageHomeButton.setOnLongClickListener(new LongClick());
				imageHomeButton.setOnClickListener(new Click());
				gridLayout.addView(imageHomeButton);
			}
		}

		// Icon screens: one tile per entry of the "view" preference (name -> drawable id or image URI)
		try {
			JSONObject views = new JSONObject(mPreferences.getString("view", "{}"));
			for (Iterator<String> names = views.keys(); names.hasNext();) {
				String name = names.next(), icon = views.getString(name);
				Bitmap bitmap = icon.contains(":") ? Utility.getImageFromUri(this, Uri.parse(icon), 128, 128) : null;
				Drawable dwView = bitmap != null ? new BitmapDrawable(getResources(), bitmap)
						: getResources().getDrawable(icon.contains(":") ? R.drawable.ic_camera : Integer.parseInt(icon));
				numWidget++;
				ImageButton viewButton = new ImageButton(this);
				viewButton.setMinimumWidth(mSide);
				viewButton.setMinimumHeight(mSide);
				viewButton.setTag(name);
				viewButton.setScaleType(ScaleType.FIT_CENTER);
				viewButton.setImageDrawable(ScalingUtilities.scaleImage(this, dwView, mSideImage, mSideImage));
				viewButton.setOnClickListener(new ClickIcon());
				viewButton.setOnLongClickListener(new LongClickIcon());
				gridLayout.addView(viewButton);
			}
		} catch (JSONException e) {
		}

	    // Fill the last grid row with empty buttons
	    double residuo = ((double)numWidget / (double) numColumns) % 1;			
		int diff = residuo > 0 ? (int)(numColumns - Math.round(residuo * numColumns)) : 0;
		
		for (int i = 0; i < diff; i++) {
			ImageButton imageButton = new ImageButton(this);
			imageButton.setMinimumWidth(mSide);
			imageButton.setMinimumHeight(mSide);
			imageButton.setTag("");
			imageButton.setScaleType(ScaleType.FIT_CENTER);
		
			gridLayout.addView(imageButton);  
		}
	
	
	    IntentFilter intentFilterSms;
	    if (getMenuFlag("sms").isChecked()) {
        	intentFilterSms = new IntentFilter(SMS_RECEIVED);
        	registerReceiver(smsMainReceiver, intentFilterSms);
	    }
			
	    
	    // The call-state listener exists only when the phone tile is on; it makes phoneButton
	    // blink while ringing.
	    if (getMenuFlag("phone").isChecked()) {
	    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    	callListener = new TeleListener();
	    	tm.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
	    }
	  
	    IntentFilter ringMode = new IntentFilter(RING_MODE);
	    // Keeps the silence menu icon in sync whenever the ringer mode changes.
	    registerReceiver(ringModeReceiver, ringMode);
	    
        String action = (getIntent() == null) ? null : getIntent().getAction();
        // A SEND or SENDTO launch intent only shows a toast with its data string.
        if (!TextUtils.isEmpty(action) && (Intent.ACTION_SENDTO.equals(action) || Intent.ACTION_SEND.equals(action))) {
            Toast.makeText(this, "Handle SEND and SENDTO intents: " + getIntent().getDataString(),
                    Toast.LENGTH_SHORT).show();
            return;
        }
	  }
	
	  @Override
	  protected void onStart() {
		  super.onStart();
		  // Runs on every start, so the permission dialog comes back each time the screen is shown
		  // without the permission.
		  if (!isPermission()) {
			  createPermissionDialog();
		  }
	  }

	  @Override
	  protected void onPause(){
	    super.onPause();
	    // Paired with the registration in onResume, so battery updates are only received while the
	    // activity is in the foreground.
	    unregisterReceiver(mBatInfoReceiver);
	  }
	    
	  @Override
	  protected void onStop() {
	   	super.onStop();
	  }
	
	  @Override
	  protected void onResume() {
		super.onResume();
		// On KitKat and later, a banner with a button to become the default SMS app is shown
		// whenever this app is not the default.
		if (Utility.hasKitKat())
			if (Utility.isDefaultSmsApp(this)) {
				mSetDefaultSmsLayout.setVisibility(View.GONE);
				
			} else {
				mSetDefaultSmsLayout.setVisibility(View.VISIBLE);
				Button mSetDefaultSmsButton = (Button) findViewById(R.id.set_default_sms_button);
				mSetDefaultSmsButton.setOnClickListener(new View.OnClickListener() {
	    		@Override
					public void onClick(View view) {
	    			Utility.setDefaultSmsApp(MainActivity.this);
					}
				});
			
			}
	    registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    // Refreshed on every resume because the next alarm may have changed while another app was
	    // in front.
	    readAlarm();
	  }
	  
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {

	    getMenuInflater().inflate(R.menu.activity_main_actions, menu);
	    mMenu = menu;
	    // The Wi-Fi, Bluetooth and alarm items start hidden; readAlarm can show the alarm item
	    // later, once mMenu is set here.
	    mMenu.findItem(R.id.action_wifi1).setVisible(false);
	    mMenu.findItem(R.id.action_wifi2).setVisible(false);
	    mMenu.findItem(R.id.action_wifi3).setVisible(false);
	    mMenu.findItem(R.id.action_wifi4).setVisible(false);
	    mMenu.findItem(R.id.action_bluetooth).setVisible(false);
	    mMenu.findItem(R.id.action_alarm).setVisible(false);
	    AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	    // Silent and vibrate both show the silence icon; only normal ringer mode hides it.
	    if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
	    	mMenu.findItem(R.id.action_silence).setVisible(true);
	    else 
	    	if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
	    		mMenu.findItem(R.id.action_silence).setVisible(true);
	    	else
	    		mMenu.findItem(R.id.action_silence).setVisible(false);
	    return super.onCreateOptionsMenu(menu);
	  }

	  @Override
	  public boolean onOptionsItemSelected(final MenuItem item) {
	        switch (item.getItemId()) {
	            // Same password flow as the settings button's long press: an empty stored password
	            // skips the check.
	            case R.id.action_config:
	            	 // Test Password
	        	 	   LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
					   final View textEntryView = inflater.inflate(R.layout.alert_dialog_password, null);
					   final AlertDialog passDialog = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT)
			            .setTitle(R.string.dialog_title_password)
			            .setView(textEntryView)
			            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() { 
			            public void onClick(DialogInterface dialog, int whichButton) {	
								final EditText passtext = (EditText) textEntryView.findViewById(R.id.password_edit);
								String passCompare = passtext.getText().toString();		   				            		
								if (!mPreferences.getString("password", "").isEmpty())
								   	if(!passCompare.equals(mPreferences.getString("password", ""))) {
										Utility.customToast(MainActivity.this, R.string.msg_error_password, Toast.LENGTH_SHORT);
								   	}
								    else {
								  		Intent it1 = new Intent();
								  		it1.setClass(MainActivity.this, SettingActivity.class);
								  		startActivityForResult(it1, CODSETTING);
					            	}
						  		else {
						  			Intent it1 = new Intent();
						  			it1.setClass(MainActivity.this, SettingActivity.class);
						  			startActivityForResult(it1, CODSETTING);	
						  		}
			            }
			        })
			            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton) {
			                }
			            })
			        	.create();
			        	passDialog.show();
			        	return true;
	        	case R.id.action_inf:
	        		CustomizeDialog myDialog = new CustomizeDialog(MainActivity.this);
			    	myDialog.show();
	        	return true;
	            default:
	                return super.onOptionsItemSelected(item);
	                 	    
	        }
	    }
	  
	   
	  /**
	   * Builds a dialog listener that finishes the activity.
	   */
	  private DialogInterface.OnClickListener makeOnFailedToInitHandler() {
		  return new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				  MainActivity.this.finish();
		         }
		     };
	  }
	  
	
	  /**
	   * Builds a dialog listener that does nothing when clicked.
	   */
	  private DialogInterface.OnClickListener makeOnClickInstallDialogListener() {
		  return new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
		      }
		  };
	  }
	  
	   /**
	    * 受け取ったメッセージを合成する
	    *
	    * @param message メッセージ
	    */
	  public void speak(String message) {
		  // Pitch is set again on every call, so a change to mVolume takes effect on the next
		  // utterance.
		  mTts.setPitch(mVolume);
		  HashMap<String,String> params = new HashMap<String,String>();
	      params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "true");
	      // QUEUE_FLUSH drops any speech still queued, so tapping tiles quickly speaks only the
	      // latest label.
	      mTts.speak(message, TextToSpeech.QUEUE_FLUSH, params);
	  }
	  
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
	        switch(requestCode) {
	            case CODSMS:
	            	smsButton.clearAnimation();
	            	NotificationManager notificationManager =(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	            	// cancelAll removes every notification this app posted, not only the one for
	            	// the message or call just read.
	            	notificationManager.cancelAll();
	            	break;	
	            case CODPHONE:
	            	phoneButton.clearAnimation();
	            	NotificationManager notificationManager1 =(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	            	notificationManager1.cancelAll();
	            	break;
	            case CODALARM:
	            	readAlarm();
	            	break;
	            case CODSETTING:
	            	// Settings are read only in onCreate, so the activity finishes and starts a
	            	// fresh copy of itself; CLEAR_TOP removes any copy left above it on the stack.
	            	finish();
	            	Intent it = new Intent();
	            	it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	it.setClass(MainActivity.this, MainActivity.class);
	            	startActivity(it);
	            	break;
	            }
	        }

	  @Override
	  protected void onDestroy() {
		  // Ask to restore the previous default SMS app
		  if (Utility.hasKitKat()) {
			  // On KitKat and later, leaving this screen asks the user to make defaultSmsApp the
			  // default again.
			  Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			  intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultSmsApp);
			  startActivity(intent);
		  }
		  mTelephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		  if (callListener != null)
			  mTelephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
		  unregisterReceiver(ringModeReceiver);
		  try {
			  unregisterReceiver(smsMainReceiver);
		  } catch (IllegalArgumentException e) {
			  // registered only when the SMS tile is on
		  }
		  if (speakRec != null)
			  speakRec.destroy();
		  super.onDestroy();
	  }
	   
		 
	BroadcastReceiver smsMainReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(SMS_RECEIVED)) {
            	// Starts the SMS tile blinking; onActivityResult for CODSMS clears it.
            	smsButton.startAnimation(animation);
            }
        }
    };
 
     
    BroadcastReceiver ringModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(RING_MODE)) {
            	AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            	// Menu items exist only after onCreateOptionsMenu has run, so nothing happens
            	// before that.
            	if (mMenu != null) {
            		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
            			mMenu.findItem(R.id.action_silence).setVisible(true);
            		else
            			mMenu.findItem(R.id.action_silence).setVisible(false);
            			
            	}
            }
        }
    };
	
	/**
	 * The constructor ignores its context argument, and the service-state cases only hold
	 * comments, so signal strength is the only state kept.
	 */
	private class MyPhoneStateListener extends PhoneStateListener {

	    public MyPhoneStateListener(Context context) {
	     }

	    @Override
	    public void onServiceStateChanged(ServiceState serviceState) {
	        super.onServiceStateChanged(serviceState);

	        switch (serviceState.getState()) {
	        case ServiceState.STATE_EMERGENCY_ONLY:
	           //the phone is registered and locked. Only emergency numbers are allowed. 
	           break;
	        case ServiceState.STATE_IN_SERVICE:
	           //normal operation condition, the phone is registered with an operator either in home network or in roaming.
	           break;

	        case ServiceState.STATE_OUT_OF_SERVICE:
	           //phone is not registered with any operator, the phone can be currently searching a new operator to register to, or not searching to register at all
	           break;

	        case ServiceState.STATE_POWER_OFF:
	           //radio of telephony is explicitly powered off
	           break;
	        }
	     }

	    @Override
	    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
	        super.onSignalStrengthsChanged(signalStrength);
	        
	        // Phone type decides which scale is used; for other types txSignal is set but
	        // signalLevel keeps its previous value.
	        if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
	        	txSignal = "GSM Strength " + getGsmLevel(signalStrength);
	        	signalLevel = getGsmLevel(signalStrength);
	        }
	        else if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
	        	txSignal = "CDMA Strength " + getCdmaLevel(signalStrength) + " dBm";
	        	signalLevel = getCdmaLevel(signalStrength);
	        }
	        else {
	            txSignal = "Unknown PhoneType: " + mTelephonyManager.getPhoneType();
	        }  
	     }
    }
  
	/**
	 * On API 23 and later the platform's 0 to 4 level is used; before that the GSM ASU value is
	 * mapped by hand.
	 */
	private int getGsmLevel(SignalStrength signalStrength) {
		int GsmLevel = -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // Check For API 23 or latter
	 		GsmLevel = signalStrength.getLevel();   
		else
			if (signalStrength.getGsmSignalStrength() <= 2 || signalStrength.getGsmSignalStrength() == 99) 
	        	GsmLevel = -1;
	        else  if (signalStrength.getGsmSignalStrength() >= 12) 
	         GsmLevel = 4;
	        else if (signalStrength.getGsmSignalStrength() >= 8) 
	         GsmLevel = 3;
	        else if (signalStrength.getGsmSignalStrength() >= 5) 
	         GsmLevel = 2;
	        else
	         GsmLevel = 1; 
		return GsmLevel;
	 }
	
	/**
	 * Maps dBm and Ec/Io separately to 1 to 4, with -1 below the lowest threshold, then returns
	 * the weaker of the two.
	 */
	private int getCdmaLevel(SignalStrength signalStrength) {
        int cdmaLevelDbm = -1;
        int cdmaDbm = signalStrength.getCdmaDbm();
        int cdmaEcio = signalStrength.getCdmaEcio();

        if (cdmaDbm >= -75) {
            cdmaLevelDbm = 4;
        } else if (cdmaDbm >= -85) {
            cdmaLevelDbm = 3;
        } else if (cdmaDbm >= -95) {
            cdmaLevelDbm = 2;
        } else if (cdmaDbm >= -100) {
            cdmaLevelDbm = 1;
        }

        int cdmaLevelEcio = -1;

        if (cdmaEcio >= -90) {
            cdmaLevelEcio = 4;
        } else if (cdmaEcio >= -110) {
            cdmaLevelEcio = 3;
        } else if (cdmaEcio >= -130) {
            cdmaLevelEcio = 2;
        } else if (cdmaEcio >= -150) {
            cdmaLevelEcio = 1;
        }

        // Worked example: -80 dBm gives 3 and Ec/Io -120 gives 2, so the result is 2; a dBm below
        // -100 gives -1 whatever the Ec/Io.
        return (cdmaLevelDbm < cdmaLevelEcio) ? cdmaLevelDbm : cdmaLevelEcio;
	 }
	
	/**
	 * Shows the alarm icon only when the system reports a non-empty next-alarm string; a null
	 * string counts as empty.
	 */
	private void readAlarm() {
		if (mMenu != null) {
			mMenu.findItem(R.id.action_alarm).setVisible(false);
			String menuAlarm = Settings.System.getString(getContentResolver(),Settings.System.NEXT_ALARM_FORMATTED);
			if (menuAlarm == null)
				menuAlarm="";
			if (!menuAlarm.isEmpty()) {
				mMenu.findItem(R.id.action_alarm).setVisible(true);
			}
		}
     }
	
	
	/**
	 * Returns null when nothing is stored under descrFlag; otherwise the stored JSON is turned
	 * back into a Flag with Gson.
	 */
	private Flag getMenuFlag(String descrFlag) {
		String strFlag = mPreferences.getString(descrFlag, "");
		if (strFlag.equals("")) {
			return null;
		}
		else {
			Flag oflag = gson.fromJson(strFlag, Flag.class);
			return oflag;
		}
	}
	
	/**
	 * Stores the Flag as JSON under its own descr, and commit writes it synchronously before
	 * returning.
	 */
	private void setMenuFlag(Flag oflag) {
		if (oflag == null) {
			mPreferences.edit().putString(oflag.descr, "").commit();
		}
		else {
			String strFlag = gson.toJson(oflag);
			mPreferences.edit().putString(oflag.descr, strFlag).commit();
		}
	}
	
	/**
	 * Type 1 gives time only, 2 gives a numeric date, 3 gives both, in the device locale; any
	 * other type returns an empty string.
	 */
	private String getTime(int type) {
		 String strDateTime = "";
		 GregorianCalendar calendar = new GregorianCalendar();
		 calendar.setTimeInMillis(System.currentTimeMillis());

		  switch (type) {
		 	case 1:
		   		// Tipo 1 Time Only
		 		strDateTime = DateUtils.formatDateTime(this,  calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
		 		break; 
		 	 case 2:
		   		// Tipo 2 Numeric Date Only
		 		strDateTime = DateUtils.formatDateTime(this,  calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
		 		break; 
		    case 3:
		   		// Tipo 3 Numeric Date & Time
		 		strDateTime = DateUtils.formatDateTime(this,  calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
		    	break;
			default:
				break;
		  }
		  
		  return strDateTime;
	}
	
	/**
	 * Calls doWork once a second until its thread is interrupted; an InterruptedException sets the
	 * interrupt flag again so the loop condition ends it, and other exceptions are swallowed so
	 * the loop keeps running.
	 */
	class CountDownRunner implements Runnable{
		@Override
		public void run() {
			while(!Thread.currentThread().isInterrupted())
				{
					try 
					{
						doWork();
						Thread.sleep(1000);
						} 
					catch (InterruptedException e) 
					{
						Thread.currentThread().interrupt();
				   	} 
					catch(Exception e) 
					{
						
				   	}
					}
				}
	}
	 
	/**
	 * The title is set through runOnUiThread because views may only be changed on the main thread;
	 * failures are ignored.
	 */
	public void doWork() {
		runOnUiThread(new Runnable() {
			  public void run() {
					try {
						 	actionBar.setTitle(getTime(3));
						} catch (Exception e) {}
					}
		});
	}	

		/**
		 * Used for pinned app tiles, whose tag is a ResolveInfo; speaks the app's label.
		 */
		class Click implements View.OnClickListener {
				@Override
				public void onClick(final View view) {
				   	final ResolveInfo info = (ResolveInfo) view.getTag();
			   		final String message = info.loadLabel(getPackageManager()).toString();	
				   	if(isSpeak)
				   		speak(message);				
				}
		}	

		/**
		 * Starts the pinned app's launcher activity by package and class name; launchComponent
		 * turns a failure into a toast.
		 */
		class LongClick implements View.OnLongClickListener {

			@Override
			public boolean onLongClick(View view) {
		    	final ResolveInfo info = (ResolveInfo) view.getTag();	    			    	
		    	launchComponent(info.activityInfo.packageName, info.activityInfo.name);
				return false;
			}		
		};

				/**
				 * For tiles whose tag is a String label, spoken as-is.
				 */
				class ClickIcon implements View.OnClickListener {
							@Override
							public void onClick(final View view) {
					   			final String tag = (String) view.getTag();
					    		if(isSpeak)
					    			speak(tag);				
							}
					}	

					/**
					 * Sends the tile's string tag to ListIconAppsActivity in the "view" extra.
					 */
					class LongClickIcon implements View.OnLongClickListener {

							@Override
							public boolean onLongClick(View view) {
								String oview = (String) view.getTag();
	
								Intent intent = new Intent();
	
								intent.putExtra("view", oview);	
								intent.setClass(MainActivity.this, ListIconAppsActivity.class); 
								startActivity(intent);
								return false;
							}
					}
					
					

	    		/**
	    		 * Called only when isStandard is true, so both choices are added; the button built
	    		 * here is a local that shadows the smsButton field.
	    		 */
	    		private final void smsChoice() {
	    			final Dialog dialog = new Dialog(MainActivity.this);
	    			final ImageButton smsButton = new ImageButton(MainActivity.this);
	    			final ImageButton smsDroidButton = new ImageButton(MainActivity.this);
	    			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			// Worked example: width 1080 gives a 360-pixel button, and 360*3/5 = 216
	    			// pixels for the cropped icon.
	    			int sideSmsPic = Math.round(sw/3);
	    			int PaddingSmall = Math.round(sideSmsPic*3/5);

	    			smsButton.setMinimumWidth(sideSmsPic);
	    			smsButton.setMinimumHeight(sideSmsPic/2);
	    			Bitmap bm = BitmapFactory.decodeResource(MainActivity.this.getResources(), isInvert ? R.drawable.sms_inv : R.drawable.sms);
	    			smsButton.setImageBitmap(ScalingUtilities.createScaledBitmap(bm, PaddingSmall, PaddingSmall, ScalingUtilities.ScalingLogic.CROP));
	    			// The decoded bitmap is recycled right after scaling, since only the scaled
	    			// copy set on the button is kept.
	    			bm.recycle();
	    		
	    			smsDroidButton.setMinimumWidth(sideSmsPic);
	    			smsDroidButton.setMinimumHeight(sideSmsPic/2);
	    			Bitmap bmd = BitmapFactory.decodeResource(MainActivity.this.getResources(), isInvert ? R.drawable.sms_droid_inv : R.drawable.sms_droid);
	    			smsDroidButton.setImageBitmap(ScalingUtilities.createScaledBitmap(bmd, PaddingSmall, PaddingSmall, ScalingUtilities.ScalingLogic.CROP));
	    			bmd.recycle();

	    			
	    			dialog.setContentView(R.layout.choice_layout);
	    			LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linearLayoutChoice); 
	    			if (isStandard) {
	    				linearLayout.addView(smsButton);
	    				linearLayout.addView(smsDroidButton);
	    			}
	    			else
	    				linearLayout.addView(smsButton);
	    			
	    			smsButton.setOnClickListener(
	    					new View.OnClickListener() {
	    						@Override
	    						public void onClick(View v) {
	    							Intent intent = new Intent();
	    				            intent.setClass(MainActivity.this, ListSmsActivity.class);
	    				            // Started for result with CODSMS so the SMS tile stops
	    				            // blinking and notifications are cleared on return.
	    				            MainActivity.this.startActivityForResult(intent, CODSMS);
	    						 	dialog.dismiss();
	    						}
	    					}
	    			);
	    			smsDroidButton.setOnClickListener(
	    					new View.OnClickListener() {
	    						@Override
	    						public void onClick(View v) {
	    							Intent intent = new Intent(Intent.ACTION_VIEW);
	    				            // An ACTION_VIEW on an "sms:" URI with no number opens the
	    				            // device's messaging app.
	    				            intent.setData(Uri.parse("sms:"));
	    				            MainActivity.this.startActivity(intent);
    				            	dialog.dismiss();
	    						}
	    					}
	    			);
	    			dialog.setCancelable(true);
	    			dialog.show();
	    		}
	 
	    		/**
	    		 * Offers the in-app call list or the system dialer, built the same way and with
	    		 * the same sizes as smsChoice.
	    		 */
	    		private final void phoneChoice() {
	    			final Dialog dialog = new Dialog(MainActivity.this);
	    			final ImageButton dialeerButton = new ImageButton(MainActivity.this);
	    			final ImageButton dialeerDroidButton = new ImageButton(MainActivity.this);
	    			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			int sidePhonePic = Math.round(sw/3);
	    			int PaddingPhoneSmall = Math.round(sidePhonePic*3/5);

	    			dialeerButton.setMinimumWidth(sidePhonePic);
	    			dialeerButton.setMinimumHeight(sidePhonePic/2);
	    			Bitmap bmd = BitmapFactory.decodeResource(MainActivity.this.getResources(), isInvert ? R.drawable.phone_inv : R.drawable.phone);
	    			dialeerButton.setImageBitmap(ScalingUtilities.createScaledBitmap(bmd, PaddingPhoneSmall, PaddingPhoneSmall, ScalingUtilities.ScalingLogic.CROP));
	    			bmd.recycle();
	    		
	    			dialeerDroidButton.setMinimumWidth(sidePhonePic);
	    			dialeerDroidButton.setMinimumHeight(sidePhonePic/2);
	    			Bitmap bm = BitmapFactory.decodeResource(MainActivity.this.getResources(), isInvert ? R.drawable.phone_droid_inv : R.drawable.phone_droid);
	    			dialeerDroidButton.setImageBitmap(ScalingUtilities.createScaledBitmap(bm, PaddingPhoneSmall, PaddingPhoneSmall, ScalingUtilities.ScalingLogic.CROP));
	    			bm.recycle();
	    			
	    			dialog.setContentView(R.layout.choice_layout);
	    			LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linearLayoutChoice); 
	    			if (isStandard) {
	    				linearLayout.addView(dialeerButton);
	    				linearLayout.addView(dialeerDroidButton);
	    			}
	    			else
	    				linearLayout.addView(dialeerButton);
	    			dialeerButton.setOnClickListener(
	    					new View.OnClickListener() {
	    						@Override
	    						public void onClick(View v) {
	    							Intent intent = new Intent();
	    				            intent.setClass(MainActivity.this, ListCallsActivity.class);
	    				            MainActivity.this.startActivityForResult(intent, CODPHONE);
	    						 	dialog.dismiss();
	    						}
	    					}
	    			);
	    			dialeerDroidButton.setOnClickListener(
	    					new View.OnClickListener() {
	    						@Override
	    						public void onClick(View v) {
	    						   // On KitKat and later the dialer lives in its own package,
	    						   // launched through launchComponent, which catches failures;
	    						   // older devices start the dialer activity in the contacts
	    						   // package directly.
	    						   if (Utility.hasKitKat())
	    							   launchComponent("com.android.dialer", "com.android.dialer.DialtactsActivity");
	    						   else {
		    							Intent intent = new Intent(Intent.ACTION_MAIN);
		    							intent.addCategory(Intent.CATEGORY_LAUNCHER);

		    						    intent.setComponent(new ComponentName("com.android.contacts","com.android.contacts.activities.DialtactsActivity"));
		    						    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    						    MainActivity.this.startActivity(intent);
	    						   }
	    						 	dialog.dismiss();
	    						}
	    					}
	    			);
	    			dialog.setCancelable(true);
	    			dialog.show();
	    		}
	    					
	    	    /**
	    	     * "homeapps" holds a JSON array of app labels, defaulting to an empty array. Each
	    	     * label is matched case-insensitively against every launcher activity, so a label
	    	     * shared by two apps adds both, and the order follows the array.
	    	     */
	    	    private void loadAppsJSon() {
	    			String homeAppsJSon = mPreferences.getString("homeapps", "[]");
	    			
	    			try {
	    				JSONArray jArray = new JSONArray(homeAppsJSon);
	    				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);		
	    				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    				PackageManager pm = getPackageManager();
	    				List<ResolveInfo>lstApp = pm.queryIntentActivities(mainIntent, 0); 		
	    				// Cleared only after the JSON parses; if it fails, the exception is
	    				// swallowed and mApps keeps its previous contents.
	    				mApps.clear();
	    				for (int i=0; i<jArray.length(); i++) {
	    					for (ResolveInfo app : lstApp) {						
	    						if (app.loadLabel(getPackageManager()).toString().equalsIgnoreCase(jArray.getString(i)))
	    							mApps.add(app);			
	    					} 
	    				}
	    	        
	    			} catch (JSONException e) {
	    			}
	    	    }
	    	    	
	    	    	
	    	    /**
	    	     * Any failure, such as a missing package, is caught and shown as the
	    	     * app_notstarted toast instead of crashing.
	    	     */
	    	    private void launchComponent(String packageName, String className) {
	    	    	try {
	    	    		Intent intent = new Intent(Intent.ACTION_MAIN);
	    		     	intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    		     	intent.setComponent(new ComponentName(packageName, className));
	    		     	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		     	startActivity(intent);
	    	    	} catch (Exception e) {
	    	    		Utility.customToast(this, R.string.app_notstarted, Toast.LENGTH_LONG);
	    	    	}
	    	    }
	    	    
	    	    

	    		/**
	    		 * Returns the index of the first front-facing camera, or -1 when none exists.
	    		 */
	    		private int findFrontFacingCamera() {
	    			int cameraId = -1;
	    			// Search for the front facing camera
	    			int numberOfCameras = Camera.getNumberOfCameras();
	    			for (int i = 0; i < numberOfCameras; i++) {
	    				Camera.CameraInfo info = new Camera.CameraInfo();
	    				Camera.getCameraInfo(i, info);
	    				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	    					cameraId = i;
	    					break;
	    				}
	    			}
	    			return cameraId;
	    		}
	    	    
	    		/**
	    		 * A fresh dialog is created each time; the field keeps the latest one so
	    		 * recognition callbacks can dismiss it.
	    		 */
	    		private void startSpeakProgress() {
	    			mSpeakProgress = new SpeakRecDialog(this, R.drawable.speak_signal);
	    			mSpeakProgress.setCancelable(true);
	    			mSpeakProgress.show();
	    		}
	    		
	    		/**
	    		 * Function to show battery percentage
	    		 */
	    		private void showBatteryPercentageDialog() {
	    			final Dialog dialog = new Dialog(MainActivity.this);
	    			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			dialog.setCancelable(true);
	    			dialog.setContentView(R.layout.layout_battery_dialog);
	    			final TextView percentage = (TextView) dialog.findViewById(R.id.txtPercent);
	    			final TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
	    			// TEXTSIZE 0, from an unknown text size, would pass an invalid style id here.
	    			percentage.setTextAppearance(this, TEXTSIZE);
	    			title.setTextAppearance(this, TEXTSIZE);
	    			title.setTextColor(getResources().getColor(R.color.color_white));
	    			percentage.setTextColor(getResources().getColor(R.color.color_white));
	    			ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressbar);		
	    			// Shows the last received level as-is, 0 if no battery broadcast has arrived
	    			// yet.
	    			progressBar.setProgress(level);
	    			percentage.setText(level + "%");
	    			title.setText(getResources().getString(R.string.utility_btbattery));	
	    			Button okbutton = (Button) dialog.findViewById(R.id.btncancel);
	    			// The OK button is hidden; the dialog is closed by touching outside it or
	    			// pressing back, since it is cancelable.
	    			okbutton.setVisibility(View.GONE);

	    			okbutton.setOnClickListener(new View.OnClickListener() {				
	    				@Override
	    				public void onClick(View v) {
	    					dialog.dismiss();
	    				}
	    			});

	    			// Lettura Synth
	    			if (isSpeak)
	    				speak(MainActivity.this.getResources().getString(R.string.utility_batterylevel) + " " + level + "%");

	    			dialog.setCancelable(true);
	    			dialog.show();
	    		}

	    		private void showTimeDialog() {
	    					final Dialog dialog = new Dialog(MainActivity.this);

	    					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    					dialog.setCancelable(true);
	    					dialog.setContentView(R.layout.layout_time_dialog);

	    					final TextView date = (TextView) dialog.findViewById(R.id.txtdate);
	    					final TextView clock = (TextView) dialog.findViewById(R.id.dgClock);

	    					date.setTextAppearance(this, TEXTSIZE);
	    					clock.setTextAppearance(this, TEXTSIZE);
	    					date.setTextColor(getResources().getColor(R.color.color_white));
	    					clock.setTextColor(getResources().getColor(R.color.color_white));

	    					// 24-hour time and a day-month-year date come from fixed patterns, not
	    					// from the device locale; only the time is spoken.
	    					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	    					String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
	    					clock.setText(currentDateandTime);
	    					String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
	    					date.setText(currentDate);

	    					Button okbutton = (Button) dialog.findViewById(R.id.btncancel);
	    					okbutton.setVisibility(View.GONE);

	    					okbutton.setOnClickListener(new View.OnClickListener() {				
	    						@Override
	    						public void onClick(View v) {
	    							dialog.dismiss();
	    						}
	    					});

	    					// Lettura Synth
	    					if (isSpeak)
	    						speak(currentDateandTime);
							
							dialog.setCancelable(true);
							dialog.show();
						}

					private void showSignalDialog() {
						final Dialog dialog = new Dialog(MainActivity.this);

						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCancelable(true);
						dialog.setContentView(R.layout.layout_signal_dialog);

						final TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
						title.setTextAppearance(this, TEXTSIZE);
						title.setTextColor(getResources().getColor(R.color.color_white));					
						title.setText(getResources().getString(R.string.utility_signlevel));
						
						Button okbutton = (Button) dialog.findViewById(R.id.btncancel);
						ImageView ivsignal1 = (ImageView) dialog.findViewById(R.id.level1);
						ImageView ivsignal2 = (ImageView) dialog.findViewById(R.id.level2);
						ImageView ivsignal3 = (ImageView) dialog.findViewById(R.id.level3);
						ImageView ivsignal4 = (ImageView) dialog.findViewById(R.id.level4);
						// The default branch comes first but still only catches values other than
						// 1 to 4, hiding all four bars.
						switch (signalLevel) {
		   					default:
		   						ivsignal1.setVisibility(View.INVISIBLE);
		   						ivsignal2.setVisibility(View.INVISIBLE);
		   						ivsignal3.setVisibility(View.INVISIBLE);
		   						ivsignal4.setVisibility(View.INVISIBLE);
		   						break;
		   					case 1:
		   						ivsignal1.setVisibility(View.VISIBLE);
		   						ivsignal2.setVisibility(View.INVISIBLE);
		   						ivsignal3.setVisibility(View.INVISIBLE);
		   						ivsignal4.setVisibility(View.INVISIBLE);
		   						break;
		   					case 2:
		   						ivsignal1.setVisibility(View.VISIBLE);
		   						ivsignal2.setVisibility(View.VISIBLE);
		   						ivsignal3.setVisibility(View.INVISIBLE);
		   						ivsignal4.setVisibility(View.INVISIBLE);
		   						break;
		   					case 3:
		   						ivsignal1.setVisibility(View.VISIBLE);
		   						ivsignal2.setVisibility(View.VISIBLE);
		   						ivsignal3.setVisibility(View.VISIBLE);
		   						ivsignal4.setVisibility(View.INVISIBLE);
		   						break;
		   					case 4:
		   						ivsignal1.setVisibility(View.VISIBLE);
		   						ivsignal2.setVisibility(View.VISIBLE);
		   						ivsignal3.setVisibility(View.VISIBLE);
		   						ivsignal4.setVisibility(View.VISIBLE);
		   						break;
						}	
						
						okbutton.setVisibility(View.GONE);

						okbutton.setOnClickListener(new View.OnClickListener() {				
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						// Lettura Synth
						if (isSpeak)
							speak(getResources().getString(R.string.utility_signlevel));
				
						dialog.setCancelable(true);
						dialog.show();
					}
	    	    	
	    			private void initSpeechRecognition() {
	    				speakRec =  SpeechRecognizer.createSpeechRecognizer(this);

	    			        listener = new MyRecognitionListener();
	    			        speakRec.setRecognitionListener(listener);    			    
	    			        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    			        // The language preference is read from "rec" once, so a change needs
	    			        // the restart that follows settings.
	    			        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,mPreferences.getString("rec", "Default"));
	    			        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    			        // Asking for one result means onResults reads only index 0.
	    			        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
	    				}
	    
	    				   class MyRecognitionListener implements RecognitionListener {
		    					
		    					
		   		    		@Override
		   		    		public void onBeginningOfSpeech() {
		   		    		}

		   		    		@Override
		   		    		public void onBufferReceived(byte[] buffer) {
		   		    		}

		   		    		@Override
		   		    		public void onEndOfSpeech() {
		   		    			// Clears the toggle so the next long press on the voice-call tile
		   		    			// starts a new session.
		   		    			isChecked = false;
		   		    		}

		   		    		@Override
		   		    		public void onError(int errorCode) {
		   		    			// The error text is both shown and spoken, and the progress dialog
		   		    			// is closed.
		   		    			String errorMessage = getErrorText(errorCode);
	  		    				Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
	  		    				speak(errorMessage);
	  		    				if (mSpeakProgress != null)
	  		    					mSpeakProgress.dismiss();
	  		    				isChecked = false;
	  		    			}

	   		    			@Override
	   		    			public void onEvent(int eventType, Bundle params) {
	   		    			}

	   		    			@Override
	   		    			public void onPartialResults(Bundle partialResults) {
	   		    			}

	   		    			@Override
	   		    			public void onReadyForSpeech(Bundle params) {
	   		    			}

	   		    			@Override
	   		    			public void onResults(Bundle results) {
	   		    				String text = null;
	   		    				long callNumber = -1;
	   		    				List<String> result_arr = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		      					text = result_arr.get(0);
		      					// Check for callNumber 
		      					try {
		      						// Spaces are removed first, so "3 4 5" parses as 345; text
		      						// that parses as a number skips the contact lookup.
		      						callNumber = Long.parseLong(text.replace(" ", ""));		      						
		      						telNumber = text.replace(" ", "");
		      						call();
		      					}
		      					
		      					catch (NumberFormatException e) {
		      						// Anything that is not a number is treated as a contact name;
		      						// getContact places the call when it finds a match.
		      						if (!getContact(text)) { // if is unknown contact
		      							Utility.customToast(MainActivity.this, R.string.msg_dialog_unknowcontact, Toast.LENGTH_LONG);
   								
		      							if (isSpeak)
		      								speak(MainActivity.this.getResources().getString(R.string.msg_dialog_unknowcontact));
		      						}
		      					}
	   		    				if (mSpeakProgress != null)
	   		    					mSpeakProgress.dismiss();
	   		    			}

	   		    			@Override
	   		    			public void onRmsChanged(float rmsdB) {
	   		    			}
	   		    		}

	    		   /**
	    		    * Apostrophes are stripped from the name, which then matches any display name
	    		    * containing it through a bound LIKE argument; the first row's number is dialed
	    		    * at once.
	    		    */
	    		   private boolean getContact(String NumberRif) {
	    			   boolean success = false;
	    			   Cursor phones;
	    			   
	    			   NumberRif = NumberRif.replace("'", "");
	    			   phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	    					      ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?", new String[] { "%" + NumberRif + "%" }, null);
	    			   phones.moveToFirst();
	    			   if(phones.getCount()>0) {
	    				   telNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	    				   call();
	    				   success = true;
	    			   }
	    			   phones.close();
	    			   return success;
	    		   }
	    		   
	    		   /**
	    		    * ACTION_CALL dials without a confirmation screen; any exception, such as a
	    		    * missing call permission, becomes a toast.
	    		    */
	    		   @SuppressLint("MissingPermission")
	   				private void call() {
	   					try{
	   						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+telNumber));
	     					startActivity(intent);
	   					} catch(Exception e) {
	   						Utility.customToast(this, R.string.phone_callfailed, Toast.LENGTH_LONG);
	   					}

	   				}
	    		   
	    		   
	    		   /**
	    		    * Only the first call checks connectivity; after a connected result the cached
	    		    * cm makes later calls return true without checking again.
	    		    */
	    		   private boolean startConnection() {
	    			   if (cm == null) {
	    				   cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    				   NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    				   if (!(netInfo != null && netInfo.isConnectedOrConnecting())) {
	    					   cm = null;
	    					   Utility.customToast(this, R.string.msg_unconnected, Toast.LENGTH_LONG);
	    					   return false;
	    				   }
	    				   else
	    					   return true;
	    			   } return true;
	    		   }

	    		   /**
	    		    * Registered in onCreate only when the phone tile is enabled; ringing starts
	    		    * the phone tile blinking and going off-hook stops it.
	    		    */
	    		   class TeleListener extends PhoneStateListener {
	    			  @Override
	    			  public void onCallStateChanged(int state, String incomingNumber) {
	    			    super.onCallStateChanged(state, incomingNumber);

	    			    switch (state) {
	    			      case TelephonyManager.CALL_STATE_IDLE:
	    			        break;

	    			      case TelephonyManager.CALL_STATE_OFFHOOK:
	    			    	  try {
	    			    		  MainActivity.this.phoneButton.clearAnimation();
	    			    	  } catch (Error e) {
	    			    		  e.printStackTrace();
	    			    	  }
	    			    	  break;

	    			      case TelephonyManager.CALL_STATE_RINGING:
	    			    	  try {
	    			    		  MainActivity.this.phoneButton.startAnimation(animation);
	    			    	  } catch (Error e) {
	    			    		  e.printStackTrace();
	    			    	  }
		    			        break;

	    			      default:
	    			        break;
	    			    }
	    			  }
	    			}
	    		   
	    		   /**
	    		    * Maps each SpeechRecognizer error code to a localized string, with a generic
	    		    * message for unknown codes.
	    		    */
	    		   public String getErrorText(int errorCode) {
	    			   String message;
	    			   switch (errorCode) {
	    			   case SpeechRecognizer.ERROR_AUDIO:
						   message = getResources().getString(R.string.speech_error_audio); 
						   break;
	    			   case SpeechRecognizer.ERROR_CLIENT:
						   message = getResources().getString(R.string.speech_error_client);
						   break;
	    			   case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
						   message = getResources().getString(R.string.speech_error_insufficient_permission);
						   break;
	    			   case SpeechRecognizer.ERROR_NETWORK:
						   message = getResources().getString(R.string.speech_error_network);
						   break;
	    			   case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
						   message = getResources().getString(R.string.speech_error_network_timeout);
						   break;
	    			   case SpeechRecognizer.ERROR_NO_MATCH:
						   message = getResources().getString(R.string.speech_error_no_match);
						   break;
	    			   case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
						   message = getResources().getString(R.string.speech_error_recognizer_busy);
						   break;
	    			   case SpeechRecognizer.ERROR_SERVER:
						   message = getResources().getString(R.string.speech_error_server);
						   break;
	    			   case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
						   message = getResources().getString(R.string.speech_error_speech_timeout);
						   break;
						   default: message = getResources().getString(R.string.speech_error_default); 
				   			   	    break;
	    			   }
	    			   return message;
	    		   }
	    	
	    		   /**
         * Setting up the permissions
         */
        private final void createPermissionDialog(){
                // Not cancelable, so the user must pick a button, and both buttons finish the
                // activity; "Set" first opens this app's system settings page so permissions can
                // be granted.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setIconAttribute(android.R.attr.smallIcon);
                builder.setMessage(R.string.security_exception_text);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                	@Override
                    public void onClick(DialogInterface dialog, int which) {
				                         dialog.dismiss();
				                         settingGrant();
				                         MainActivity.this.finish();  // Closing the app
				                	 }
				                 });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                		dialog.dismiss();
                		MainActivity.this.finish();  // Closing the app
                		 }
                	});
                builder.setCancelable(false);
                builder.show();
        }
        
       
        
        /**
         * The calls for the other permissions do not affect the result; the return value comes
         * from READ_PHONE_STATE alone, and below API 23 it is always true.
         */
        Boolean isPermission(){   // checks the permissions
        		
        		boolean permission = false;
        		String a = Manifest.permission.READ_CALENDAR;
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){//api 23>=
        				checkSelfPermission(a);
        				String b = Manifest.permission.READ_CONTACTS;
        				checkSelfPermission(b);
        				String c = Manifest.permission.CAMERA;
        				checkSelfPermission(c);
        				String d = Manifest.permission.RECORD_AUDIO;
        				checkSelfPermission(d);
        				String e = Manifest.permission.READ_SMS;
        				checkSelfPermission(e);
        				String f = Manifest.permission.SEND_SMS;
        				checkSelfPermission(f);
        				String g = Manifest.permission.CALL_PHONE;
        				checkSelfPermission(g);
        				String h = Manifest.permission.READ_PHONE_STATE;
        				int i =	checkSelfPermission(h);
        				if (i !=PackageManager.PERMISSION_GRANTED){
        					permission = false;
        				}else
        					permission = true;  // all permissions verified                                            			
        		}else
        		{
        			permission = true; //permission accettate
        		}                    		
        		return permission;
        	}
        
        
        /**
         * Opens the system details page for this app's package, where permissions can be changed.
         */
        public void settingGrant(){
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + "it.jalneria.launcherDemo"));
                startActivity(intent);
        }
        

		/**
		 * Left empty so Back does nothing and this home screen stays in front.
		 */
		@Override
		public void onBackPressed() {
			
		}
	    
	}
