// Stand-in for AChartEngine (a chart renderer, served by no registry): only what ActivityGraph calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		// Ignores dataset, renderer and format, which AChartEngine charts.
		return new GraphicalView(context);
	}
}
