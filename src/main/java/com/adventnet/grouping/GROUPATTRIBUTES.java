package com.adventnet.grouping;

/**
 * Column constants for GroupAttributes, indexed 1 to 4; each row pairs one NAME with its VALUE for
 * a group and table.
 */
public final class GROUPATTRIBUTES
{
	private GROUPATTRIBUTES(){}

	public static final String TABLE = "GroupAttributes";

	/*
		This table column contains the id of each data object.
	*/
	public static final String GROUPID = "GROUPID";
	public static final int    GROUPID_IDX = 1;

	/*
		This column represents the Group Table for which attributes are specified.
	*/
	public static final String TABLENAME = "TABLENAME";
	public static final int    TABLENAME_IDX = 2;

	/*
		One attribute name
	*/
	public static final String NAME = "NAME";
	public static final int    NAME_IDX = 3;

	/*
		It is the value for the attribute NAME.
	*/
	public static final String VALUE = "VALUE";
	public static final int    VALUE_IDX = 4;

}
