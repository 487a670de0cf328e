/*
 * Stand-in for Google's app indexing API (com.google.android.gms.appindexing.AppIndex), which no
 * registry serves here: only the API token the app adds to its GoogleApiClient.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    private AppIndex() {
    }
}
