// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): base of the chart
// components (axes, legend); e(boolean) switches a component on or off (shrunk setEnabled).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    boolean enabled = true;
    int textColor = 0xff000000;

    public void e(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTextColor() {
        return textColor;
    }
}
