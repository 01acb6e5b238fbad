/*
 * Builds a settings screen whose widgets read and write a private SharedPreferences file named
 * "Launcher". Checkboxes, radio groups and the theme and column dialogs commit their keys as soon
 * as the user acts. The password and the emergency fields are written only by their own save
 * buttons. onCreate wires every view and listener in one pass, then calls loadSOS to fill the
 * emergency fields from the JSON string that saveSos writes under "sosdata". Other buttons start
 * the lists for home widgets, home apps and screen icons, and leaving the screen returns result
 * code 99; matchLanguage pairs speech recognition tags with system locale names.
 */
package it.jalneria.launcherDemo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import it.jalneria.utility.CustomizeDialog;
import it.jalneria.utility.Utility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * This class implement the preferences for the launcher
 * 
 *         The application displays the different configurable items by users.
 * 
 */
public class SettingActivity extends Activity {

    /** Button for opening the list of home widgets */
    private Button btnlisticonhome;

    /** Button for opening the list of home apps */
    private Button btnlisthomeapps;

    /** Button for opening the list of screen icons */
    private Button btnlisticonscreen;

    /** Button for settings theme colors */
    private Button btnColors;

    /** Button for settings columns */
    private Button btnColums;

    /** Button for save data preferences */
    private Button btnSave;

    /** Button for save data SOS */
    private Button btnSaveSos;
    /**
     * Radio groups for the general and the SMS text size; each button's tag is parsed as an
     * integer, and only the values 1 to 3 are stored.
     */
    private RadioGroup mRadioGroupTextSize;
    private RadioGroup mRadioGroupSMSTextSize;

    /** Cursor for manage cursor */
    private Cursor cursor;
    /**
     * Choices held while a dialog is open: each is reset from the stored value when its dialog
     * opens and is written only when OK is pressed.
     */
    private int selColumns = 3;
    private int selTheme = 1;

    /**
     * Container of the toolbar item checkboxes; its direct children are enabled or disabled
     * together with the toolbar checkbox.
     */
    private LinearLayout linearCkTools;
    private CheckBox ckVocalKeyBoard;
    private CheckBox ckForegraundColor;
    private CheckBox ckVocalSupport;
    private CheckBox ckMenuBar;
    private CheckBox ckAllowStandard;
    private CheckBox ckReadSms;
    private CheckBox ckAlarm;
    private CheckBox ckBattery;
    private CheckBox ckTime;
    private CheckBox ckCalendar;
    private CheckBox ckSignal;
    private List<String> isoCod = new ArrayList<String>();

    /** List for language */
    private List<String> dispalyName = new ArrayList<String>();

    /**
     * List of the recognition languages that match a system locale
     * 
     */
    private List<String> recLinguager = new ArrayList<String>();

    /** Adapter */
    private ArrayAdapter<String> adapterLis;

    /** Text appearance style */
    private int TEXTSIZE;

    private TextView tv;

    /** View width */
    private int sw;

    /** View height */
    private int sh;

    /**
     * Text color applied to labels and buttons as onCreate sets them up; it starts as black, and
     * the theme dialog can reassign it.
     */
    private int textColor;

    private int textSize;

    private int themeColor;

    /**
     * Private preferences file "Launcher" used by every setting here; every write uses commit,
     * which finishes the write before the listener returns.
     */
    private SharedPreferences mPreferences;

    private Handler mHandler;
    
    /** custom dialog for information */
    private CustomizeDialog customizeDialog;
    /**
     * Emergency number and message fields; loadSOS fills them at the end of onCreate, and saveSos
     * serializes all four together.
     */
    private EditText sosNumber1;
    private EditText sosNumber2;
    private EditText sosNumber3;
    private EditText txtSostext;
    /**
     * Password field; it is filled from the stored password when one exists, and it is stored only
     * by the save button.
     */
    private EditText passWord;

    /**
     * 
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	/****** Full screen ******/
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	// Keeps the soft keyboard hidden when the screen opens, even though the layout contains text
	// fields.
	getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	// The theme is set before the content view is inflated, so it applies to the layout.
	setTheme(R.style.NeutralTheme);

	mPreferences = getSharedPreferences("Launcher",
		Context.MODE_PRIVATE);
	textColor = getResources().getColor(R.color.color_black);
	themeColor = mPreferences.getInt("theme", 0);
	textSize = mPreferences.getInt("texsize", 2);

