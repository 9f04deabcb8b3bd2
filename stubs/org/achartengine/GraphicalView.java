// Stand-in for AChartEngine's chart view: a plain View that draws nothing of the chart.
package org.achartengine;

import android.content.Context;
import android.view.View;

public class GraphicalView extends View {
	public GraphicalView(Context context) {
		super(context);
	}

	public void repaint() {
		// Invalidates at once; AChartEngine posts it.
		invalidate();
	}
}
