// Stand-in for AChartEngine's chart renderer: keeps the axis ranges, which ActivityGraph scrolls;
// nothing is drawn, so the other settings are not kept.
package org.achartengine.renderer;

import android.graphics.Paint;

public class XYMultipleSeriesRenderer {
	double xAxisMin, xAxisMax, yAxisMin, yAxisMax;

	public double getXAxisMin() { return xAxisMin; }
	public double getXAxisMax() { return xAxisMax; }
	public void setXAxisMin(double min) { xAxisMin = min; }
	public void setXAxisMax(double max) { xAxisMax = max; }
	public void setYAxisMin(double min) { yAxisMin = min; }
	public void setYAxisMax(double max) { yAxisMax = max; }

	public void setAxesColor(int color) {}
	public void setGridColor(int color) {}
	public void setMargins(int[] margins) {}
	public void setApplyBackgroundColor(boolean apply) {}
	public void setMarginsColor(int color) {}
	public void setBackgroundColor(int color) {}
	public void setShowGrid(boolean show) {}
	public void setShowLegend(boolean show) {}
	public void setXLabels(int count) {}
	public void setYLabels(int count) {}
	public void setYLabelsColor(int scale, int color) {}
	public void setYLabelsAlign(Paint.Align align) {}
	public void setShowLabels(boolean show) {}
	public void setZoomEnabled(boolean x, boolean y) {}
	public void setPanEnabled(boolean x, boolean y) {}
	public void setLabelsTextSize(float size) {}
	/**
	 * This addSeriesRenderer drops the renderer, unlike AChartEngine, which adds it to the list
	 * the chart draws its series with.
	 */
	public void addSeriesRenderer(XYSeriesRenderer renderer) {}
}
