/*
 * Keeps listeners in the order added and calls them, in that order, on the thread that calls
 * notifies.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.debug.TrackerLog;

import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event to every listener added; a listener that throws does not stop the others.
 */
public class EventListenerManager {

	public interface CusEventListener extends EventListener {
		void handleEvent(CusEvent event);
	}

	/**
	 * Copy-on-write: notifies iterates a snapshot, so a listener may add listeners during an event
	 * without a ConcurrentModificationException; a listener added then first hears the next event.
	 */
	private final List<CusEventListener> _listeners = new CopyOnWriteArrayList<CusEventListener>();

	public void addListener(CusEventListener listener) {
		_listeners.add(listener);
	}

	public void notifies(CusEvent event) {
		for (CusEventListener listener : _listeners) {
			try {
				listener.handleEvent(event);
			} catch (Exception exp) {
				TrackerLog.e("Error", "EventListenerManager.notifies - " + event.getKey() + ": "
						+ exp.getMessage(), exp);
			}
		}
	}
}
