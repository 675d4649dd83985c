package com.sollera.app.control.graphmodel;

import com.sollera.app.model.Stats;

import java.util.ArrayList;
import java.util.List;

/**
 * A series of values, min/max etc. Used for representing the total 
 * number of followers for the from start to end date
 */
public class LinearSeries 
{
	public int maxValue;
	public int minValue = Integer.MAX_VALUE;
	public double[] steps;
	
	public List<Integer> values = new ArrayList<Integer>();

	//----------------------------------------------------------------------------------------------
	public LinearSeries(List<Stats.Row> followers, int latestPeriods)
	{
		// Reads indices 0 through latestPeriods inclusive, so it needs more than latestPeriods
		// rows. Otherwise values stays empty.
		if (followers == null || followers.size() <= latestPeriods) { 
			minValue = 0; // for safety this must be less than maxValue
		} else {
			for (int i=0; i <= latestPeriods; i++)
			{
				int v = followers.get(i).followersCount;
				values.add(v);
				if (v > maxValue) maxValue = v;
				if (v < minValue) minValue = v;
			}
		}
		
		if (maxValue == 0) maxValue = 1;
		// Guarantees maxValue is greater than minValue, so the step below is positive. Example:
		// all counts 10 give min 9 and max 10.
		if (minValue == maxValue) minValue--;
		
		calculateSteps();
	}

	//-----------------------------------------------------------------------------------------------
	private void calculateSteps() 
	{
		// Seven ticks, starting one step below minValue and clamped at 0. Example: min 100 and max
		// 150 give step 10 and ticks 90 to 150.
		steps = new double[7];
		
		int delta = maxValue - minValue;
		double oneStep = delta / 5.0;
		double bottom = minValue - oneStep;
		if (bottom < 0) bottom = 0;
		
		for (int i = 0; i < steps.length; i++) 
		{
			steps[i] = bottom + i * oneStep;
		}
	}
}
