/*
 * Checks the graph model's arithmetic without any Android views. It covers the tick arrays from
 * ScaleStepSizeCalculator, and the bars and line that BarSeries and LinearSeries build from Stats
 * rows. The helpers ticks and rows feed these tests. Every expected scale has seven evenly spaced
 * ticks, starting at or below the minimum and ending at or above the maximum.
 */
package com.sollera.app.control.graphmodel;

import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.model.Stats;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class GraphModelTest {

    private static void ticks(double max, double min, double... expected) {
        // Compares all ticks within 1e-9, since steps such as 0.2 are not exact in binary; the
        // message names the max/min pair that failed.
        assertArrayEquals(max + "/" + min, expected, ScaleStepSizeCalculator.calculateSteps(max, min), 1e-9);
    }

    /** Rows of a stats result: each value is a follower count when counts, else a daily delta. */
    private static List<Stats.Row> rows(boolean counts, int... values) {
        List<Stats.Row> rows = new ArrayList<>();
        for (int v : values) {
            Stats.Row r = new Stats.Row();
            if (counts) r.followersCount = v; else r.followersCountDelta = v;
            rows.add(r);
        }
        return rows;
    }

    @Test
    public void scaleStepsCoverRangeOnRoundSteps() {
        // Each row expects seven ticks on a round step that covers the range: for 120 and -30 the
        // step is 30, from -30 up to 150; for 1100 and -40 it is 250, so the lowest tick drops to
        // -250.
        ticks(120, -30, -30, 0, 30, 60, 90, 120, 150);
        ticks(1, 0, 0, 0.2, 0.4, 0.6, 0.8, 1, 1.2);
        ticks(7, 0, 0, 2, 4, 6, 8, 10, 12);
        ticks(50, 0, 0, 10, 20, 30, 40, 50, 60);
        ticks(55, 0, 0, 15, 30, 45, 60, 75, 90);
        ticks(1100, -40, -250, 0, 250, 500, 750, 1000, 1250);
        ticks(2, -1, -1.2, -0.6, 0, 0.6, 1.2, 1.8, 2.4);
    }

    @Test
    public void barsPerDayStackNetworksAndScaleFromZero() {
        // 3 days between start and end: 4 rows per network, one bar per day.
        BarSeries bars = new BarSeries(Arrays.asList(
                new SocialDataRender(rows(false, 5, -2, 0, 9), SocialNetworkType.FACEBOOK, null),
                new SocialDataRender(rows(false, 3, -4, 1, 7), SocialNetworkType.TWITTER, null)), 3);
        // Three days give three bars although each network has four rows; the fourth rows (9 and
        // 7) would stack to 16, above the series maximum of 8, so they make no bar.
        assertEquals(3, bars.chartBars.size());
        assertEquals(SocialNetworkType.TWITTER, bars.chartBars.get(1).chunks.get(1).type);
        assertEquals(-4, bars.chartBars.get(1).chunks.get(1).value);
        // Each bar stacks the networks' values of one day: bar 0 peaks at 5 + 3 = 8, bar 1 bottoms
        // at -2 + -4 = -6, and these are also the series extremes.
        assertEquals(8, bars.chartBars.get(0).maxValue);
        assertEquals(-6, bars.chartBars.get(1).minValue);
        assertEquals(8, bars.maxValue);
        assertEquals(-6, bars.minValue);
        assertArrayEquals(new double[]{-6, -3, 0, 3, 6, 9, 12}, bars.steps, 1e-9);
        // The zero line index is the position of 0 in steps: -6, -3, then 0 at index 2.
        assertEquals(2, bars.lineOfZeroIndex);

        BarSeries flat = new BarSeries(Arrays.asList(
                new SocialDataRender(rows(false, 0, 0, 0), SocialNetworkType.FACEBOOK, null)), 2);
        // All-zero deltas still get a maximum of 1, so the scale has a non-empty range, and zero
        // is the first tick.
        assertEquals(1, flat.maxValue);
        assertEquals(0, flat.lineOfZeroIndex);
    }

    @Test
    public void totalLineTakesEveryRowOfTheRange() {
        LinearSeries line = new LinearSeries(rows(true, 100, 120, 150, 130), 3);
        // With days plus one rows, every row gives a value, the fourth included.
        assertEquals(Arrays.asList(100, 120, 150, 130), line.values);
        assertArrayEquals(new double[]{90, 100, 110, 120, 130, 140, 150}, line.steps, 1e-9);

        // A flat line of 10s gets a scale ending at 10 in steps of 0.2, rather than a zero-width
        // range.
        assertArrayEquals(new double[]{8.8, 9, 9.2, 9.4, 9.6, 9.8, 10}, new LinearSeries(rows(true, 10, 10, 10, 10), 3).steps, 1e-9);
        // Fewer rows than days + 1 (or none): no line, a 0..1 scale.
        assertEquals(0, new LinearSeries(rows(true, 100, 120, 150), 3).values.size());
        // With null rows the scale is that of 1 and 0: seven ticks of 0.2, so the last one is 1.2.
        assertEquals(1.2, new LinearSeries(null, 3).steps[6], 1e-9);
    }
}
