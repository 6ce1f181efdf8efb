/*
 * Checks that the parameter builders join key=value pairs in key order and form-encode values,
 * with space as + and & and = escaped. It also checks that the signed search builder appends a
 * sign field.
 */
package com.valvavia.internet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TreeMap;

public class HttpParamsUtilsTest {

    @Test
    public void plainBuildersJoinInKeyOrder() {
        // Login puts password before username because the keys are sorted.
        assertEquals("password=a%26b%3Dc&username=demo%40valvavia.com", HttpParamsUtils.getLoginParms("demo@valvavia.com", "a&b=c"));
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("password", "p&w =+");
        params.put("appid", "1");
        assertEquals("appid=1&password=p%26w+%3D%2B", HttpParamsUtils.getParams(params));
        assertEquals("", HttpParamsUtils.getSessionParms());
    }

    @Test
    public void signedBuildersAddTheMd5AndEncodeValues() {
        // sign = md5("keyword" + "帮助 中心" + "page" + "2")
        assertEquals("keyword=%E5%B8%AE%E5%8A%A9+%E4%B8%AD%E5%BF%83&page=2&sign=8bc5fbaf159a6744ddf4a46e8943a4e1",
                HttpParamsUtils.getSearchTicketsParms("帮助 中心", "2"));
    }
}
