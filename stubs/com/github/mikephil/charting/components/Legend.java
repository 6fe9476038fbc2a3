// Stand-in for MPAndroidChart 2.x (not served): the chart legend (only switched on/off by the app).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
