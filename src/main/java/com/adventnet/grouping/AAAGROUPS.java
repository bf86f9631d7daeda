package com.adventnet.grouping;

/**
 * Holds the AaaGroups table name and column names, each paired with its 1-based column position;
 * the private constructor keeps it from being instantiated.
 */
public final class AAAGROUPS
{
	private AAAGROUPS(){}

	public static final String TABLE = "AaaGroups";

	/*
		This table column contains the id of each data object.
	*/
	public static final String GROUPID = "GROUPID";
	/**
	 * The _IDX values run 1 to 7 in column order, so inserting or reordering a column means
	 * renumbering every later index.
	 */
	public static final int    GROUPID_IDX = 1;

	/*
		The column id of the creators table.
		References the AAAUSER table.
	*/
	public static final String CRID = "CRID";
	public static final int    CRID_IDX = 2;

	/*
		This column will hold the group name corresponding to each group id.
	*/
	public static final String GROUPNAME = "GROUPNAME";
	public static final int    GROUPNAME_IDX = 3;

	/*
		The name of the master table, which holds the Meta Data of the group.
		This would have the same group id as its key.
		This column would hold the name of the table.
	*/
	public static final String DOMINANTTABLENAME = "DOMINANTTABLENAME";
	public static final int    DOMINANTTABLENAME_IDX = 4;

	/*
		The name of the slave table, which holds group member details.
		This column would hold the name of the table.
	*/
	public static final String GROUPMEMBERTABLENAME = "GROUPMEMBERTABLENAME";
	public static final int    GROUPMEMBERTABLENAME_IDX = 5;

	/*
		This column would hold value indicating whether the group needs to be a part of the DEM LOGIC RULES
	*/
	public static final String AUTOSYNC = "AUTOSYNC";
	public static final int    AUTOSYNC_IDX = 6;

	/*
		The column holding the description for each group Id.
		This column would hold the description.
	*/
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int    DESCRIPTION_IDX = 7;

}