	// Every label, field, button and checkbox below uses this one style, so changing it restyles
	// the whole screen.
	TEXTSIZE = R.style.styleText20;

	// The action bar feature has to be requested before setContentView; after that, getActionBar
	// supplies the bar that receives the title.
	getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	ActionBar actionbar = getActionBar();

	actionbar.setTitle(R.string.title_setting);
	actionbar.setDisplayShowHomeEnabled(false);
	setContentView(R.layout.setting_layout);

	/***** text size *******/
	TextView txtsize = (TextView) findViewById(R.id.txtSize);
	txtsize.setTextAppearance(this, TEXTSIZE);
	txtsize.setTextColor(textColor);

	/***** sms text size **********/
	TextView txtSMSsize = (TextView) findViewById(R.id.smstxtSize);
	txtSMSsize.setTextAppearance(this, TEXTSIZE);
	txtSMSsize.setTextColor(textColor);

	TextView lblPassword = (TextView) findViewById(R.id.lblpassword);
	lblPassword.setTextAppearance(this, TEXTSIZE);
	lblPassword.setTextColor(textColor);

	TextView lblSosNumber = (TextView) findViewById(R.id.lblsosnumber);
	lblSosNumber.setTextAppearance(this, TEXTSIZE);
	lblSosNumber.setTextColor(textColor);

	TextView lblSosText = (TextView) findViewById(R.id.lblsostext);
	lblSosText.setTextAppearance(this, TEXTSIZE);
	lblSosText.setTextColor(textColor);

	sosNumber1 = (EditText) findViewById(R.id.txtNumber1);
	sosNumber1.setTextAppearance(this, TEXTSIZE);
	sosNumber1.setTextColor(textColor);

	sosNumber2 = (EditText) findViewById(R.id.txtNumber2);
	sosNumber2.setTextAppearance(this, TEXTSIZE);
	sosNumber2.setTextColor(textColor);

	sosNumber3 = (EditText) findViewById(R.id.txtNumber3);
	sosNumber3.setTextAppearance(this, TEXTSIZE);
	sosNumber3.setTextColor(textColor);

	txtSostext = (EditText) findViewById(R.id.txtSostext);
	txtSostext.setTextAppearance(this, TEXTSIZE);
	txtSostext.setTextColor(textColor);

	passWord = (EditText) findViewById(R.id.txtPassword);
	passWord.setTextAppearance(this, TEXTSIZE);
	passWord.setTextColor(textColor);

	// The stored password is shown again only when it is non-empty; otherwise the field keeps its
	// layout default.
	if (!mPreferences.getString("password", "").isEmpty()) {
	    passWord.setText(mPreferences.getString("password", ""));
	}

	// The screen size in pixels is read once here and kept in sw and sh.
	DisplayMetrics metrics = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	sw = metrics.widthPixels;
	sh = metrics.heightPixels;

	/* Information button */
	Button btnInformation = (Button) findViewById(R.id.informationButton);

	btnColors = (Button) findViewById(R.id.btnthemecolors);
	btnColors.setTextAppearance(this, TEXTSIZE);
	btnColums = (Button) findViewById(R.id.btncolums);
	btnColums.setTextAppearance(this, TEXTSIZE);
	btnlisticonhome = (Button) findViewById(R.id.btnlisticonhome);
	btnlisticonhome.setTextAppearance(this, TEXTSIZE);

	btnColors.setTextColor(textColor);
	btnColums.setTextColor(textColor);
	btnlisticonhome.setTextColor(textColor);

	btnlisthomeapps = (Button) findViewById(R.id.btnlistappshome);
	btnlisthomeapps.setTextAppearance(this, TEXTSIZE);
	btnlisthomeapps.setTextColor(textColor);

	btnlisticonscreen = (Button) findViewById(R.id.btnlisticonscreen);
	btnlisticonscreen.setTextAppearance(this, TEXTSIZE);
	btnlisticonscreen.setTextColor(textColor);

	btnSave = (Button) findViewById(R.id.btnSave);
	btnSave.setTextAppearance(this, TEXTSIZE);
	btnSave.setTextColor(textColor);

