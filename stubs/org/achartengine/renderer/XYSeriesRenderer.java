// Stand-in for AChartEngine's series renderer: nothing is drawn, so its settings are not kept.
package org.achartengine.renderer;

public class XYSeriesRenderer {
	public void setColor(int color) {}
	public void setLineWidth(float width) {}
	public void setShowLegendItem(boolean show) {}
}
