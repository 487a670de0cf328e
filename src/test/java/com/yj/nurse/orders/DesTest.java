/*
 * Checks that the app's DES coding and the test server's agree both ways, using the key the app
 * passes. Text the app codes decodes on the server, and text the server codes decodes in the app.
 * Both sides also code the same JSON to the same string.
 */
package com.yj.nurse.orders;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.server.CustomerOrders;
import com.yj.nurse.util.DesUtil;

import org.junit.Test;

import javax.crypto.Cipher;

/** C8: the payment fields' DES coding agrees both ways with the server's, key as the app names it. */
public class DesTest extends OrdersCase {

    @Test
    public void roundTripWithServersCoding() throws Exception {
        String key = "YOUR_DES_KEY";
        String json = new JSONObject().fluentPut("uuid", customer.getString("uuid")).fluentPut("order_id", "1001")
                .fluentPut("type", 2).toJSONString();
        String coded = DesUtil.encryptDES(json, key);
        assertEquals(json, CustomerOrders.des(coded, Cipher.DECRYPT_MODE));
        String fee = "250.00 基础护理";
        assertEquals(fee, DesUtil.decryptDES(CustomerOrders.des(fee, Cipher.ENCRYPT_MODE), key));
        // Equal output shows that both sides code the same input and key to the same string.
        assertEquals(coded, CustomerOrders.des(json, Cipher.ENCRYPT_MODE));
    }
}
