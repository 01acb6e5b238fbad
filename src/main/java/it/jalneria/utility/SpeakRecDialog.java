package it.jalneria.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows the given image while speech recognition listens; the caller dismisses it.
 */
public class SpeakRecDialog extends Dialog {

	public SpeakRecDialog(Context context, int resourceIdOfImage) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView image = new ImageView(context);
		image.setImageResource(resourceIdOfImage);
		setContentView(image);
	}
}
