package com.adventnet.grouping;

/**
 * Column constants for IsGroupSync, one ISSYNC value per GROUPID, indexed 1 and 2.
 */
public final class ISGROUPSYNC
{
	private ISGROUPSYNC(){}

	public static final String TABLE = "IsGroupSync";

	/*
		This table column contains the id of each data object.
	*/
	public static final String GROUPID = "GROUPID";
	public static final int    GROUPID_IDX = 1;

	/*
		This column would have the last Sync rule id of the DEM RULE which was applied on the Group
	*/
	public static final String ISSYNC = "ISSYNC";
	public static final int    ISSYNC_IDX = 2;

}
