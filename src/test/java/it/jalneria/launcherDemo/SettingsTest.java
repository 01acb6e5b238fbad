/*
 * Walks the settings screen end to end: each test opens it from the home through the password
 * dialog, changes options, goes back and inspects the home rebuilt from its restart intent or the
 * screens that read the saved options. home and settingsIntent are shared by the helpers:
 * settings() records the intent it launched so back() can deliver the result under it, and back()
 * then replaces home with the new activity. Child screens such as the app, tile and icon lists are
 * built by hand from the intents their parents queued, because Robolectric does not start
 * activities by itself.
 */
package it.jalneria.launcherDemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognitionService;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.jalneria.utility.CustomizeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The current home; back() replaces it with the rebuilt one.
	 */
	private MainActivity home;
	/**
	 * Intent of the last settings launch, needed to route the settings result back to home.
	 */
	private Intent settingsIntent;

	@Before
	public void start() {
		// Each test starts from a freshly built home with every permission granted.
		Providers.grantAll();
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void themeColumnsTextSizeAndHomeCheckBoxesReachTheRestartedHome() {
		// An empty entry passes because no password is stored yet.
		SettingActivity s = settings("");
		// Item 4 of the theme dialog and item 1 of the columns dialog give DarkTheme and two
		// columns, as checked after the restart.
		pick(s, R.id.btnthemecolors, 4);
		pick(s, R.id.btncolums, 1);
		// Large text, inverted foreground, vocal support and the time checkbox are each toggled
		// once.
		for (int id : new int[] {R.id.radiotextlarge, R.id.invforeground, R.id.vocalsupport, R.id.chktime})
			s.findViewById(id).performClick();
		MainActivity h = back(s);
		assertEquals(R.style.DarkTheme, h.getThemeResId());
		assertEquals(2, grid(h).getColumnCount());
		assertEquals(R.style.styleText32, MainActivity.themeTextSize);
		ImageButton settingsButton = h.findViewById(R.id.btnsetting);
		assertEquals(R.drawable.btn_setting_inv, shadowOf(settingsButton.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, h.findViewById(R.id.btnTime).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.btnAllarm).getVisibility());
		// With vocal support toggled, a tile tap speaks nothing.
		grid(h).getChildAt(0).performClick();
		assertNull(shadowOf(MainActivity.mTts).getLastSpokenText());
		// Pressing OK with no item picked keeps the earlier theme and column choices.
		s = settings("");
		pick(s, R.id.btnthemecolors, -1);
		pick(s, R.id.btncolums, -1);
		h = back(s);
		assertEquals(R.style.DarkTheme, h.getThemeResId());
		assertEquals(2, grid(h).getColumnCount());
	}

	@Test
	public void toolbarOffHidesTheBarAndStandardAppsAddTheSystemChoice() {
		SettingActivity s = settings("");
		// Turning the toolbar off also disables its dependent checkboxes, such as the alarm one.
		s.findViewById(R.id.toolbar).performClick();
		assertFalse(s.findViewById(R.id.chkalarm).isEnabled());
		s.findViewById(R.id.allowstandard).performClick();
		MainActivity h = back(s);
		assertEquals(View.GONE, h.findViewById(R.id.layoutmenubar).getVisibility());
		grid(h).getChildAt(0).performLongClick();
		// The choice dialog has two buttons: the app's own list and the system app.
		assertEquals(2, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutChoice)).getChildCount());
	}

	@Test
	public void passwordSosAndSmsSettingsAreReadBackByTheirScreens() {
		SettingActivity s = settings("");
		((EditText) s.findViewById(R.id.txtPassword)).setText("1234");
		s.findViewById(R.id.btnSave).performClick();
		((EditText) s.findViewById(R.id.txtNumber1)).setText("555");
		((EditText) s.findViewById(R.id.txtSostext)).setText("help");
		s.findViewById(R.id.btnSaveNumber).performClick();
		// Large SMS text, the vocal keyboard and the read-SMS option are toggled; the thread and
		// reply screens below show their effects.
		for (int id : new int[] {R.id.smsradiotextlarge, R.id.vocalkeyboard, R.id.readsms})
			s.findViewById(id).performClick();
		back(s);
		// A wrong password starts no settings screen.
		assertNull(settings("0000"));
		s = settings("1234");
		assertEquals("555", ((TextView) s.findViewById(R.id.txtNumber1)).getText().toString());
		assertEquals("help", ((TextView) s.findViewById(R.id.txtSostext)).getText().toString());

		ContentValues sms = new ContentValues();
		sms.put("address", "555");
		sms.put("body", "hello");
		// The message goes into the SMS inbox; its row id, the last uri segment, is passed as
		// smsid.
		Uri uri = home.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		ListSmsThreadActivity thread = Robolectric.buildActivity(ListSmsThreadActivity.class, new Intent().putExtra("address", "555")
				.putExtra("smsid", uri.getLastPathSegment()).putExtra("smsfolder", "inbox")).setup().get();
		ListView list = thread.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		// Large SMS text is 30sp, so the expected size is 30 times scaledDensity, within half a
		// pixel.
		assertEquals(30 * thread.getResources().getDisplayMetrics().scaledDensity,
				((TextView) row.findViewById(R.id.txtBody)).getTextSize(), 0.5);
		list.performItemClick(row, 0, 0);
		// Tapping the message speaks nothing with these settings.
		assertNull(shadowOf(MainActivity.mTts).getLastSpokenText());
		thread.findViewById(R.id.btnReplySms).performClick();
		// The reply screen is built from the intent the reply button queued; the vocal keyboard
		// option shows its keyboard view.
		NewSmsActivity reply = Robolectric.buildActivity(NewSmsActivity.class, shadowOf(thread).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, reply.findViewById(R.id.keyboardview).getVisibility());
	}

	@Test
	public void uncheckingATileHidesItFromTheHomeGrid() {
		SettingActivity s = settings("");
		s.findViewById(R.id.btnlisticonhome).performClick();
		ListHomeWidgetsActivity tiles = Robolectric.buildActivity(ListHomeWidgetsActivity.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		ListView list = tiles.findViewById(R.id.listViewData);
		// Row 0 of the tile list is the phone tile, titled with its preference key.
		View phone = list.getAdapter().getView(0, null, list);
		assertEquals("phone", ((TextView) phone.findViewById(R.id.txtTitle)).getText().toString());
		phone.findViewById(R.id.checkBox).performClick();
		tiles.onBackPressed();
		MainActivity h = back(s);
		// No view in the rebuilt grid carries the phone label as tag.
		assertNull(grid(h).findViewWithTag(h.getString(R.string.main_buttonphone)));
	}

	@Test
	public void tickedAppsBecomeHomeTilesThatSpeakAndLaunch() throws Exception {
		ComponentName notes = install("org.example.notes", "Notes");
		SettingActivity s = settings("");
		s.findViewById(R.id.btnlistappshome).performClick();
		tick(shadowOf(s).getNextStartedActivity(), "Notes");
		MainActivity h = back(s);
		// Index 13 is the first pinned app, after the twelve home tiles and the full-version tile.
		View tile = grid(h).getChildAt(13);
		// App tiles carry a ResolveInfo as tag rather than a label string.
		assertEquals(notes.getClassName(), ((ResolveInfo) tile.getTag()).activityInfo.name);
		tile.performClick();
		assertEquals("Notes", shadowOf(MainActivity.mTts).getLastSpokenText());
		tile.performLongClick();
		assertEquals(notes, shadowOf(h).getNextStartedActivity().getComponent());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anIconScreenWithAPickedPhotoIsAddedGivenAppsShownOnHomeAndDeleted() throws Exception {
		ComponentName notes = install("org.example.notes", "Notes");
		SettingActivity s = settings("");
		ListIconScreenActivity screens = iconScreens(s);
		// The new-screen button opens the icon list for a result.
		screens.findViewById(R.id.btnNewView).performClick();
		Intent pickIcon = shadowOf(screens).getNextStartedActivity();
		ListIconActivity icons = Robolectric.buildActivity(ListIconActivity.class, pickIcon).setup().get();
		GridLayout iconGrid = icons.findViewById(R.id.gridContainer);
		assertEquals(13, iconGrid.getChildCount());
		// A long press on the first icon asks for a photo through the document picker.
		iconGrid.getChildAt(0).performLongClick();
		Intent picker = shadowOf(icons).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		// The picker returns the red PNG; the icon list then finishes with its own result, which
		// is forwarded to the screen list by hand.
		shadowOf(icons).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(redPhoto()));
		shadowOf(screens).receiveResult(pickIcon, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
		// Naming the screen in the add dialog and confirming stores it.
		ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.add_icon_name).setText("Family");
		ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
		ListView rows = screens.findViewById(R.id.list);
		assertRed(rows.getAdapter().getView(0, null, rows).<ImageView>findViewById(R.id.icon).getDrawable());
		// Button 0 of the choice dialog opens the app list for this screen, where the app is
		// ticked.
		choice(screens, 0);
		tick(shadowOf(screens).getNextStartedActivity(), "Notes");
		screens.onBackPressed();
		MainActivity h = back(s);
		View tile = grid(h).findViewWithTag("Family");
		assertRed(((ImageButton) tile).getDrawable());
		tile.performClick();
		assertEquals("Family", shadowOf(MainActivity.mTts).getLastSpokenText());
		tile.performLongClick();
		ListIconAppsActivity apps = Robolectric.buildActivity(ListIconAppsActivity.class,
				shadowOf(h).getNextStartedActivity()).setup().get();
		// The icon-apps screen runs without the fullscreen flag.
		assertEquals(0, apps.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View app = ((GridLayout) apps.findViewById(R.id.gridContainer)).getChildAt(0);
		app.performClick();
		assertEquals("Notes", shadowOf(MainActivity.mTts).getLastSpokenText());
		app.performLongClick();
		assertEquals(notes, shadowOf(apps).getNextStartedActivity().getComponent());

		s = settings("");
		screens = iconScreens(s);
		// Button 1 deletes the screen, so the restarted home has no tile tagged Family.
		choice(screens, 1);
		screens.onBackPressed();
		assertNull(grid(back(s)).findViewWithTag("Family"));
	}

	@Test
	public void informationFullVersionAndTheVoiceSearchPromptWithoutARecognizer() {
		SettingActivity s = settings("");
		// With no recognition service installed, opening settings raises a prompt to install one.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s.getString(R.string.msg_dialog_installrecognition), shadowOf(prompt).getMessage());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button starts a market details view for the recognizer package.
		assertEquals("market://details?id=com.google.android.voicesearch", shadowOf(s).getNextStartedActivity().getDataString());
		s.findViewById(R.id.informationButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomizeDialog && ShadowDialog.getLatestDialog().isShowing());
		s.findViewById(R.id.fullButton).performClick();
		Intent store = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=it.jalneria.commandblind", store.getDataString());

		// After a recognition service is registered, a newly built settings screen raises no
		// prompt, so no alert dialog is showing.
		ComponentName recognizer = new ComponentName("org.example.speech", "org.example.speech.Recognizer");
		ShadowPackageManager pm = shadowOf(home.getPackageManager());
		pm.addServiceIfNotPresent(recognizer);
		pm.addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		Robolectric.buildActivity(SettingActivity.class).setup();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Long press on the home settings button and OK in the password dialog: the settings screen, or null. */
	private SettingActivity settings(String password) {
		// Records the started intent so back() can deliver the settings result under it.
		home.findViewById(R.id.btnsetting).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		settingsIntent = shadowOf(home).getNextStartedActivity();
		// A wrong password starts nothing, which gives null.
		return settingsIntent == null ? null : Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
	}

	/** Back from settings: the home screen finishes and starts itself again; returns the new one. */
	private MainActivity back(SettingActivity s) {
		s.onBackPressed();
		// Forwards the settings result under the recorded intent; home then finishes and queues
		// its restart.
		shadowOf(home).receiveResult(settingsIntent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertTrue(home.isFinishing());
		// The new home is built from the restart intent and becomes the shared home.
		home = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		return home;
	}

	/** Opens the dialog of this button, taps item (none if negative) and presses OK. */
	private void pick(SettingActivity s, int button, int item) {
		s.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A negative item skips the selection, so OK confirms the current value.
		if (item >= 0)
			shadowOf(dialog).clickOnItem(item);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens ListChoiseAppsActivity as started, ticks the app with this label and goes back. */
	private void tick(Intent started, String label) {
		ListChoiseAppsActivity apps = Robolectric.buildActivity(ListChoiseAppsActivity.class, started).setup().get();
		ListView list = apps.findViewById(R.id.list);
		// Each row is built through the adapter, and its checkbox is clicked when the label
		// matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (label.equals(((TextView) row.findViewById(R.id.text)).getText().toString()))
				row.findViewById(R.id.checkBox).performClick();
		}
		apps.onBackPressed();
	}

	private ListIconScreenActivity iconScreens(SettingActivity s) {
		s.findViewById(R.id.btnlisticonscreen).performClick();
		return Robolectric.buildActivity(ListIconScreenActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
	}

	/** Taps the first icon screen and then button i of its choice dialog (0 choose apps, 1 delete). */
	private void choice(ListIconScreenActivity screens, int i) {
		ListView list = screens.findViewById(R.id.list);
		// Clicks row 0 through the list, so the item-click handler opens the choice dialog.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutChoice)).getChildAt(i).performClick();
	}

	/** A plain red 200x200 PNG as the image picker hands it on: its uri. */
	private static Uri redPhoto() throws IOException {
		// The file uri is what the picker result hands to the icon list.
		File file = File.createTempFile("photo", ".png");
		Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** The picked photo is shown, not the ic_camera fallback. */
	private static void assertRed(Drawable shown) {
		Bitmap b = ((BitmapDrawable) shown).getBitmap();
		// The centre pixel stays red whatever scaling the screen applies.
		assertEquals(Color.RED, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
	}

	/** The host installs a launcher app. */
	private ComponentName install(String pkg, String label) throws Exception {
		ComponentName app = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(home.getPackageManager());
		// The label set here is the name the app lists show and the tick helper matches.
		pm.addActivityIfNotPresent(app).nonLocalizedLabel = label;
		// A launcher filter makes the app appear in queries for launchable activities.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(app, launcher);
		return app;
	}

	private static GridLayout grid(Activity a) {
		return a.findViewById(R.id.gridContainer);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
