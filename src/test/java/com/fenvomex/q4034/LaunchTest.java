package com.fenvomex.q4034;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;

import com.fenvomex.q4034.theme.premier.PremierMainActivity;
import com.fenvomex.q4034.theme.premier.PremierMainFragment;
import com.fenvomex.q4034.theme.premier.PremierNoticeFragment;
import com.fenvomex.q4034.theme.premier.PremierSlideListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherShowsTheSlideMenuAndTheMainScreen() {
		AppHost.reset();
		PremierMainActivity activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		AppHost.run();

		PremierSlideListFragment menu = (PremierSlideListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.slide_list);
		assertEquals(5, menu.mListData.size());
		assertEquals(activity.getString(R.string.demo_user), menu.mListData.get(0).getmTitle());
		assertEquals(activity.getString(R.string.premier_slide_menu_about), menu.mListData.get(4).getmTitle());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_pane) instanceof PremierMainFragment);
		// Right after launch, exactly one task from the main screen waits on the main looper.
		assertEquals(1, mainScreenTasks());

		// another screen in its place stops the main screen's weather refresh
		AppHost.show(activity, new PremierNoticeFragment());
		assertEquals(0, mainScreenTasks());
	}

	/** The main looper's waiting tasks that the main screen posted. */
	private static int mainScreenTasks() {
		int n = 0;
		// This walks the queue's private mMessages chain through each message's next field, both
		// read by reflection.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			// Matching by name prefix also counts the fragment's inner and anonymous classes,
			// whose names extend it after a $.
			if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(PremierMainFragment.class.getName())) {
				n++;
			}
		}
		return n;
	}
}
