/*
 * Full-screen phone dialer activity. A five-row keypad fills the screen, and each key press
 * appends a character to the number field and, when vocal support is on, speaks that key aloud.
 * Key sizes are computed once in onCreate from the display height, and one onTouch listener is
 * attached to every touchable in the keypad. Pressing call with a non-empty number goes through
 * call, which on API 23 and later checks or requests CALL_PHONE before CallContact starts an
 * ACTION_CALL intent. The hardware back key does nothing, so the menu item is the way out.
 */
package it.jalneria.launcherDemo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import it.jalneria.utility.ScalingUtilities;
import it.jalneria.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class DialerPhone extends Activity implements View.OnTouchListener {
	 
	
public  static float mVolume=1;
/**
 * Static and shared, set from the "Launcher" preferences file each time onCreate runs.
 */
public  static    SharedPreferences mPreferences;
/**
 * Request code passed with every CALL_PHONE permission request made here.
 */
private static final int MY_PERMISSION_REQUEST_CODE = 123;
/**
 * Public and static, so other code can read or change whether keys are spoken; onCreate reloads it
 * from preferences on every creation.
 */
public static boolean isSpeak=true;
private  float sw;
private  float hw;
/**
 * Side length in pixels of one keypad row, used for key height, text size and icon size; set once
 * in onCreate.
 */
private int mSide;
private int mSideImage;
/**
 * Kept so the dialog's anonymous click listener can hand this activity to requestPermissions.
 */
private Activity mActivity;
private TextView txtNumber;
private TableLayout keybordDialer;
public static TextToSpeech mTts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("");
		
		mActivity=this;
		DisplayMetrics metrics=new DisplayMetrics();
		// Full display size in pixels; only the height feeds the key sizing below.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sw=metrics.widthPixels;
		hw=metrics.heightPixels;
		// Vocal support defaults to on when "vocalsupport" has never been saved.
		mPreferences=getSharedPreferences("Launcher", MODE_PRIVATE);
		isSpeak=mPreferences.getBoolean("vocalsupport", true);
		// The layout must be set before any findViewById below, or those lookups return null.
		setContentView(R.layout.dialer_phone_layout);
		txtNumber=(TextView)findViewById(R.id.numberDialer);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		keybordDialer=(TableLayout)findViewById(R.id.anti_theft_t9_grid);
		// This is the height declared in the layout params, not a measured one, because nothing is
		// measured yet in onCreate. Example: a display 1920 px high, a 200 px field and a 168 px
		// action bar give mSide = round(1552 / 5) = 310, so key text is 155 px.
		int height=txtNumber.getLayoutParams().height;
		// five rows share the height left below the number field and the action bar
		mSide=Math.round((hw-(height+Utility.getActionBarSize(this)))/5.0F);
		// getTouchables returns every touchable descendant of the keypad, which covers both the
		// TextView keys and the ImageButton keys.
		ArrayList<View> t9 =keybordDialer.getTouchables();
		for (View view : t9) {
			
			// Every key shares this activity's onTouch, which dispatches by view id.
			view.setOnTouchListener(this);
			if(view instanceof TextView){
				((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, mSide/2);
				((TextView)view).setTextColor(getResources().getColor(R.color.color_white));
				((TextView)view).setHeight(mSide);
			}else if(view instanceof ImageButton){
				((ImageButton)view).setMinimumHeight(mSide);
			}
		}
		// The table also gets the listener; its id matches no case, so its events fall to default.
		keybordDialer.setOnTouchListener(this);
		
		//set image
		ImageButton buttonCall=(ImageButton)findViewById(R.id.anti_theft_t9_key_call);
		Bitmap bm=BitmapFactory.decodeResource(getResources(), R.drawable.ic_call_dialer);
		Bitmap	scale_bitmap_first = ScalingUtilities.createScaledBitmap(bm,mSide, mSide,ScalingUtilities.ScalingLogic.CROP);
		buttonCall.setImageBitmap(scale_bitmap_first);
		// The decoded source is recycled once the scaled version has been set on the button.
		bm.recycle();
		ImageButton buttonBack=(ImageButton)findViewById(R.id.anti_theft_t9_key_backspace);
		Bitmap bm1=BitmapFactory.decodeResource(getResources(), R.drawable.ic_backspace);
		Bitmap	scale_bitmap_first1 = ScalingUtilities.createScaledBitmap(bm1,mSide/2, mSide/2,ScalingUtilities.ScalingLogic.CROP);
		buttonBack.setImageBitmap(scale_bitmap_first1);
		bm1.recycle();
		ImageButton buttonHash=(ImageButton)findViewById(R.id.anti_theft_t9_key_hashtag);
		Bitmap bm2=BitmapFactory.decodeResource(getResources(), R.drawable.ic_hashtag);
		Bitmap	scale_bitmap_first2 = ScalingUtilities.createScaledBitmap(bm2,mSide/2, mSide/2,ScalingUtilities.ScalingLogic.CROP);
		buttonHash.setImageBitmap(scale_bitmap_first2);
		bm2.recycle();
		ImageButton buttonAdd=(ImageButton)findViewById(R.id.anti_theft_t9_key_add);
		Bitmap bm3=BitmapFactory.decodeResource(getResources(), R.drawable.ic_add);
		Bitmap	scale_bitmap_first3 = ScalingUtilities.createScaledBitmap(bm3,mSide/2, mSide/2,ScalingUtilities.ScalingLogic.CROP);
		buttonAdd.setImageBitmap(scale_bitmap_first3);
		bm3.recycle();
		ImageButton buttonAst=(ImageButton)findViewById(R.id.anti_theft_t9_key_asterisk);
		Bitmap bm4=BitmapFactory.decodeResource(getResources(), R.drawable.ic_asterisk);
		Bitmap	scale_bitmap_first4 = ScalingUtilities.createScaledBitmap(bm4,mSide/2, mSide/2,ScalingUtilities.ScalingLogic.CROP);
		buttonAst.setImageBitmap(scale_bitmap_first4);
		bm4.recycle();
		
	}
	/**
	 * Speaks through MainActivity's static engine, not the mTts field declared here. QUEUE_FLUSH
	 * drops anything still queued, so rapid presses voice only the latest key. The map carries an
	 * utterance id for the engine's progress callbacks.
	 */
	public void speak(String text)
	{   
		HashMap<String, String> hashver = new HashMap<>();
		hashver.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "true");
		MainActivity.mTts.speak(text, TextToSpeech.QUEUE_FLUSH,hashver);
		
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Acts only on the initial touch, so holding or sliding a finger never repeats a key.
		// Returning false leaves the event unconsumed for the view's own handling.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			
			switch (view.getId()) {
			case R.id.anti_theft_t9_key_1:
				// Each digit and symbol case speaks the key first when vocal support is on, then
				// appends it to the number field.
				if(isSpeak){
					speak("1");
				}
				txtNumber.append("1");
				break;
			case R.id.anti_theft_t9_key_2:
				if(isSpeak){
					speak("2");
				}
				txtNumber.append("2");
				break;
			case R.id.anti_theft_t9_key_3:
				if(isSpeak){
					speak("3");
				}
				txtNumber.append("3");
				break;
			case R.id.anti_theft_t9_key_4:
				if(isSpeak){
					speak("4");
				}
				txtNumber.append("4");
				break;
			case R.id.anti_theft_t9_key_5:
				if(isSpeak){
					speak("5");
				}
				txtNumber.append("5");
				break;
			case R.id.anti_theft_t9_key_6:
				if(isSpeak){
					speak("6");
				}
				txtNumber.append("6");
				break;
			case R.id.anti_theft_t9_key_7:
				if(isSpeak){
					speak("7");
				}
				txtNumber.append("7");
				break;
			case R.id.anti_theft_t9_key_8:
				if(isSpeak){
					speak("8");
				}
				txtNumber.append("8");
				break;
			case R.id.anti_theft_t9_key_9:
				if(isSpeak){
					speak("9");
				}
				txtNumber.append("9");
				break;
			case R.id.anti_theft_t9_key_0:
				if(isSpeak){
					speak("0");
				}
				txtNumber.append("0");
				break;
			case R.id.anti_theft_t9_key_call:
				// The call key is silent and does nothing while the number is empty.
				if(txtNumber.getText().length()>0){
					call();

				}
				break;
			case R.id.anti_theft_t9_key_hashtag:
				if(isSpeak){
					speak("#");
				}
				txtNumber.append("#");
				break;
			case R.id.anti_theft_t9_key_add:
				if(isSpeak){
					speak("+");
				}
				txtNumber.append("+");
				break;
			case R.id.anti_theft_t9_key_backspace:
				if(isSpeak){
					// Backspace is announced even when the field is already empty.
					speak(getResources().getString(R.string.key_backspace));
				}
				String s=txtNumber.getText().toString();
				// Example: "123" becomes "12", while an empty field is left as it is.
				if(s.length()>0){
					StringBuilder sb = new StringBuilder(s); 
					sb.deleteCharAt(s.length()-1);
					s = sb.toString();
					txtNumber.setText(s);
				}
				break;
			case R.id.anti_theft_t9_key_asterisk:
				if(isSpeak){
					speak("*");
				}
				txtNumber.append("*");
				break;

			default:
				break;
			}
			
		}
		return false;
	}

