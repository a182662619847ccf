// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by Maven Central):
// base of every search answer: its error code.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
