package it.jalneria.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import it.jalneria.launcherDemo.R;

/**
 * The information box: the app's name as title, a short line about it and a button that closes
 * it. Creating it shows nothing.
 */
public class CustomizeDialog extends Dialog {

	public CustomizeDialog(Context context) {
		super(context);
		setTitle(R.string.app_name);
		setContentView(R.layout.dialog_layout);
		Button okButton = (Button) findViewById(R.id.OkButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
