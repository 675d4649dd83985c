/*
 * User id and plan name. getPlanEnum converts the plan once and caches the result, so later
 * changes to plan are not reflected.
 */
package com.sollera.app.model;

public class User
{
	public int id;
	public String plan;

	private Plan planEnum = null;
	public Plan getPlanEnum()
	{
		if (planEnum == null) planEnum = Plan.fromString(plan);
		return planEnum;
	}

	public enum Plan
	{
		free, bronze, silver;

		//----------------------------------------------------------------------------------------------
		public static Plan fromString(String string)
		{
			// Unknown names map to free. A null plan throws NullPointerException at equals.
			return
			string.equals("free") ? free :
			string.equals("bronze") ? bronze :
			string.equals("silver") ? silver : free;
		}
	}
}
