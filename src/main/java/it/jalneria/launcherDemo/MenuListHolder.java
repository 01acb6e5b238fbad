/*
 * Holds one list row's check box, title and detail views together.
 */
package it.jalneria.launcherDemo;

import android.widget.CheckBox;
import android.widget.TextView;

public class MenuListHolder {
	CheckBox checkBox;
	TextView txtTitle;
	TextView txtDetail;
}
