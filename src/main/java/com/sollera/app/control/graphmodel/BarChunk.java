/*
 * Holds one segment of a stacked bar: a stats row, its network type and the paint to draw it with.
 * value is copied from the row's followersCountDelta at construction, so later edits to the row do
 * not change it.
 */
package com.sollera.app.control.graphmodel;

import android.graphics.Paint;

import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.model.Stats;

public class BarChunk
{
	public final int value;
	public final Stats.Row statsRow;
	public final SocialNetworkType type;
	public final Paint paint;

	//---------------------------------------------------------------------------------------------
	public BarChunk(Stats.Row statsRow, SocialNetworkType networkType, Paint linePaint)
	{
		value = statsRow.followersCountDelta;
		this.statsRow = statsRow;
		this.type = networkType;
		this.paint = linePaint;
	}
}
