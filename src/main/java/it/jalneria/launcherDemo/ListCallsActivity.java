/*
 * Shows the device call log as a list of at most ten recent entries and lets the user act on one.
 * onCreate applies the saved theme and text size, then reads the log through setCallLogs into six
 * parallel lists, where one index describes one call across all six. MyAdapter builds each row
 * from those lists by position. A tap speaks the entry's name or a fallback message through the
 * text-to-speech engine held by MainActivity. A long press stores the entry's number, name and id
 * in fields and opens a dialog whose buttons call, write an SMS or delete; call and delete first
 * ask for runtime permission on Android M and later.
 */
package it.jalneria.launcherDemo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.jalneria.utility.ScalingUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class ListCallsActivity extends Activity{
	
	/**
	 * One request code is used for both the CALL_PHONE and the WRITE_CALL_LOG requests, so
	 * onRequestPermissionsResult tells them apart by the permission name.
	 */
	private final static int MY_PERMISSION_REQUEST_CODE=123; 

	
	private ListView listView;
	private ArrayAdapter adapter;
	/**
	 * Screen width in pixels, read in onCreate; choice sizes its buttons from it.
	 */
	private int sw;
	private int sh;
	private String btLabel="";
	/**
	 * number, IdCall and contact hold the entry picked by the last tap or long press; the dialog
	 * buttons and the permission callback read these fields, not the row.
	 */
	private String number="";
	private String IdCall="";
	private String date="";
	private String time="";
	
	/**
	 * These six lists are filled in step by setCallLogs, so the same index in each refers to one
	 * call log row; anything that adds or removes from one list must do so in all of them.
	 */
	private ArrayList<String> conNames;
	private ArrayList<String> conNumbers;
	private ArrayList<String> conDate;
	private ArrayList<String> conTime;
	private ArrayList<String> conType;
	private ArrayList<String> conId;
	
	/**
	 * Style resource ids, not pixel sizes: TEXTSIZE is for names and buttons, TEXTSIZENUM for
	 * numbers and dates.
	 */
	private int TEXTSIZE;
	private int TEXTSIZENUM;
	/**
	 * Text handed to the speech code; set from contact just before spellingThreadWord runs.
	 */
	private String from;
	private String contact="";
	private Activity mActivity;
	
	private SharedPreferences preferences;
	private int textSize;
	private int textColor;
	private int themeColor;
	
	private boolean isInvert;
	private String type="";
 	private boolean isSpeek=true;
 	Cursor curLog;
	
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
        mActivity=this;
	    preferences = getSharedPreferences("Launcher", MODE_PRIVATE);
	    isInvert = preferences.getBoolean("invertforeground", false);
	    textSize=preferences.getInt("texsize", 1);
	    // The speech flag is copied once here, so a change in MainActivity takes effect only when
	    // this screen is created again.
	    isSpeek=MainActivity.isSpeak;	
	    textColor = getResources().getColor(R.color.color_black);
	    themeColor=preferences.getInt("theme",0);
	    

			 // setTheme runs before setContentView so the chosen style applies to the inflated
			 // layout. Theme 0 keeps the black text; every other listed theme switches the text to
			 // white, and an unknown value keeps the default theme with black text.
			 switch (themeColor) {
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

	    // Preference 1, 2 or 3 picks a name size and a number size one step smaller, e.g. 2 gives
	    // 28 for names and 24 for numbers.
	    switch (textSize) {
		case 1:
			TEXTSIZE=R.style.styleText24;
			TEXTSIZENUM=R.style.styleText20;
			break;
		case 2:
			TEXTSIZE=R.style.styleText28;
			TEXTSIZENUM=R.style.styleText24;
			break;
		case 3:
			TEXTSIZE=R.style.styleText32;
			TEXTSIZENUM=R.style.styleText28;
			break;
		}
	    // requestFeature has to come before setContentView, or the window rejects it.
	    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar bar = getActionBar();
		bar.setTitle(R.string.title_calls);
		bar.setDisplayShowHomeEnabled(false);
		
		setContentView(R.layout.layout_list_call);
	
		   DisplayMetrics dm = new DisplayMetrics();
		   getWindowManager().getDefaultDisplay().getMetrics(dm);
		   
		   sw=dm.widthPixels;
		   sh=dm.heightPixels;
		   listView=(ListView)this.findViewById(R.id.list);
		   
		   conNames=new ArrayList<String>();
		   conNumbers=new ArrayList<String>();
		   conTime=new ArrayList<String>();
		   conDate=new ArrayList<String>();
		   conType=new ArrayList<String>();
		   conId=new ArrayList<String>();
		   
	         Button btnNewCall = (Button)findViewById(R.id.btnNewCall);
	        
	         /*
	    	 *  recupero immagine da utilizzare
	    	 */    
	    	Drawable photo; 
	    	if(!isInvert){
		    	 photo=getResources().getDrawable(R.drawable.ic_contact);
	    	}else {
		    	 photo=getResources().getDrawable(R.drawable.ic_contact_inv);
	    	}
	         
	         btnNewCall.setTextAppearance(this , TEXTSIZE);
	         btnNewCall.setTextColor(textColor);
	         // setCompoundDrawables draws nothing unless bounds are set, so the icon is given a
	         // fixed 92 by 92 pixel box.
	         photo.setBounds( 0, 0, 92, 92 );
	         btnNewCall.setCompoundDrawables( photo, null, null, null );
	         btnNewCall.setOnLongClickListener(new View.OnLongClickListener() {
		        
				@Override
				public boolean onLongClick(View arg0) {
			   		  // A long press on the new call button opens the phone contact list;
			   		  // returning false lets a normal click also be handled.
			   		  Intent iContact = new Intent();
			   		  iContact.setClass(ListCallsActivity.this, ContactListPhoneActivity.class);
			   		  startActivity(iContact);	
			   		  return false;
				}
			});
	         // setCallLogs fills the six lists and closes the cursor it is given.
	         setCallLogs(CallLogHelper.getAllCallLogs(getContentResolver())); 
	                // The adapter gets its own list of at most ten names: with 25 calls the loop
	                // copies indexes 0 to 9, with 4 calls it copies 0 to 3.
	                int maxLines=10;
	                if(conNames.size()<=10)
	                	maxLines=conNames.size();
	                ArrayList<String> conNamesList=new ArrayList<String>();
	                for(int index=0; index<maxLines;index++){
	                	conNamesList.add(index, conNames.get(index));
	                }
	        adapter = new MyAdapter(this, android.R.layout.simple_list_item_1,R.id.tvNameMain, conNamesList);
	        listView.setAdapter(adapter);
	       listView.setOnItemClickListener(new OnItemClickListener() {

	          @Override
	       public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
	     	  // The name view's tag carries the call log _ID set in setList, so the id comes from
	     	  // the row and not from the list position.
	     	  IdCall=(String)((TextView)v.findViewById(R.id.tvNameMain)).getTag();
	     	  contact=((TextView)v.findViewById(R.id.tvNameMain)).getText().toString();
	     	  if(contact.equalsIgnoreCase("unknown"))
	     		contact=((TextView)v.findViewById(R.id.tvNumberMain)).getText().toString();
	     	  if(isSpeek)
	     	  {
	     		  from = contact.toLowerCase();
	     		  spellingThreadWord();
	     	  }
	     	
	          }
	       });

	       listView.setOnItemLongClickListener(new OnItemLongClickListener() {
	          @Override
	          public boolean onItemLongClick(AdapterView<?> arg0, View v,   int pos, long id){
	        	  // Only the fields are filled here; choice reads them when one of its buttons is
	        	  // pressed.
	        	  number=((TextView)v.findViewById(R.id.tvNumberMain)).getText().toString();
	        	  contact=((TextView)v.findViewById(R.id.tvNameMain)).getText().toString();
	        	  IdCall=(String)((TextView)v.findViewById(R.id.tvNameMain)).getTag();
	        	  choice();
	        	  return true;
	   }});  
	       listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	           public void onScrollStateChanged(AbsListView view,int scrollState) {}
	       @Override
	       public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
	       {
	       } });   
		   
	}
 

    /**
     * Reads the cursor row by row and appends one value to each parallel list per row, then closes
     * the cursor, so a cursor passed in cannot be used again afterwards.
     */
    private void setCallLogs(Cursor curLog){
        while (curLog.moveToNext()) {
     	   
     	   String dd = curLog.getString(curLog.getColumnIndex(CallLog.Calls.NUMBER));
     	   conNumbers.add(dd);
     	   
     	   // A missing cached name is stored as "Unknown", which setList and the click handler
     	   // test for to show the number instead.
     	   String number1 = curLog.getString(curLog.getColumnIndex(CallLog.Calls.CACHED_NAME));
     	   if(number1==null)
     		conNames.add("Unknown");   
     	   else
	           conNames.add(number1);
           
           // DATE holds epoch milliseconds as text; it is parsed and formatted as day, short month
           // name, year, hour and minute.
           String date = curLog.getString(curLog.getColumnIndex(CallLog.Calls.DATE));
           SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
           String dateString = formatter.format(new Date(Long.parseLong(date)));
           conDate.add(dateString);
           
           // The type column is compared as text, e.g. an incoming row gives the string of
           // INCOMING_TYPE. Any value other than incoming or outgoing is stored as "missed".
           String con_type1 = curLog.getString(curLog.getColumnIndex(CallLog.Calls.TYPE));
           if(con_type1.equals(String.valueOf(CallLog.Calls.INCOMING_TYPE))){
               conType.add("incoming");
           }else if(con_type1.equals(String.valueOf(CallLog.Calls.OUTGOING_TYPE))){
               conType.add("outgoing");
           }else{
               conType.add("missed");
           }

           // conTime gets the DURATION column as stored, not a clock time.
           String time = curLog.getString(curLog.getColumnIndex(CallLog.Calls.DURATION));
           conTime.add(time);
           
           String callId = curLog.getString(curLog.getColumnIndex(CallLog.Calls._ID));
           conId.add(callId);
       }
        curLog.close();
    }
 	 
    public void spellingThreadWord(){
		// If the text ends in a digit it is treated as a phone number, and the "unknown contact"
		// message is spoken instead of reading the digits aloud.
		// An empty text, as a hidden number gives, is spoken the same way.
		if(from.isEmpty() || from.substring(from.length()-1).matches("[0-9]"))
			speak(getResources().getString(R.string.msg_dialog_unknowcontact));
		else
			speak(from);
	}
	
