package com.adventnet.grouping;

/**
 * Column constants for Template, indexed 1 to 4; TEMPLATEID is the same column name GroupTemplate
 * uses to refer to a template.
 */
public final class TEMPLATE
{
	private TEMPLATE(){}

	public static final String TABLE = "Template";

	/*
		This table column contains the id of each data object.
	*/
	public static final String TEMPLATEID = "TEMPLATEID";
	public static final int    TEMPLATEID_IDX = 1;

	/*
		This column will hold the template name corresponding to each template id.
	*/
	public static final String TEMPLATENAME = "TEMPLATENAME";
	public static final int    TEMPLATENAME_IDX = 2;

	/*
		The name of the select query which is used as the Template
	*/
	public static final String SELECTQUERYID = "SELECTQUERYID";
	public static final int    SELECTQUERYID_IDX = 3;

	/*
		The column holding the description for each template Id.
		This column would hold the description.
	*/
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int    DESCRIPTION_IDX = 4;

}
