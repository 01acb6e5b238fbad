/*
 * Keyboard that creates every key from XML as a LatinKey and remembers the key whose first code is
 * LatinKeyboardView.label_next_key as its enter key. setImeOptions later relabels that key to
 * match the current editor's action: a text label for go, next and send, and an icon for search
 * and for everything else. LatinKey adjusts the touch test for the hidden options key.
 */
package it.jalneria.launcherDemo;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

public class LatinKeyboard extends Keyboard {

    /**
     * Null until a key with label_next_key's code is parsed; if several keys match, the last one
     * parsed wins.
     */
    private Key mEnterKey;

    public LatinKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    public LatinKeyboard(Context context, int layoutTemplateResId,
            CharSequence characters, int columns, int horizontalPadding) {
        super(context, layoutTemplateResId, characters, columns, horizontalPadding);
    }

    static class LatinKey extends Keyboard.Key {

        public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y,parser);
        }

        // the hidden key's touch area is shifted up by 10 pixels
        @Override
        public boolean isInside(int x, int y) {
            return super.isInside(x, codes[0] == LatinKeyboardView.label_hidden_key ? y - 10 : y);
        }
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        // Every key, not only special ones, is created as a LatinKey so the hidden-key hit test
        // applies.
        Key key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == LatinKeyboardView.label_next_key) {
            mEnterKey = key;
        } 
        return key;
    }

    /**
     * This looks at the ime options given by the current editor, to set the
     * appropriate label on the keyboard's enter key (if it has one).
     */
    void setImeOptions(Resources res, int options) {
        // Layouts without such a key are left unchanged.
        if (mEnterKey == null) {
            return;
        }

        // Masking keeps only the action bits and the no-enter-action flag. When that flag is set
        // the value matches no case, so the key falls back to the return icon. Example:
        // IME_ACTION_GO combined with IME_FLAG_NO_ENTER_ACTION masks to 0x40000002, which goes to
        // default.
        switch (options&(EditorInfo.IME_MASK_ACTION|EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_go_key);
                break;
            case EditorInfo.IME_ACTION_NEXT:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_next_key);
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                // KeyboardView draws a key's label in preference to its icon, so the icon cases
                // must clear the label; iconPreview is left as loaded.
                mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
                mEnterKey.label = null;
                break;
            case EditorInfo.IME_ACTION_SEND:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_send_key);
                break;
            default:
                mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
                mEnterKey.label = null;
                break;
        }
    }
}
