package com.welvevia.apps.moneydance.view.gui.graphtool;

import com.welvevia.awt.graph.DataSet;

/**
 * The data of one graphed series: its values over time for the line and bar graphs, and its
 * total for the pie graph (null when it has no pie slice).
 */
class DataSetGroup {
    DataSet lineDataSet;
    DataSet pieDataSet;

    /**
     * pieDataSet may be null, for a series with no pie slice.
     */
    DataSetGroup(DataSet lineDataSet, DataSet pieDataSet) {
        this.lineDataSet = lineDataSet;
        this.pieDataSet = pieDataSet;
    }
}
