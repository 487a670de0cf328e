/*
 * Stand-in for the old WeChat SDK's constants (com.tencent.mm.sdk.constants), which no registry
 * serves: the type of a payment request and its response.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
