/*
 * Keeps a chosen theme index in a static field shared by the whole process and applies it to an
 * activity on request. Every value, whether BLACK, BLUE or any other, maps to NeutralTheme.
 */
package it.jalneria.launcherDemo;

import android.app.Activity;

public class ThemeUtils {
	
	private static int cTheme;
	
	public final static int BLACK= 0;
	public final static int BLUE= 1;

	public static void changeToTheme(Activity activity, int theme){
		
		cTheme = theme;
		
	}
	public static void onActivityCreateSetTheme(Activity activity){
		
		switch(cTheme){
		
		default:
		case BLACK:
			activity.setTheme(R.style.NeutralTheme);
			break;
		case BLUE:
			activity.setTheme(R.style.NeutralTheme);
			break;
		}
		
	}
	
}
