package com;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each event fired by the loader thread to every listener added here.
 */
public class Changes {
	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void fireChange(ChangeEvent evt) {
		for (ChangeListener l : listeners)
			l.changeEventOccurred(evt);
	}
}
