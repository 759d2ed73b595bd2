package com;

import java.util.EventListener;

/**
 * Receives the progress events that the loader thread fires through Changes.
 */
public interface ChangeListener extends EventListener {
	public void changeEventOccurred(ChangeEvent evt);
}
