/*
 * Stand-in for the Baidu map SDK's OverlayOptions (the Baidu map SDK can't be had here).
 * What BaiduMap.addOverlay is given; each kind makes its own Overlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay newOverlay();
}
