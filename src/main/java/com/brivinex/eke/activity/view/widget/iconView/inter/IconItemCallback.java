/*
 * Callback contract for adding GraphPoint items, given either as varargs or as a List.
 */
package com.brivinex.eke.activity.view.widget.iconView.inter;

import com.brivinex.eke.activity.view.widget.iconView.model.GraphPoint;

import java.util.List;

public interface IconItemCallback {
    void addIcons(GraphPoint... points);
    void addIcons(List<GraphPoint> points);
}
