package it.jalneria.launcherDemo;

import android.widget.GridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstRunShowsTheTwelveTilesAndATapSpeaksItsLabel() {
		Providers.grantAll();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridLayout grid = home.findViewById(R.id.gridContainer);
		int[] labels = {R.string.main_buttonphone, R.string.main_buttonkeyboard, R.string.main_buttonfavorite,
				R.string.main_buttonvoicecall, R.string.main_buttonsms, R.string.main_buttoncontacts,
				R.string.main_buttonemail, R.string.main_buttoncamera, R.string.main_buttonimages,
				R.string.main_buttonsos, R.string.main_buttonapps, R.string.main_buttonutility};
		for (int i = 0; i < labels.length; i++)
			assertEquals(home.getString(labels[i]), grid.getChildAt(i).getTag());
		grid.getChildAt(0).performClick();
		assertEquals(home.getString(R.string.main_buttonphone), shadowOf(MainActivity.mTts).getLastSpokenText());
	}
}
