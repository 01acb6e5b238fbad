package it.jalneria.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

import it.jalneria.launcherDemo.R;

/**
 * A busy sign on a transparent window: just the given image, until the caller dismisses it.
 */
public class TransparentProgressDialog extends Dialog {

	public TransparentProgressDialog(Context context, int resourceIdOfImage) {
		super(context, R.style.TransparentProgressDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView image = new ImageView(context);
		image.setImageResource(resourceIdOfImage);
		setContentView(image);
	}
}
