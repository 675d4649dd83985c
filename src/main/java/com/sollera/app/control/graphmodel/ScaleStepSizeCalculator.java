/*
 * Picks a round step size for a chart axis and returns seven gridline values starting at or below
 * min. The span max + |min| is divided by five, scaled below ten by powers of ten, rounded up to a
 * candidate from a table, then scaled back. Example: max 37 and min -12 give a span of 49 and a
 * raw step of 9.8. The candidate is 10, so the steps are -20, -10, 0, 10, 20, 30, 40.
 */
package com.sollera.app.control.graphmodel;

public class ScaleStepSizeCalculator
{
	private static double mUnder1Steps[] = { 0.2, 0.4, 0.6, 0.8 };
	private static double mUnder10Steps[] = { 1, 2, 3, 4, 5, 7, 10 };
	private static double mOver10Steps[] = { 1.5, 2, 2.5, 3, 4, 5, 7.5, 10 };
	
	//-------------------------------------------------------------------------------					
	public static double[] calculateSteps(double max, double min)
	{
		double[] steps = new double[7];

		// get the total view value
		double viewValue = max + Math.abs(min);
		double oneStepSize = viewValue / 5.0;
		
		double[] possibleSteps;
		// The table is chosen from the unscaled size. Example: max 230 and min 0 give 46, so the
		// over-10 table is used. 46 reduces to 4.6, 5 is picked, and the step becomes 50.
		if (oneStepSize < 1.0)
			possibleSteps = mUnder1Steps;
		else if (oneStepSize <= 10)
			possibleSteps = mUnder10Steps;
		else
			possibleSteps = mOver10Steps;

		// reduce the stepSize below 10, remembering the power of 10 removed
		double oneStepSizeReduced = oneStepSize;
		double powersOf10 = 1.0;
		while (oneStepSizeReduced >= 10.0)
		{
			oneStepSizeReduced /= 10.0;
			powersOf10 *= 10.0;
		}

		// identify nearest step size
		double closeEnoughStepSize = 0.0;
		// Takes the first candidate not smaller than the reduced size. If none is large enough,
		// the loop ends holding the last candidate.
		for (int i = 0; i < possibleSteps.length; i++)
		{
			closeEnoughStepSize = possibleSteps[i];
			if (closeEnoughStepSize >= oneStepSizeReduced) break;
		}

		closeEnoughStepSize = closeEnoughStepSize * powersOf10;
		// floor rounds min down to a multiple of the step, so the first gridline is at or below
		// min. A min of 0 starts at exactly 0.
		steps[0] = Math.floor(min/closeEnoughStepSize) * closeEnoughStepSize;
		for (int i = 1; i < steps.length; i++)
		{
			steps[i] = steps[i - 1] + closeEnoughStepSize;
			// snap values close to zero to exactly zero
			final double TOO_CLOSE = 0.09;
			// Repeated floating-point additions, such as steps of 0.2 from -0.6, can land slightly
			// off zero. Snapping makes the zero line exact.
			if (steps[i] > -TOO_CLOSE && steps[i] < TOO_CLOSE) steps[i] = 0.0;
		}
		
		return steps;
	}
}
