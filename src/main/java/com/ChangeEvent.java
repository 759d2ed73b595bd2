package com;

import java.util.EventObject;

/*
 * Event carrying a change type and the loading thread it came from.
 */
public class ChangeEvent extends EventObject
{
	public int type = 0;
	public LoadingThread thread = null;
	private static final long serialVersionUID = 1L;

	public ChangeEvent(Object source, LoadingThread lt)
	{
		super(source);
		// The source must be an Integer, because it also serves as the change type.
		type = (Integer)source;
		thread = lt;
	}
}
