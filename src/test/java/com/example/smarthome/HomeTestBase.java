package com.example.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.app.socket.NettyClient;
import com.example.smarthome.app.utils.ConstantUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import homeserver.HomeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh home-server stand-in on this machine, loaded from the home data
 * file (on the ports the app's settings name), and lets the app's socket and HTTP threads reach
 * the main looper while waiting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeTestBase {
	protected HomeServer server;
	/** The home signIn() started; destroyed after the test, so its receivers do not outlive it. */
	private ActivityController<MainActivity> home;

	@Before
	public void startServer() {
		// Each test gets a new server loaded from the same file, so changes one test makes to
		// server state never reach the next.
		server = HomeServer.start("stubs/homeserver/home.json", ConstantUtils.HTTP_PORT, ConstantUtils.SOCKET_PORT);
	}

	@After
	public void stopServer() throws Exception {
		// Background tasks queued by this test end here, and their results reach this test's screens.
		CountDownLatch queued = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
		// every task queued before it. The wait is capped at 5 s and its result ignored, so a
		// stuck task cannot hang teardown.
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		queued.await(5, TimeUnit.SECONDS);
		// Delivers results those tasks posted, before the screens below are destroyed.
		shadowOf(Looper.getMainLooper()).idle();
		if (home != null) {
			try {
				home.pause().stop().destroy();
			} catch (RuntimeException e) {
				// the test already ended it
			}
		}
		NettyClient.getInstance().stop();
		server.stop();
		// In a device one process holds one application; here every test makes a new one, while
		// these singletons would keep the screens of earlier tests listening.
		clearSingleton(LocalBroadcastManager.class, "mInstance");
		clearSingleton(EventBus.class, "defaultInstance");
	}

	private static void clearSingleton(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		// Static fields, so the target is null; the next getInstance()/getDefault() builds a fresh
		// instance.
		field.set(null, null);
	}

	/** Starts the home and waits until it has signed in and loaded the gateway's data. */
	protected MainActivity signIn() throws Exception {
		this.home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = this.home.get();
		final MyApplication app = MyApplication.getInstance();
		// Sign-in alone is not enough: the test waits until devices, rooms and types are all
		// loaded.
		await("sign-in", () -> app.isVerify() && !app.getAllDeviceList().isEmpty() && !app.getRoomList().isEmpty()
				&& !app.getTypeList().isEmpty());
		return home;
	}

	/** The state the app holds for a device: its own Device, which the gateway's replies update. */
	protected static String held(String devId) {
		// Throws NullPointerException if the app holds no device with that id.
		return MyApplication.getInstance().getDeviceMapById().get(devId).getSta();
	}

	/** Checks that from started an activity of class cls, and starts it as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the intent off the queue, so a second call sees the next one. If nothing was
		// started, this fails with a NullPointerException rather than an assertion.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Idles the main looper until the condition holds, failing after 30 s. */
	protected static void await(String what, Callable<Boolean> condition) throws Exception {
		// Wall-clock deadline. Idling runs what the socket and HTTP threads posted, and the 50 ms
		// sleep gives those threads time to post more.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}
}
