/*
 * Stand-in for the Baidu location SDK's listener (com.baidu.location), which no registry here
 * serves. Part of the small replacement in stubs/ described in README.md.
 */
package com.baidu.location;

public interface BDLocationListener {

  void onReceiveLocation(BDLocation location);

  void onReceivePoi(BDLocation location);
}
