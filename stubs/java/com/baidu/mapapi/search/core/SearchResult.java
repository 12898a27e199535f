/*
 * Stand-in for the Baidu search SDK's SearchResult (the Baidu map SDK can't be had here).
 * Base of every search result: error tells whether the stand-in search found anything.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
