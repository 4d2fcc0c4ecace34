/*
 * Stand-in for the map SDK, which needs a native renderer and the vendor's servers.
 * MKPoiResult: only a parameter type of MKSearchListener; the stand-in has no POI search.
 */
package com.baidu.mapapi;

public class MKPoiResult {
}
