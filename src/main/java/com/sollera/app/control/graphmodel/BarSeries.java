/*
 * Builds the stacked bars of a chart and the vertical scale they share. The constructor makes
 * resultCount bars, and bar i takes row i from every SocialDataRender, so each one's rows must
 * hold at least resultCount entries. It then finds the tallest positive stack and the deepest
 * negative stack across all bars. ScaleStepSizeCalculator turns these into seven gridline values,
 * and lineOfZeroIndex records which gridline is zero.
 */
package com.sollera.app.control.graphmodel;

import java.util.ArrayList;
import java.util.List;

public class BarSeries
{
	public int maxValue;
	public int minValue;
	public int lineOfZeroIndex;
	public double[] steps;
	public List<Bar> chartBars = new ArrayList<Bar>();
	
	//----------------------------------------------------------------------------------------------
	public BarSeries(List<SocialDataRender> dataChunks, int resultCount)
	{
		chartBars = new ArrayList<Bar>();
		for (int i = 0; i < resultCount; i++)
		{
			Bar bar = new Bar();
			for (SocialDataRender dataChunk : dataChunks) bar.addChunk(dataChunk.rows.get(i), dataChunk.type, dataChunk.paint);
			chartBars.add(bar);
		}
		calculateMinMaxValues();
		calculateSteps();
	}

	//----------------------------------------------------------------------------------------------
	public void calculateMinMaxValues()
	{
		maxValue = 0;
		minValue = 0;
		for (int i = 0; i < chartBars.size(); i++)
		{
			if (chartBars.get(i).maxValue > maxValue) maxValue = chartBars.get(i).maxValue;
			if (chartBars.get(i).minValue < minValue) minValue = chartBars.get(i).minValue;
		}

		// When no bar has a positive sum, maxValue is forced to 1, so the scale range is never
		// zero, even if every delta is zero or negative.
		if (maxValue == 0) maxValue = 1;
	}

	//----------------------------------------------------------------------------------------------
	public void calculateSteps()
	{
		steps = ScaleStepSizeCalculator.calculateSteps(maxValue, minValue);
		// Exact comparison works because the calculator snaps near-zero steps to 0.0. If no step
		// is zero, lineOfZeroIndex keeps its previous value, which is 0 on first use.
		for (int i=0; i<steps.length; i++)
			if (steps[i] == 0) { lineOfZeroIndex = i; break; }
	}
}
