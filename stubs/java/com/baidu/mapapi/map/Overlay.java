/*
 * Stand-in for the Baidu map SDK's Overlay (the Baidu map SDK can't be had here).
 * Something drawn on a MapView (a Marker or a Polyline); overlays are drawn in zIndex order.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {

    final int zIndex;

    Overlay(int zIndex) {
        this.zIndex = zIndex;
    }
}
