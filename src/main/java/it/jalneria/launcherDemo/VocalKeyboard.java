package it.jalneria.launcherDemo;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Talking on-screen keyboard for the registered EditTexts of the host activity. LatinKeyboardView
 * speaks each key through mTts; this listener types the keys into the focused field.
 */
public class VocalKeyboard implements KeyboardView.OnKeyboardActionListener {

	static TextToSpeech mTts;
	private Activity mHost;
	private LatinKeyboardView mKeyboardView;
	private LatinKeyboard mQwerty;
	private LatinKeyboard mSymbols;
	private LatinKeyboard mSymbolsShift;

	public VocalKeyboard(Activity host, int viewId) {
		mHost = host;
		mQwerty = new LatinKeyboard(host, R.xml.qwerty);
		mSymbols = new LatinKeyboard(host, R.xml.symbols);
		mSymbolsShift = new LatinKeyboard(host, R.xml.symbols_shift);
		mKeyboardView = (LatinKeyboardView) host.findViewById(viewId);
		mKeyboardView.setKeyboard(mQwerty);
		mKeyboardView.setOnKeyboardActionListener(this);
		// Keys speak through the launcher's engine; without one the keyboard starts its own.
		if (MainActivity.mTts != null) {
			mTts = MainActivity.mTts;
		} else if (mTts == null) {
			mTts = new TextToSpeech(host.getApplicationContext(), null);
		}
		// This keyboard replaces the system one, which the host window would otherwise show.
		host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * The keyboard shows while this field has focus or is touched, and hides when it loses focus.
	 */
	public void registerEditText(int resid) {
		EditText edittext = (EditText) mHost.findViewById(resid);
		edittext.setShowSoftInputOnFocus(false);
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showKeyboard((EditText) v);
				} else {
					mKeyboardView.setVisibility(View.GONE);
				}
			}
		});
		edittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showKeyboard((EditText) v);
			}
		});
		if (edittext.hasFocus()) {
			showKeyboard(edittext);
		}
	}

	private void showKeyboard(EditText edittext) {
		// The enter key of every layout takes the label or icon of the field's ime action.
		mQwerty.setImeOptions(mHost.getResources(), edittext.getImeOptions());
		mSymbols.setImeOptions(mHost.getResources(), edittext.getImeOptions());
		mSymbolsShift.setImeOptions(mHost.getResources(), edittext.getImeOptions());
		mKeyboardView.invalidateAllKeys();
		mKeyboardView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		if (primaryCode == LatinKeyboardView.KEYCODE_OPTIONS) {
			// Long press on the hide key: the dictated words reach the focused field through
			// NewSmsActivity.onActivityResult.
			if (NewSmsActivity.isSpeakRec) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				mHost.startActivityForResult(intent, NewSmsActivity.VOICE_RECOGNITION_REQUEST_CODE);
			}
			return;
		}
		View focus = mHost.getWindow().getCurrentFocus();
		if (!(focus instanceof EditText)) {
			return;
		}
		EditText edittext = (EditText) focus;
		Editable editable = edittext.getText();
		int start = edittext.getSelectionStart();
		switch (primaryCode) {
		case LatinKeyboardView.label_del_key:
			if (start > 0) {
				editable.delete(start - 1, start);
			}
			break;
		case LatinKeyboardView.label_next_key:
			// Multi-line fields get a new line; single-line ones pass focus to the next field.
			if ((edittext.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
				editable.insert(start, "\n");
			} else {
				View next = edittext.focusSearch(View.FOCUS_DOWN);
				if (next != null) {
					next.requestFocus();
				}
			}
			break;
		case Keyboard.KEYCODE_SHIFT:
			if (mKeyboardView.getKeyboard() == mQwerty) {
				mKeyboardView.setShifted(!mKeyboardView.isShifted());
			} else {
				mKeyboardView.setKeyboard(mKeyboardView.getKeyboard() == mSymbols ? mSymbolsShift : mSymbols);
			}
			break;
		case Keyboard.KEYCODE_MODE_CHANGE:
			mKeyboardView.setKeyboard(mKeyboardView.getKeyboard() == mQwerty ? mSymbols : mQwerty);
			break;
		case LatinKeyboardView.label_hidden_key:
			mKeyboardView.setVisibility(View.GONE);
			break;
		default:
			String text = String.valueOf((char) primaryCode);
			editable.insert(start, mKeyboardView.isShifted() ? text.toUpperCase() : text);
			// Shift holds for one letter only.
			mKeyboardView.setShifted(false);
			break;
		}
		// The view announces the shift key by this state: upper case or the shifted symbols.
		mKeyboardView.isUpper = mKeyboardView.isShifted() || mKeyboardView.getKeyboard() == mSymbolsShift;
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
