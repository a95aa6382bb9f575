// Stand-in for the Baidu location client (outside library): there is no location service here; a started client
// hands its listeners only the fixes a run gives it through deliver(BDLocation).
package com.baidu.location;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Ignored here; the real client schedules its fixes by these options.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
	}

	/** Test/run hook: hands this fix to the registered listeners while the client is started. */
	public void deliver(BDLocation location) {
		if (!started)
			return;
		for (BDLocationListener l : listeners)
			l.onReceiveLocation(location);
	}
}
