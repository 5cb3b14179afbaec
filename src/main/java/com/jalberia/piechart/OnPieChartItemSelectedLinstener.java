/*
 * Listener called with a selected pie chart item's index, name, size and ratio.
 */
package com.jalberia.piechart;

public interface OnPieChartItemSelectedLinstener {

	public void onPieChartItemSelected(PieChartView view, int index,
			String itemName, float itemSize, float ratio, boolean isFromLegend,
			float sweepAngleCount);

}
