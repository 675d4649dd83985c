/*
 * Groups one network's stats rows with its type and paint. This is the input that BarSeries reads
 * row by row to build the chunks of each bar.
 */
package com.sollera.app.control.graphmodel;

import android.graphics.Paint;

import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.model.Stats;

import java.util.List;

public class SocialDataRender 
{
	public final List<Stats.Row> rows; 
	public final Paint paint; 
	public final SocialNetworkType type;
	
	public SocialDataRender(List<Stats.Row> rows, SocialNetworkType type, Paint linePaint)
	{
		this.rows = rows;
		this.paint = linePaint;
		this.type = type;
	}
}
