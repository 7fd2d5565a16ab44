/*
 * Stand-in for the Baidu location SDK's client options (com.baidu.location), which no registry
 * here serves. It only holds what is set; LocationClient reads openGps. The coordinate type is
 * kept, not applied.
 */
package com.baidu.location;

public class LocationClientOption {

  private boolean openGps;
  private String  coorType;
  private int     priority;
  private String  prodName;
  private String  serviceName;
  private int     scanSpan;

  public void setOpenGps(boolean openGps) {
    this.openGps = openGps;
  }

  public boolean isOpenGps() {
    return openGps;
  }

  public void setCoorType(String coorType) {
    this.coorType = coorType;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setProdName(String prodName) {
    this.prodName = prodName;
  }

  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  /**
   * Unread: no repeats, unlike the real SDK, which relocates every span of 1000 ms or more.
   */
  public void setScanSpan(int scanSpan) {
    this.scanSpan = scanSpan;
  }
}
