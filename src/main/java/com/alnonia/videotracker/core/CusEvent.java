/*
 * Carries only a source and a string key; listeners compare the key to pick the events they
 * handle.
 */
package com.alnonia.videotracker.core;

import java.util.EventObject;

/**
 * An event of the tracker, told apart by its key (e.g. "_UpdateSfrEventKey" when the send
 * frequency changes).
 */
public class CusEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String _key;

	public CusEvent(Object source, String key) {
		super(source);
		_key = key;
	}

	public String getKey() {
		return _key;
	}
}
