package com.adventnet.grouping;

/**
 * Column constants for GroupMetaData, indexed 1 to 6; each row describes one column of the group's
 * dominant table.
 */
public final class GROUPMETADATA
{
	private GROUPMETADATA(){}

	public static final String TABLE = "GroupMetaData";

	/*
		This table column contains the id of each data object.
	*/
	public static final String GROUPID = "GROUPID";
	public static final int    GROUPID_IDX = 1;

	/*
		This would hold the column name in the Dominant table.
	*/
	public static final String COLUMNNAME = "COLUMNNAME";
	public static final int    COLUMNNAME_IDX = 2;

	/*
		This would hold the alias name corresponding to the column name.
	*/
	public static final String MEMBERALIAS = "MEMBERALIAS";
	public static final int    MEMBERALIAS_IDX = 3;

	/*
		The type can be 0 or 1 accordingly. 
		If the type is specified as 1 then groupalias is taken up from the member alias only. 
	*/
	public static final String GROUPALIAS = "GROUPALIAS";
	public static final int    GROUPALIAS_IDX = 4;

	/*
		The column holding the value stored in the dominant table for each group Id.
		Means it will hold the value of the data type as specified in the master table.
	*/
	public static final String COLUMNVALUE = "COLUMNVALUE";
	/**
	 * COLUMNVALUE holds the value as stored in the dominant table, so how it is read depends on
	 * COLUMNTYPE.
	 */
	public static final int    COLUMNVALUE_IDX = 5;

	/*
		The column id of the columntype table.
	*/
	public static final String COLUMNTYPE = "COLUMNTYPE";
	public static final int    COLUMNTYPE_IDX = 6;

}
