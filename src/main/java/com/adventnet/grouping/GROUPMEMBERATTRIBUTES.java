package com.adventnet.grouping;

/**
 * Column constants for GroupMemberAttributes, indexed 1 to 3; GROUPID uses the same column name as
 * the other group tables.
 */
public final class GROUPMEMBERATTRIBUTES
{
	private GROUPMEMBERATTRIBUTES(){}

	public static final String TABLE = "GroupMemberAttributes";

	/*
		This table column contains the id of each data object.
	*/
	public static final String GROUPID = "GROUPID";
	public static final int    GROUPID_IDX = 1;

	/*
		This column represents the refered Table for which attributes are specified.
	*/
	public static final String RELATIONSHIPNAME = "RELATIONSHIPNAME";
	public static final int    RELATIONSHIPNAME_IDX = 2;

	/*
		This column represents the Row id of the refered table.
	*/
	public static final String RELATIONSHIPVALUE = "RELATIONSHIPVALUE";
	public static final int    RELATIONSHIPVALUE_IDX = 3;

}
