package it.jalneria.launcherDemo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * The contact picker NewSmsActivity opens for a result: the same screen as ContactListPhoneActivity,
 * but a long press returns the contact under "contac" instead of calling. Back returns no data.
 */
public class ContactListPhoneSmsActivity extends ContactListPhoneActivity {

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ContactBean mItem = (ContactBean) parent.getItemAtPosition(position);
		Intent data = new Intent();
		data.putExtra("contac", new ParcelableBean(mItem));
		setResult(RESULT_OK, data);
		finish();
		return true;
	}
}