// android tts message	 
	 private void speak(String string) {
		 // The utterance id is put in the parameter map. QUEUE_FLUSH drops anything still queued
		 // or playing, so a new tap cuts off the previous name.
		 HashMap<String, String> myHashAlarm = new HashMap();
	     myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(true)); 
		 MainActivity.mTts.speak(string,TextToSpeech.QUEUE_FLUSH,myHashAlarm);
	 }
	 
 	/**
 	 * Below Android M the permission is granted at install time, so the call goes straight out.
 	 */
 	public void call() {

 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			 checkPermission();
 		}
		 else {
			 CallContact();
		 }
	}

	protected void checkPermission() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(Manifest.permission.CALL_PHONE )
					!= PackageManager.PERMISSION_GRANTED) {
				// The rationale dialog appears only when the system reports that the user has
				// already refused once; OK asks again, Cancel just closes it and no call is made.
				if (shouldShowRequestPermissionRationale(
					Manifest.permission.CALL_PHONE )) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setMessage("Call Phone permission is required.");
					builder.setTitle("Please grant permission");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(
								mActivity,
								new String[]{Manifest.permission.CALL_PHONE },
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
							new String[]{Manifest.permission.CALL_PHONE  },
					MY_PERMISSION_REQUEST_CODE
			);
				}
			} else {
					// The permission is already held, so the call is placed without asking.
					CallContact();
		}
		}
	}

	@SuppressLint("MissingPermission")
	protected void CallContact() {
			// ACTION_CALL dials at once, without the dialer confirmation, using the number saved
			// by the last long press.
			Intent idialCall = new Intent(Intent.ACTION_CALL);
			idialCall.setData(Uri.parse("tel:"+number));
			startActivity(idialCall);
	}

	/**
	 * After the user grants the request, the call or delete that asked for it goes ahead.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is read. A denial, or an empty result when the request is
		// interrupted, does nothing.
		if (requestCode == MY_PERMISSION_REQUEST_CODE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (Manifest.permission.CALL_PHONE.equals(permissions[0])) {
				CallContact();
			} else {
				deleteCall(IdCall);
				readcalls();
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
	public void onBackPressed() {
		super.onBackPressed();
	}

 	/**
 	 * Builds the action dialog in code. Each button is at least a third of the screen wide and
 	 * half that high, and its icon is square at three fifths of that width, e.g. a 1080 pixel wide
 	 * screen gives buttons at least 360 by 180 with 216 pixel icons.
 	 */
 	private final void choice(){
		 final Dialog dialog = new Dialog(this);
		 ImageButton btnSMC=new ImageButton(this);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 int w=Math.round(sw/3);
		 int l=Math.round(w*3/5);
		 btnSMC.setMinimumWidth(w);
		 btnSMC.setMinimumHeight(w/2);
		 Bitmap bmp;
		 if(!isInvert){
			  bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sms);
		 }else
    	bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sms_inv);  
			// The decoded source bitmap is recycled right after the scaled version is set, and the
			// same variable is reused for the next icon.
			btnSMC.setImageBitmap(ScalingUtilities.createScaledBitmap(bmp, l,l, ScalingUtilities.ScalingLogic.CROP));
			bmp.recycle();  
	    ImageButton btnPHC=new ImageButton(this);
		btnPHC.setMinimumWidth(w);
		btnPHC.setMinimumHeight(w/2);
		 if(!isInvert){
			  bmp = BitmapFactory.decodeResource(getResources(), R.drawable.phone);
		 }else
	    	bmp = BitmapFactory.decodeResource(getResources(), R.drawable.phone_inv);  
			btnPHC.setImageBitmap(ScalingUtilities.createScaledBitmap(bmp, l, l, ScalingUtilities.ScalingLogic.CROP));
			bmp.recycle();
		ImageButton btnDelete=new ImageButton(this);
		btnDelete.setMinimumWidth(w);
		btnDelete.setMinimumHeight(w/2);
		 if(!isInvert){
			  bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
		 }else
	    	bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_inv);  
		 	btnDelete.setImageBitmap(ScalingUtilities.createScaledBitmap(bmp, l, l, ScalingUtilities.ScalingLogic.CROP));
			bmp.recycle();
	
	    dialog.setContentView(R.layout.choice_layout);
	    LinearLayout lin = (LinearLayout) dialog.findViewById(R.id.linearLayoutChoice);
	    	        
	    btnSMC.setOnClickListener(new View.OnClickListener() {    
	    	@Override 
			public void onClick(View view) {//Intent a chiamare la classe per il layout dell'sms
	    		Intent iSms = new Intent();
				// The SMS screen gets the contact text, the number as address and an empty body
				// under these extra keys.
				iSms.putExtra("contac", contact);
				iSms.putExtra("address", number);
				iSms.putExtra("body", "");
				iSms.setClass(ListCallsActivity.this, NewSmsActivity.class);
				startActivity(iSms);    
				dialog.dismiss();
			}
		}); 
	    btnPHC.setOnClickListener(new View.OnClickListener() {    
	    	@Override 
			public void onClick(View view){
	    		// call may only start a permission request; the dialog closes either way, and the
	    		// call then comes from onRequestPermissionsResult.
	    		call();
   	    		dialog.dismiss();
	    	}
		}); 
	    
	    btnDelete.setOnClickListener(new View.OnClickListener() {    
	    	@Override 
			public void onClick(View view){
	    		DeleteCallById(IdCall);
	    		dialog.dismiss();
	    	}
		});   
	    	
	    // Buttons are added in the order phone, SMS, delete, which sets their order in the layout.
	    lin.addView(btnPHC);    
	    lin.addView(btnSMC);   
	    lin.addView(btnDelete);
	    dialog.setCancelable(true);
	    dialog.show();  
	} 

 	
  /**
   * All six lists are cleared together to keep their indices aligned before the cursor is read
   * again; the adapter's copy then gets at most the first 10 names anew.
   */
  private void readcalls(){
	  conNames.clear();
	  conNumbers.clear();
	  conTime.clear();
	  conDate.clear();
	  conType.clear();
	  conId.clear();

	  // The cursor is kept in the field but closed by setCallLogs before this method returns.
	  curLog = CallLogHelper.getAllCallLogs(getContentResolver());
	  setCallLogs(curLog);  
	  adapter.clear();
	  // addAll copies from the subList view into the adapter's list, e.g. 3 calls give subList(0,
	  // 3) and 12 give subList(0, 10).
	  adapter.addAll(conNames.subList(0, Math.min(10, conNames.size())));
	  adapter.notifyDataSetChanged();
	  listView.invalidate();
 }
  
  /**
   * The parameter hides the IdCall field. The list is reloaded right away in both branches; when
   * permission has to be asked first, the delete and a second reload happen in
   * onRequestPermissionsResult after a grant.
   */
  private void DeleteCallById(String IdCall){
	  
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
			  && checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED){
		  ActivityCompat.requestPermissions(mActivity,
				  new String[]{Manifest.permission.WRITE_CALL_LOG}, MY_PERMISSION_REQUEST_CODE);
	  }
	   else {
		 deleteCall(IdCall);
	  }
	
	  readcalls();
 }
  @SuppressLint("MissingPermission")
  	protected void deleteCall(String IdCall) {
	  // Deletes by the _ID column, with the id bound as a selection argument rather than joined
	  // into the query text.
	  getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ? ", new String[]{String.valueOf(IdCall)});
	}

  /**
   * Speaks each non-space character of from, one second apart, with a further one second pause at
   * the end; any exception, such as an interrupt, ends the loop silently.
   */
  class SpeakWordThreadNum extends Thread {
	  private String word ;
			 float delay=400;
			 float timestamp=0;
			 private int pivot = 0; 
		 	public void run() {
		 		 try {
		 			 while(pivot <from.length()){ 
		 				 if (pivot != from.length()){ 
		 					word = from.substring(pivot,pivot+1); 
		 				  }
		 				 if(!word.equalsIgnoreCase(" ") ){
		 			     Thread.sleep(1000);
		 			     speak(word);  
		 				 }
		 				 pivot++;
		 			    }
		 			   Thread.sleep(1000);
		 		  } 
		 		 catch (Exception e) {}
		 	}
		 }
  
  private class MyAdapter extends ArrayAdapter<String>{

	Context context;
	
	/**
	 * conNamesList becomes the adapter's own list, which decides how many rows there are; setList
	 * then reads every shown field from the activity's parallel lists by the same position.
	 */
	public MyAdapter(Context context, int resource,int textViewResourceId, ArrayList<String> conNamesList) {
		super(context, resource, textViewResourceId, conNamesList); 
		this.context = context;
 	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
			// A new row is inflated on every call, without reusing convertView. If inflating or
			// filling it throws an Error, such as running out of memory while decoding icons, an
			// empty View is returned in place of the row.
			View itemRow=new View(ListCallsActivity.this);
			try {
					itemRow = setList(position,parent);
				} catch (Error c) {}

			return itemRow;  
	}
		
	private View setList(int position, ViewGroup parent){
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemRow = inflater.inflate(R.layout.liststyle, parent, false);	

            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
            // Only before Jelly Bean is the row painted with the theme's window background colour,
            // read from the resolved attribute data.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                itemRow.setBackgroundColor(typedValue.data);
            }

		   TextView lblName=(TextView)itemRow.findViewById(R.id.tvNameMain);
		   TextView lblNum=(TextView)itemRow.findViewById(R.id.tvNumberMain);
		   TextView tvTime=(TextView)itemRow.findViewById(R.id.tvDate);
         ImageView list_imagecall=(ImageView)itemRow.findViewById(R.id.list_imagecall);
     	   
    	   lblName.setTextAppearance(context, TEXTSIZE);
           lblName.setTextColor(textColor);
           lblNum.setTextAppearance(context, TEXTSIZENUM);
            lblNum.setTextColor(textColor);
        	  tvTime.setTextAppearance(context, TEXTSIZENUM);
        	  tvTime.setTextColor(textColor);
    	    	   
			   // A name stored as "Unknown" is replaced by the number, so such rows show the
			   // number twice.
			   if(conNames.get(position).equalsIgnoreCase("unknown"))
				  lblName.setText(conNumbers.get(position));
			   else
				  lblName.setText(conNames.get(position));  
			   lblNum.setText(conNumbers.get(position));
			  tvTime.setText(conDate.get(position));
			  // The tag links the row to its call log _ID, which the click and long press handlers
			  // read back.
			  lblName.setTag(conId.get(position));
			  Bitmap bmp;
			  // The icon follows the stored type string, with any value other than incoming or
			  // outgoing shown as missed; isInvert picks the inverted icon set.
			  if(conType.get(position).equals("incoming")){
				  if(!isInvert){
					list_imagecall.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_incomingcall));
				  }else {
	    			  bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_incomingcall_inv);
	    			  list_imagecall.setImageBitmap(bmp);
	    		  }

	          }else if(conType.get(position).equals("outgoing")){
	        	  if(!isInvert){
		    			list_imagecall.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_outgoingcall));
	    		  }else {
	    			  bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_outgoingcall_inv);
	    			  list_imagecall.setImageBitmap(bmp);
	    		  }     	  
	  	  }else{
	  		
	  		   if(!isInvert){
	    			list_imagecall.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_missedcall));
	    		  }else {
	    			  bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_missedcall_inv);
	    			  list_imagecall.setImageBitmap(bmp);
	    		  }     	  
          }
	  return itemRow;
	}
	
}

}
