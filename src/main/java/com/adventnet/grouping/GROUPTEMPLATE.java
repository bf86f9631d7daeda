package com.adventnet.grouping;

/**
 * Column constants for GroupTemplate, linking a GROUPID to a TEMPLATEID, indexed 1 to 3.
 */
public final class GROUPTEMPLATE
{
	private GROUPTEMPLATE(){}

	public static final String TABLE = "GroupTemplate";

	/*
		This table column contains the id of each data object.
	*/
	public static final String GROUPID = "GROUPID";
	public static final int    GROUPID_IDX = 1;

	/*
		Id of the Template
	*/
	public static final String TEMPLATEID = "TEMPLATEID";
	public static final int    TEMPLATEID_IDX = 2;

	/*
		Values which would be used by the what if user. 
	*/
	public static final String CRITERIA = "CRITERIA";
	public static final int    CRITERIA_IDX = 3;

}