	btnSaveSos = (Button) findViewById(R.id.btnSaveNumber);
	btnSaveSos.setTextAppearance(this, TEXTSIZE);
	btnSaveSos.setTextColor(textColor);

	mRadioGroupTextSize = (RadioGroup) findViewById(R.id.radioGroupTextSize);
	mRadioGroupSMSTextSize = (RadioGroup) findViewById(R.id.smsradioGroupTextSize);

	ckAlarm = (CheckBox) findViewById(R.id.chkalarm);
	ckCalendar = (CheckBox) findViewById(R.id.chkcalendar);
	ckBattery = (CheckBox) findViewById(R.id.chkbattery);
	ckSignal = (CheckBox) findViewById(R.id.chksignal);
	ckTime = (CheckBox) findViewById(R.id.chktime);

	linearCkTools = (LinearLayout) findViewById(R.id.linearChkToolbar);

	ckVocalKeyBoard = (CheckBox) findViewById(R.id.vocalkeyboard);
	ckVocalKeyBoard
		.setChecked(mPreferences.getBoolean("vocalkeybord", false));
	ckVocalKeyBoard.setTextAppearance(this, TEXTSIZE);
	// Each checkbox listener writes the current checked state straight to its key, so the stored
	// flag mirrors the box after every click.
	ckVocalKeyBoard.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		if (ckVocalKeyBoard.isChecked()) {
		    mPreferences.edit().putBoolean("vocalkeybord", true)
			    .commit();
		} else {
		    mPreferences.edit().putBoolean("vocalkeybord", false)
			    .commit();
		}
	    }

	});

	btnColors.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Starting from the stored theme means that pressing OK without touching the list saves
		// the same theme, while Cancel leaves the stored value as it was.
		selTheme = mPreferences.getInt("theme", 0);
		new AlertDialog.Builder(SettingActivity.this,
			AlertDialog.THEME_HOLO_LIGHT)
			.setTitle(R.string.config_themecolors)
			.setSingleChoiceItems(R.array.config_colors_items,
				mPreferences.getInt("theme", 0),
				new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,
					    int item) {
					// The item index is the theme number. Items 1, 3 to 7 and 9 switch textColor
					// to white, item 8 switches it to black, and items 0 and 2 leave it unchanged.
					switch (item) {
					case 0:
					    selTheme = 0;
					    break;
					case 1:
					    selTheme = 1;
					    textColor = getResources()
						    .getColor(R.color.color_white);
					    break;
					case 2:
					    selTheme = 2;
					    break;
					case 3:
					    selTheme = 3;
					    textColor = getResources()
						    .getColor(R.color.color_white);
					    break;
					case 4:
					    selTheme = 4;
					    textColor = getResources()
						    .getColor(R.color.color_white);
					    break;
					case 5:
					    selTheme = 5;
					    textColor = getResources()
						    .getColor(R.color.color_white);
					    break;
					case 6:
					    selTheme = 6;
					    textColor = getResources()
						    .getColor(R.color.color_white);
					    break;
					case 7:
					    selTheme = 7;
					    textColor = getResources()
						    .getColor(R.color.color_white);
					    break;
					case 8:
					    selTheme = 8;
					    textColor = getResources()
						    .getColor(R.color.color_black);
					    break;
					case 9:
					    selTheme = 9;
					    textColor = getResources()
						    .getColor(R.color.color_white);
					    break;
					}

				    }

				})
			.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(DialogInterface dialog,
					    int which) {

					// Only OK persists the choice: picking item 4 and then pressing OK stores
					// theme 4.
					mPreferences.edit()
						.putInt("theme", selTheme)
						.commit();
				    }

				})
			.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(DialogInterface dialog,
					    int which) {

				    }

				}).create().show();
	    }
	});

	btnColums.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		selColumns = mPreferences.getInt("colmenu", 3);
		// The list is zero based but column counts start at 1, so the stored value is shifted by
		// one. A stored 3 preselects item 2, and picking item 0 yields one column.
		new AlertDialog.Builder(SettingActivity.this,
			AlertDialog.THEME_HOLO_LIGHT)
			.setTitle(R.string.config_homecolums)
			.setSingleChoiceItems(R.array.config_colums_items,
				mPreferences.getInt("colmenu", 3) - 1,
				new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,
					    int item) {
					switch (item) {
					case 0:
					    selColumns = 1;
					    break;
					case 1:
					    selColumns = 2;
					    break;
					case 2:
					    selColumns = 3;
					    break;
					case 3:
					    selColumns = 4;
					    break;
					}

				    }

				})
			.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(DialogInterface dialog,
					    int which) {

					// selColumns starts from the stored value, so pressing OK without picking an
					// item keeps the preselected value.
					mPreferences.edit()
						.putInt("colmenu", selColumns)
						.commit();
				    }
				})
			.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(DialogInterface dialog,
					    int which) {

				    }

				}).create().show();

	    }
	});

	btnlisticonhome.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Starts the home widget list; none of the three list buttons waits for a result from the
		// activity it starts.
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this,
			ListHomeWidgetsActivity.class);
		SettingActivity.this.startActivity(intent);

	    }
	});

	btnlisthomeapps.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("viewapps", "homeapps");
		intent.setClass(SettingActivity.this,
			ListChoiseAppsActivity.class);
		SettingActivity.this.startActivity(intent);

	    }
	});

	btnlisticonscreen.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this,
			ListIconScreenActivity.class);
		SettingActivity.this.startActivity(intent);
	    }
	});

	btnSave.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// The password is saved exactly as typed, and an empty field stores an empty string; a
		// toast then confirms the save.
		mPreferences
			.edit()
			.putString("password", passWord.getText().toString())
			.commit();
		Utility.customToast(SettingActivity.this,
			R.string.config_savedpassword, Toast.LENGTH_LONG);
	    }
	});

	btnSaveSos.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		saveSos();
	    }
	});

	/* set last value to text size */
	switch (mPreferences.getInt("texsize", 1)) {
	case 1:
	    mRadioGroupTextSize.check(R.id.radiotextsmal);
	    break;
	case 2:
	    mRadioGroupTextSize.check(R.id.radiotextmedium);
	    break;
	case 3:
	    mRadioGroupTextSize.check(R.id.radiotextlarge);
	    break;
	}

	mRadioGroupTextSize
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

		    public void onCheckedChanged(RadioGroup group, int checkedId) {

			// The checked button's tag must be a numeric String. Its value 1, 2 or 3 is stored
			// directly, and any other number is ignored.
			RadioButton radioButton = (RadioButton) findViewById(checkedId);
			switch (Integer.parseInt((String) radioButton.getTag())) {
			case 1:
			    mPreferences.edit().putInt("texsize", 1).commit();
			    break;
			case 2:
			    mPreferences.edit().putInt("texsize", 2).commit();
			    break;
			case 3:
			    mPreferences.edit().putInt("texsize", 3).commit();
			    break;
			}
		    }
		});

	/* sms text size */

	/* set last value to text size */
	switch (mPreferences.getInt("texsmssize", 1)) {
	case 1:
	    mRadioGroupSMSTextSize.check(R.id.smsradiotextsmal);
	    break;
	case 2:
	    mRadioGroupSMSTextSize.check(R.id.smsradiotextmedium);
	    break;
	case 3:
	    mRadioGroupSMSTextSize.check(R.id.smsradiotextlarge);
	    break;
	}

	mRadioGroupSMSTextSize
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

		    public void onCheckedChanged(RadioGroup group, int checkedId) {

			RadioButton radioButton = (RadioButton) findViewById(checkedId);
			switch (Integer.parseInt((String) radioButton.getTag())) {
			case 1:
			    mPreferences.edit().putInt("texsmssize", 1)
				    .commit();
			    break;
			case 2:
			    mPreferences.edit().putInt("texsmssize", 2)
				    .commit();

			    break;
			case 3:
			    mPreferences.edit().putInt("texsmssize", 3)
				    .commit();
			    break;
			}
		    }
		});

	Button btnLibero = (Button) findViewById(R.id.fullButton);
	btnLibero.setTextColor(textColor);
	// Opens a store page through ACTION_VIEW, so the system chooses which installed app handles
	// the link.
	btnLibero.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Uri uri = Uri
			.parse("https://play.google.com/store/apps/details?id=it.jalneria.commandblind");
		SettingActivity.this.startActivity(new Intent(
			Intent.ACTION_VIEW, uri));
	    }
	});

	mHandler = new Handler();
	customizeDialog = new CustomizeDialog(this);

	ckForegraundColor = (CheckBox) findViewById(R.id.invforeground);
	// Stored flags default to false for the voice keyboard, inverted foreground and allow
	// standard. They default to true for voice support, toolbar, read SMS and the five toolbar
	// items.
	ckForegraundColor.setChecked(mPreferences.getBoolean("invertforeground",
		false));
	ckForegraundColor.setTextAppearance(this, TEXTSIZE);
	ckForegraundColor.setTextColor(textColor);
	ckForegraundColor.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		if (ckForegraundColor.isChecked()) {
		    mPreferences.edit()
			    .putBoolean("invertforeground", true).commit();
		} else {
		    mPreferences.edit()
			    .putBoolean("invertforeground", false).commit();
		}
	    }

	});

	ckVocalSupport = (CheckBox) findViewById(R.id.vocalsupport);
	ckVocalSupport.setChecked(mPreferences.getBoolean("vocalsupport", true));
	ckVocalSupport.setTextAppearance(this, TEXTSIZE);
	ckVocalSupport.setTextColor(textColor);
	ckVocalSupport.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (ckVocalSupport.isChecked()) {
		    mPreferences.edit().putBoolean("vocalsupport", true)
			    .commit();
		} else {
		    mPreferences.edit().putBoolean("vocalsupport", false)
			    .commit();
		}
	    }

	});

	ckMenuBar = (CheckBox) findViewById(R.id.toolbar);
	ckMenuBar.setChecked(mPreferences.getBoolean("toolbar", true));
	// Applies the stored toolbar state to the item checkboxes at startup, so they are disabled
	// when the toolbar is off; the click listener repeats this on every toggle.
	enableDisableView(linearCkTools, mPreferences.getBoolean("toolbar", true));
	ckMenuBar.setTextAppearance(this, TEXTSIZE);
	ckMenuBar.setTextColor(textColor);
	ckMenuBar.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// The child views are toggled in the same branch that stores the flag, so the enabled
		// state on screen and the preference stay in step.
		if (ckMenuBar.isChecked()) {
		    enableDisableView(linearCkTools, true);
		    mPreferences.edit().putBoolean("toolbar", true).commit();
		} else {
		    enableDisableView(linearCkTools, false);
		    mPreferences.edit().putBoolean("toolbar", false).commit();
		}
	    }

	});

	/** Allow standard apps */
	ckAllowStandard = (CheckBox) findViewById(R.id.allowstandard);
	ckAllowStandard.setChecked(mPreferences.getBoolean("allowstandard",
		false));
	ckAllowStandard.setTextAppearance(this, TEXTSIZE);
	ckAllowStandard.setTextColor(textColor);
	ckAllowStandard.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (ckAllowStandard.isChecked()) {
		    mPreferences.edit().putBoolean("allowstandard", true)
			    .commit();
		} else {
		    mPreferences.edit().putBoolean("allowstandard", false)
			    .commit();
		}
	    }

	});

	ckReadSms = (CheckBox) findViewById(R.id.readsms);
	ckReadSms.setChecked(mPreferences.getBoolean("readsms", true));
	ckReadSms.setTextAppearance(this, TEXTSIZE);
	ckReadSms.setTextColor(textColor);
	ckReadSms.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (ckReadSms.isChecked()) {
		    mPreferences.edit().putBoolean("readsms", true).commit();
		} else {
		    mPreferences.edit().putBoolean("readsms", false).commit();
		}
	    }

	});

	ckAlarm = (CheckBox) findViewById(R.id.chkalarm);
	ckAlarm.setChecked(mPreferences.getBoolean("chkalarm", true));
	ckAlarm.setTextAppearance(this, TEXTSIZE);
	ckAlarm.setTextColor(textColor);
	ckAlarm.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (ckAlarm.isChecked()) {
		    mPreferences.edit().putBoolean("chkalarm", true).commit();
		} else {
		    mPreferences.edit().putBoolean("chkalarm", false).commit();
		}
	    }

	});

	ckBattery = (CheckBox) findViewById(R.id.chkbattery);
	ckBattery.setChecked(mPreferences.getBoolean("chkbattery", true));
	ckBattery.setTextAppearance(this, TEXTSIZE);
	ckBattery.setTextColor(textColor);
	ckBattery.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (ckBattery.isChecked()) {
		    mPreferences.edit().putBoolean("chkbattery", true).commit();
		} else {
		    mPreferences.edit()
			    .putBoolean("chkbattery", false).commit();
		}
	    }

	});

	ckTime = (CheckBox) findViewById(R.id.chktime);
	ckTime.setChecked(mPreferences.getBoolean("chktime", true));
	ckTime.setTextAppearance(this, TEXTSIZE);
	ckTime.setTextColor(textColor);
	ckTime.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (ckTime.isChecked()) {
		    mPreferences.edit().putBoolean("chktime", true).commit();
		} else {
		    mPreferences.edit().putBoolean("chktime", false).commit();
		}
	    }

	});

	ckCalendar = (CheckBox) findViewById(R.id.chkcalendar);
	ckCalendar.setChecked(mPreferences.getBoolean("chkcalendar", true));
	ckCalendar.setTextAppearance(this, TEXTSIZE);
	ckCalendar.setTextColor(textColor);
	ckCalendar.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (ckCalendar.isChecked()) {
		    mPreferences.edit().putBoolean("chkcalendar", true).commit();
		} else {
		    mPreferences.edit()
			    .putBoolean("chkcalendar", false).commit();
		}
	    }

	});

	ckSignal = (CheckBox) findViewById(R.id.chksignal);
	ckSignal.setChecked(mPreferences.getBoolean("chksignal", true));
	ckSignal.setTextAppearance(this, TEXTSIZE);
	ckSignal.setTextColor(textColor);
	ckSignal.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (ckSignal.isChecked()) {
		    mPreferences.edit().putBoolean("chksignal", true).commit();
		} else {
		    mPreferences.edit()
			    .putBoolean("chksignal", false).commit();
		}
	    }

	});

	btnInformation.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		showDialog();
	    }
	});

	// When Utility reports that no speech recognition activity is present, Utility's install
	// helper is invoked before the SOS data is loaded.
	if (!Utility.isSpeechRecognitionActivityPresented(this)) {
	    Utility.installGoogleVoiceSearch(this);
	}
	
	// Runs last, after every SOS field has been looked up, because loadSOS writes into those
	// views.
	loadSOS();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Inflates the back menu; selecting any of its items leads to onBackPressed.
	getMenuInflater().inflate(R.menu.menu_back, menu);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Every menu item, whatever its id, is handled as back, so it also returns result code 99.
	onBackPressed();
	return true;
    }

    /**
     * Show dialog
     */
    private void showDialog() {
	// A new dialog instance is built and shown on each press of the information button.
	CustomizeDialog mCustomizeDialog = new CustomizeDialog(this);
	mCustomizeDialog.show();
    }

    /**
     * 
     * Destroy
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    /**
     * Back pressed
     */
    @Override
    public void onBackPressed() {
	// Result code 99 with an empty intent is set before finishing, so an activity that started
	// this one for a result receives that code when the user leaves.
	setResult(99, new Intent());
	super.onBackPressed();
    }

    /**
     * Update supported languages
     * 
     * @param updateList
     */
    private void updateSupportedLanguages(List<String> updateList) {
	// Builds two parallel lists, display names in list and recognition tags in recLinguager, so
	// that the same index in each refers to one language.
	List<String> list = new ArrayList<String>();

	// "Default" is placed at index 0 of both lists before any language is added, keeping the
	// following entries aligned.
	recLinguager.add(0, "Default");
	list.add(0, "Default");

	// it looks for a system locale matching each recognition language
	for (int i = 0; i < updateList.size(); i++) {
	    // A tag with no matching system locale gets a null name and is left out of both lists, so
	    // the lists stay the same length.
	    String displayName = matchLanguage(updateList.get(i));

	    // it adds the entry on the speech recognition list
	    if (displayName != null) {
		String recLanguage = updateList.get(i);

		list.add(displayName);
		recLinguager.add(recLanguage);
	    }

	}

	new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_dropdown_item,
		list.toArray(new String[list.size()]));
    }

    /**
     * Find the system locale matching the recognition language
     * 
     * @param recLanguage
     * @return display name of the matching locale, or null
     */
    public String matchLanguage(String recLanguage) {
	// Stays null when no system locale matches, and the caller uses that null to skip the tag.
	String displayName = null;

	// it gets the system locales
	Locale[] systemLocaleList = Locale.getAvailableLocales();

	// it looks for the system language
	for (int i = 0; i < systemLocaleList.length; i++) {
	    // Locale.toString separates parts with underscores, as in "en_US", while recognition tags
	    // use hyphens, so each underscore is replaced before comparing: "en-US" then contains
	    // "en-US".
	    String systemLanguage = systemLocaleList[i].toString();

	    // Because contains is used rather than equals, a bare language such as "en" also matches
	    // "en-US". The loop never breaks, so the last matching locale in getAvailableLocales order
	    // supplies the display name.
	    if (recLanguage.contains(systemLanguage.replace('_', '-'))) {
		displayName = systemLocaleList[i].getDisplayName();
	    }

	}
	return displayName;
    }

    /**
     * Enable or disable all the children of the layout.
     * 
     * @param view
     * @param enabled
     */
    private void enableDisableView(LinearLayout view, boolean enabled) {
	// Only direct children are toggled; the layout itself and any deeper descendants are not
	// touched here.
	int count = view.getChildCount();
	for (int i = 0; i < count; i++) {
	    View v = view.getChildAt(i);
	    v.setEnabled(enabled);

	}
    }

    /**
     * Save preferences SOS
     */
    private void saveSos() {
	/** DATA */
	final Hashtable<String, String> rfList = new Hashtable<String, String>();

	// Each field's text is stored as it is, and an empty field becomes an empty string, so all
	// four keys are always present in the saved JSON.
	rfList.put("n1", (sosNumber1.getText().toString().isEmpty() ? ""
		: sosNumber1.getText().toString()));
	rfList.put("n2", (sosNumber2.getText().toString().isEmpty() ? ""
		: sosNumber2.getText().toString()));
	rfList.put("n3", (sosNumber3.getText().toString().isEmpty() ? ""
		: sosNumber3.getText().toString()));
	rfList.put("txt", (txtSostext.getText().toString().isEmpty() ? ""
		: txtSostext.getText().toString()));

	// Hashtable iteration order is unspecified, so key order in the JSON can vary, as in
	// {"n1":"123","txt":"help","n2":"","n3":""}. loadSOS matches keys by name, so the order does
	// not matter.
	JSONStringer jsonObj = new JSONStringer();
	try {
	    JSONStringer object = jsonObj.object();
	    for (String var : rfList.keySet()) {
		object.key(var).value(rfList.get(var));
	    }
	    String json = object.endObject().toString();

	    // SAVE PREFERENCES
	    SharedPreferences.Editor editor = this.mPreferences.edit();
	    // The whole object is stored as one string under "sosdata", and the success toast follows
	    // only after commit.
	    editor.putString("sosdata", json);
	    editor.commit();

	    Utility.customToast(SettingActivity.this,
		    R.string.config_datasaved, Toast.LENGTH_LONG);

	} catch (Exception e) {
	    // If building the JSON throws, the write is skipped and the not-saved toast is shown
	    // instead.
	    Utility.customToast(SettingActivity.this,
		    R.string.config_dataunsaved, Toast.LENGTH_LONG);
	}
    }
    
    /**
     * Load SOS preferences
     */
    private void loadSOS() {
	try {
	    // The default " " is not a JSON object, so before the first save JSONObject throws and the
	    // empty catch leaves the fields as they are.
	    String data = mPreferences.getString("sosdata", " ");

	    JSONObject json = new JSONObject(data);
	    Iterator<String> iter = json.keys();
	    while (iter.hasNext()) {
		String key = iter.next();
		String value;
		value = json.getString(key);

		// Keys are matched case-insensitively. Unknown keys are ignored, and a missing key leaves
		// its field unchanged.
		if (key.equalsIgnoreCase("n1")) {
		    sosNumber1.setText(value);
		} else if (key.equalsIgnoreCase("n2")) {
		    sosNumber2.setText(value);
		} else if (key.equalsIgnoreCase("n3")) {
		    sosNumber3.setText(value);
		} else if (key.equalsIgnoreCase("txt")) {
		    txtSostext.setText(value);
		}
	    }
	} catch (JSONException e1) {
	}
    }
}
