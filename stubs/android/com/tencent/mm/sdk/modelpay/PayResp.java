/*
 * Stand-in for the old WeChat SDK's payment response (com.tencent.mm.sdk.modelpay.PayResp), which
 * no registry serves: what IWXAPI.handleIntent hands to the event handler after a payment.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public String prepayId;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