public void call(){
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			   checkPermission();
			  
			} else {
			   // runtime permissions are not needed below API 23
				CallContact();
			}
		
		
	}

	/**
	 * Places the call at once only when CALL_PHONE is already granted. Otherwise it either shows
	 * an explanation dialog whose OK button requests the permission, or requests it directly; in
	 * both of those paths it returns without calling. Cancel only closes the dialog.
	 */
	protected void checkPermission(){
		
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if(
			   
			  checkSelfPermission(Manifest.permission.CALL_PHONE) !=PackageManager.PERMISSION_GRANTED){

			  // True when the user has denied the permission before without asking not to be asked
			  // again, so the reason is shown first.
			  if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)){
			  AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			  builder.setMessage("Call Phone permission is required.");
			  builder.setTitle("Please grant permission");
			  builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
			    ActivityCompat.requestPermissions(
			      mActivity,
			      new String[]{Manifest.permission.CALL_PHONE},
			      MY_PERMISSION_REQUEST_CODE
			    );
			   }
			  });
			  builder.setNeutralButton("Cancel",null);
			  AlertDialog dialog = builder.create();
			  dialog.show();
			 } else {
			  ActivityCompat.requestPermissions(
			    mActivity,
			    new String[]{Manifest.permission.CALL_PHONE},
			    MY_PERMISSION_REQUEST_CODE
			  );

			 }
			} else {
			 // call permission already granted
				CallContact();
			}
			}
					
		
		
			}

	/**
	 * Dials the current field text as a tel: URI with ACTION_CALL, which starts the call directly.
	 * The permission check lives in checkPermission, so lint cannot see it here.
	 */
	@SuppressLint("MissingPermission")
	protected void CallContact(){
		
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + txtNumber.getText().toString()));
		startActivity(callIntent);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_back, menu);
		return true;
	}

	/**
	 * Any menu item, whatever its id, calls the base class back handling directly. That finishes
	 * the activity even though onBackPressed below is overridden to do nothing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  
	  super.onBackPressed();
		
		return true;
	}

	@Override
	public void onBackPressed() {
		// back key is ignored; leaving goes through the menu item
			
	}
   
}
