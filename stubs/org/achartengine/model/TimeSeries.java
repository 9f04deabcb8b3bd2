// Stand-in for AChartEngine's time series: keeps the points added to it.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class TimeSeries {
	final List<double[]> points = new ArrayList<double[]>();

	/**
	 * The title is dropped; AChartEngine keeps it.
	 */
	public TimeSeries(String title) {
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public void remove(int index) {
		points.remove(index);
	}

	public int getItemCount() {
		return points.size();
	}
}
