package com.privania.android.pet.doctor;

import com.privania.android.pet.doctor.talk.SocketIOMananger;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

/**
 * Robolectric hook run before each test: statics of the app and its libraries that outlive a test in
 * one JVM start as a new process has them. ButterKnife's click debouncer is re-enabled (its re-enable
 * post dies with the last test's looper), the last test's socket is closed, and the event bus holds no
 * screens of earlier tests.
 */
public class FreshProcessState implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		try {
			setStatic(DebouncingOnClickListener.class, "enabled", true);
			setStatic(EventBus.class, "defaultInstance", null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (SocketIOMananger.mSocket != null) {
			SocketIOMananger.mSocket.disconnect();
			SocketIOMananger.mSocket.off();
			SocketIOMananger.mSocket = null;
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
