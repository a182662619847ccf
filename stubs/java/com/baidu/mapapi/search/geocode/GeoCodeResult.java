// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by Maven Central):
// answer of a forward geocode (address to point). The app asks for none, so none is made here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
