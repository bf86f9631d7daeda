package com.adventnet.grouping;

/**
 * Thrown by the grouping service when a group cannot be stored, read or changed; the cause, when
 * there is one, is the framework exception that stopped it.
 */
public class GroupingException extends Exception
{
	public GroupingException(String message)
	{
		super(message);
	}

	public GroupingException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
