/*
 * Builds one stacked chart bar from per-network follower deltas. Each added chunk keeps its stats
 * row, network and paint. The bar also keeps two running sums: maxValue adds up the positive
 * deltas and minValue the negative ones, so gains stack above zero and losses below it.
 */
package com.sollera.app.control.graphmodel;

import android.graphics.Paint;

import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.model.Stats;

import java.util.ArrayList;
import java.util.List;

public class Bar
{
	public List<BarChunk> chunks;
	public int maxValue = 0;
	public int minValue = 0;
	public int top;
	public int bottom;

	//---------------------------------------------------------------------------------------------
	public Bar()
	{
		chunks = new ArrayList<BarChunk>();
	}

	//---------------------------------------------------------------------------------------------
	public void addChunk(Stats.Row follower, SocialNetworkType networkType, Paint linePaint)
	{
		adjustMaxMin(follower.followersCountDelta);
		BarChunk chunk = new BarChunk(follower, networkType, linePaint);
		chunks.add(chunk);
	}

	//---------------------------------------------------------------------------------------------
	private void adjustMaxMin(int v)
	{
		// Example: deltas 5, -3 and 2 give maxValue 7 and minValue -3. A zero delta changes
		// neither sum.
		if (v > 0) maxValue += v;
		if (v < 0) minValue += v;
	}
}
