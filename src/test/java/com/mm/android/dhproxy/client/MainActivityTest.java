/*
 * One Robolectric test starts MainActivity, checks two views of its layout and opens its options
 * menu.
 */
package com.mm.android.dhproxy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.mm.arc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the activity opens with the defence layout, and its options menu inflates. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void opensWithTheDefenceLayoutAndItsMenu() {
		// The activity goes through its whole start-up and is made visible before any view is
		// looked up.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// The label is compared as shown text, so a changed string resource or layout makes this
		// fail.
		assertEquals("Arm all", ((TextView) main.findViewById(R.id.tv_def_all)).getText().toString());
		assertNotNull(main.findViewById(R.id.area_imageview));

		// The menu key: the window builds the options menu through onCreateOptionsMenu, whose
		// inflate throws unless it names a menu resource.
		main.openOptionsMenu();
	}
}
