/*
 * Stand-in for the Baidu map SDK's (com.baidu.mapapi) search result base, which no registry serves:
 * the error a result carries (NO_ERROR, or RESULT_NOT_FOUND when the stand-in can't answer).
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
