/*
 * Stand-in for the Baidu location SDK's BDLocationListener (the Baidu location SDK can't be had
 * here). LocationClient calls it on the main looper with each fix.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
