/*
 * Keyboard view that speaks keys aloud through VocalKeyboard's static text-to-speech engine as a
 * finger touches or slides over them, then passes every event on to standard KeyboardView
 * handling. Special keys are announced by names from keyCod, and other keys by their label. The
 * last spoken label or code is remembered, so a key is voiced once while the finger stays on it,
 * and touch-up clears that memory. Long presses open options from the hidden key, flip or clear
 * the upper-case state, and reach the base class only after a click and a repeated touch on the
 * same key.
 */
package it.jalneria.launcherDemo;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.List;

/**
 * @see Keyboard
 */
public class LatinKeyboardView extends KeyboardView {
	
    /**
     * Code sent to the action listener when the hidden key is long-pressed.
     */
    static final int KEYCODE_OPTIONS = -100;	
    static final int label_hidden_key= -3;
    static final int label_del_key=-5;
    
   

    static final int label_next_key = 10;
    static final int label_lower_key = -1002;
    static final int label_upper_key = -1001;
    static final int label_blank_key=32;
    static final int label_left_bracket_key=40;
    static final int label_right_bracket_key=41;
    static final int label_colon_key=58;
    static final int label_semi_colon_key=59;
    static final int label_question_mark_key=63;
    static final int label_exclamation_mark_key=33;
    static final int label_period_key=46;
    static final int label_comma_key=44;
    static final int label_apostrophe_key=39;
    static final int label_quote_key=34;
    static final int label_suspension_key=8230;
    
    
    /**
     * Code of the last spoken unlabelled key. Neither -9999 nor -999 equals any key code defined
     * here, so the first touch always speaks.
     */
    private int keyCodes=-9999;
    /**
     * Within this class it changes only in onLongPress and is used to pick the shift key's spoken
     * name.
     */
    public boolean isUpper=false;
    private Boolean isSound=true;
    private HashMap<Integer,String> keyCod=new HashMap<Integer,String>();
    /**
     * Last spoken label, compared case-insensitively, so keys whose labels differ only in case are
     * not re-announced while sliding.
     */
    private String keyLabel="";
    public boolean isLongTime=false;
    private boolean isPressed=false;
    /**
     * Counts consecutive touch-downs on the same key code after the first; codeSelect holds the
     * previous touch-down's code.
     */
    private int count=0;
    /**
     * Position of the last touch-down, used on touch-up to tell a click from a drag.
     */
    private float X0;
    private float Y0;
    private int codeSelect;
    

    
    /**
     * Only this constructor fills keyCod. With the three-argument one the map stays empty, so
     * labelled keys are spoken by their label.
     */
    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyCod.put(label_next_key, context.getString(R.string.label_next_key));
        keyCod.put(label_del_key, context.getString(R.string.label_del_key));
        keyCod.put(label_upper_key, context.getString(R.string.label_upper_key));
        keyCod.put(label_lower_key, context.getString(R.string.label_lower_key));
        keyCod.put(label_blank_key, context.getString(R.string.label_blank_key));
        keyCod.put(label_hidden_key, context.getString(R.string.label_hidden_key));
        keyCod.put(label_left_bracket_key, context.getString(R.string.label_left_bracket_key));
        keyCod.put(label_right_bracket_key, context.getString(R.string.label_right_bracket_key));
        keyCod.put(label_colon_key, context.getString(R.string.label_colon_key));
        keyCod.put(label_semi_colon_key, context.getString(R.string.label_semi_colon_key));
        keyCod.put(label_question_mark_key, context.getString(R.string.label_question_mark_key));
        keyCod.put(label_exclamation_mark_key, context.getString(R.string.label_exclamation_mark_key));
        keyCod.put(label_period_key, context.getString(R.string.label_period_key));
        keyCod.put(label_comma_key, context.getString(R.string.label_comma_key));
        keyCod.put(label_apostrophe_key, context.getString(R.string.label_apostrophe_key));
        keyCod.put(label_quote_key, context.getString(R.string.label_quote_key));
        keyCod.put(label_suspension_key, context.getString(R.string.label_suspension_key));
    
    }
    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
       
    }
    @Override
    protected boolean onLongPress(final Key key) {
    	
  
        // The hidden key sends KEYCODE_OPTIONS and consumes the long press, skipping the base
        // popup.
        if (key.codes[0] == label_hidden_key) {
            getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
            isLongTime=true;
            return true;
        }else{
        	
        // Long-pressing the key with code -1 flips isUpper, and long-pressing any other key while
        // upper case is on turns it off. This runs before the check below, even when that check
        // then refuses the press.
        if (key.codes[0] ==-1){
        	isUpper=!isUpper;
        }
        else{
        	if(isUpper){
        		isUpper=!isUpper;
        	}
        }
        
        	
        	
        	// The base long press runs only once a touch-up that moved under 10 px on each axis
        	// has been seen and the same key was touched down at least twice in a row; count is
        	// then reset. Example: the first down on a key sets count to 0 and a second down gives
        	// 1, so a long press on that second touch reaches super. isPressed is not cleared
        	// again, so after the first click only count decides. Returning false lets the touch
        	// continue as a normal press.
        	if((isPressed)&(count>=1)){
            isLongTime=true;
            count=0;
            return super.onLongPress(key);
        	
        	}else{
            	
            	return false;
            	}
        	
        }
           
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent me) {
    	List<Key> keys;
    	// Keys are fetched on every event, so a keyboard must already be set on the view.
    	keys=this.getKeyboard().getKeys();
    	
    switch(me.getAction()) {
      case MotionEvent.ACTION_DOWN:
          	
          // Every key under the point is checked, with no break, so each matching key is spoken
          // and counted.
          X0 = me.getX();
          Y0 = me.getY();
          for(Key key : keys) {
	             if(key.isInside((int)me.getX(), (int)me.getY())) {
	            	 
	            	 // Labelled keys are compared by label and icon-only keys by code, so speech
	            	 // starts only on a change of key; QUEUE_FLUSH cuts off the previous
	            	 // announcement.
	            	 if(key.label!=null){
	            		
	            		 if(!keyLabel.equalsIgnoreCase((String)key.label)){
	            		 if(keyCod.get(key.codes[0])!=null){
	            			 VocalKeyboard.mTts.speak(keyCod.get(key.codes[0]), TextToSpeech.QUEUE_FLUSH, null);
	            		 }else{
	            		 VocalKeyboard.mTts.speak((String)key.label, TextToSpeech.QUEUE_FLUSH, null);
	            		 }
	            		 keyLabel=(String)key.label;
	            		 }
	            		 
	            	}
	            	 else {
	            		 if(key.codes[0]!=keyCodes){
	            			 // The key with code -1 is announced with the lower-case name while
	            			 // isUpper is true and the upper-case name otherwise.
	            			 if((isUpper)&(key.codes[0]==-1)){
	            				 VocalKeyboard.mTts.speak(keyCod.get(label_lower_key), TextToSpeech.QUEUE_FLUSH, null);
	            			 }
	            			 else if((!isUpper)&(key.codes[0]==-1)){
	            				 VocalKeyboard.mTts.speak(keyCod.get(label_upper_key), TextToSpeech.QUEUE_FLUSH, null);
	            			 }
	            			 else{
	            			 VocalKeyboard.mTts.speak(keyCod.get(key.codes[0]), TextToSpeech.QUEUE_FLUSH, null);
	            			 }
	            		 keyCodes=key.codes[0];
	            		 }
	            	 }
	            	 // The same code as the previous touch-down increments count, and any other
	            	 // key resets it to 0.
	            	 if(codeSelect==key.codes[0]){
	            		 count++;
	            		 
	            	 }else{
	            		 count=0;
	            	 }
	            	 codeSelect=key.codes[0];
	            	 
	            }
	         }
	    break;
		
      case MotionEvent.ACTION_UP:
    	  
    	  // Clearing the remembered key lets the next touch speak again, even on the same key.
    	  keyCodes=-999;
    	  keyLabel="";
    	  float dX= Math.abs(X0 - me.getX());
	      float dY= Math.abs(Y0 - me.getY());
	      // A release within 10 px of the touch-down on both axes counts as a click for
	      // onLongPress.
	      if(dX<10 && dY<10){
	            // It's click.
	            
	    	  isPressed=true;
	      }
	      break;
    	 
      case MotionEvent.ACTION_MOVE:

    	  // Sliding repeats the touch-down announcement logic but does not update count or
    	  // codeSelect.
    	  for(Key key : keys) {
    		  if(key.isInside((int)me.getX(), (int)me.getY())) {
    			  if(key.label!=null){
    				  if(!keyLabel.equalsIgnoreCase((String)key.label)){
    					  if(keyCod.get(key.codes[0])!=null){
    						  VocalKeyboard.mTts.speak(keyCod.get(key.codes[0]), TextToSpeech.QUEUE_FLUSH, null);
    					  }else{
    						  VocalKeyboard.mTts.speak((String)key.label, TextToSpeech.QUEUE_FLUSH, null);
    					  }
    					  keyLabel=(String)key.label;
    				  }
    			  }else{
    				  if(key.codes[0]!=keyCodes){
              			 if((isUpper)&(key.codes[0]==-1)){
              				 VocalKeyboard.mTts.speak(keyCod.get(label_lower_key), TextToSpeech.QUEUE_FLUSH, null);
              			 }
              			 else if((!isUpper)&(key.codes[0]==-1)){
              				 VocalKeyboard.mTts.speak(keyCod.get(label_upper_key), TextToSpeech.QUEUE_FLUSH, null);
              			 }
              			 else{
              			 VocalKeyboard.mTts.speak(keyCod.get(key.codes[0]), TextToSpeech.QUEUE_FLUSH, null);
              			 }
                   		 keyCodes=key.codes[0];
                   		 
    				  }
    				  
    			  }
    			  
    		  }
    	  }
    	  
    	  
       
      // ACTION_MOVE has no break and falls through here; this case only breaks.
      case MotionEvent.ACTION_CANCEL:
         
          break;    
    }

  

    // The base class still handles every event, so key presses and long-press timing work as
    // usual.
    return super.onTouchEvent(me); 

  }
}
