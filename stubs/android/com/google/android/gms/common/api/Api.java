/*
 * Stand-in for Google Play services' API token (com.google.android.gms.common.api.Api), which no
 * registry serves here: only a value to hand to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
