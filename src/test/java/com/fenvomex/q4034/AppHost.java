package com.fenvomex.q4034;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;

/**
 * The host's part under Robolectric, which only records startService and stopService: hands them
 * to the one BluetoothLeService and runs the main looper.
 */
public class AppHost {
	private static ServiceController<BluetoothLeService> service;
	private static int startId = 0;

	private static boolean deliverServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		boolean delivered = false;
		Intent intent;
		// One service object takes every start, as a running service does; startId rises by one
		// for each.
		while ((intent = app.getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(BluetoothLeService.class).create();
			}
			// as the system would, without running the looper on
			service.get().onStartCommand(intent, 0, ++startId);
			delivered = true;
		}
		// A stop destroys the service, so the next start creates a new one.
		if (app.getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
		return delivered;
	}

	/**
	 * Delivers the recorded service intents and runs what the main looper has due, until neither
	 * has more.
	 */
	public static void run() {
		boolean busy = true;
		// Looped because a delivered intent can post looper tasks, and a looper task can start or
		// stop the service again.
		while (busy) {
			busy = deliverServices();
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				busy = true;
			}
		}
	}

	/**
	 * Delivers the recorded service intents, then runs the next n tasks of the main looper only.
	 */
	public static void runTasks(int n) {
		// Does not run the looper to idle, so a test can stop partway through a chain of tasks.
		for (int i = 0; i < n; i++) {
			deliverServices();
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/**
	 * Lets the app's clock run on by ms, running all that falls due.
	 */
	public static void advance(long ms) {
		run();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		run();
	}

	/**
	 * Runs the app until the condition holds, for threads (HTTP requests) that answer on the main
	 * looper; fails after ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			run();
			if (condition.call()) {
				return;
			}
			// Checked after the condition, so one last check happens after the ten seconds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in time");
			}
			// Gives background threads time to answer before the looper runs again.
			Thread.sleep(20);
		}
	}

	/**
	 * Shows the fragment in the main activity's content pane, as the slide menu does.
	 */
	public static android.view.View show(android.app.Activity activity, android.app.Fragment fragment) {
		// commitNow, so the fragment's view exists when it is returned.
		activity.getFragmentManager().beginTransaction().replace(R.id.content_pane, fragment).commitNow();
		run();
		return fragment.getView();
	}

	/**
	 * Forgets the service between tests; Robolectric gives each test a new application.
	 */
	public static void reset() {
		service = null;
	}
}
