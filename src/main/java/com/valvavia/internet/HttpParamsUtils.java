/*
 * Builds query or form strings of the form key=value joined by & from fixed parameter names. Each
 * public builder fills a TreeMap, so pairs come out in alphabetical key order, and passes it to
 * one of three private joiners. sign and signNone URL-encode and join the pairs as they are, while
 * signForm first adds a sign entry computed by Sdk.md5Signature over the other pairs. Values go
 * through URLEncoder, so spaces become + and reserved characters become percent escapes.
 */
package com.valvavia.internet;

import com.valvavia.utils.Sdk;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class HttpParamsUtils {

    /**
     * These names serve as map keys; their alphabetical order, not the order of the put calls,
     * fixes where each pair sits in the output.
     */
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String VIEW_ID = "view_id";
    public static final String PHPSESSID = "PHPSESSID";
    private static final String KEYWORD = "keyword";
    private static final String KEY = "key";
    private static final String PAGE = "page";
    private static final String MACRO_ID ="macro_id";
    public static final String TICKET_ID ="ticket_id";
    private static final String TICKET_IDS ="ticket_ids";
    private static final String USER_ID ="user_id";
    private static final String GROUP_ID ="group_id";
    private static final String NUM ="num";
    private static final String IS_CC = "is_cc";
    public static final String ID = "id";
    public static final String CONTENT = "content";


    /**
     * 用户登录参数
     */
    public static String getLoginParms(String email, String password) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(USERNAME, email);
        treeMap.put(PASSWORD,password);

        return sign(treeMap);
    }

    /**
     * 批量获取视图下工单的参数
     */
    public static String getViewTicketsParms(String id,String page) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(VIEW_ID,id);
        treeMap.put(PAGE,page);
        // For id 7 and page 2 the result is page=2&view_id=7, since page sorts before view_id.
        return sign(treeMap);
    }

    /**
     * 用户列表的分页参数，id 不参与拼接
     */
    public static String getUserListParams(String id, String page) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(PAGE,page);
        return sign(treeMap);
    }

    /**
     * 分组ID参数
     */
    public static String getGroupIdParms(String id) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(GROUP_ID,id);
        return sign(treeMap);
    }

    /**
     * 批量工单ID参数
     */
    public static String getViewTicketsMarksParms(String id) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(TICKET_IDS,id);
        return sign(treeMap);
    }

    /**
     *获取指定ticket的状态流
     */
    public static String getTicketEventsParms(String ticketID) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(TICKET_ID,ticketID);
        return sign(treeMap);
    }

    /**
     * 反馈内容参数
     */
    public static String getFeedBackParams(String content) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(CONTENT,content);
        return sign(treeMap);
    }

    /**
     * 评分参数
     */
    public static String getTicketMarkParms(String user_id) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(USER_ID,user_id);
        return sign(treeMap);
    }

    /**
     * 工单评分参数
     */
    public static String getMarkOrderParms(String ticket_id, String user_id) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(TICKET_ID,ticket_id);
        treeMap.put(USER_ID,user_id);
        return sign(treeMap);
    }

    /**
     * 获取指定视图下的工单
     */
    public static String getTicketsViewParms(String ticketId, String userId, String num, String page) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(TICKET_ID,ticketId);
        treeMap.put(VIEW_ID,userId);
        treeMap.put(NUM,num);
        // Keys sort as num, page, ticket_id, view_id, and userId goes under view_id; for example
        // ("3","8","20","1") yields num=20&page=1&ticket_id=3&view_id=8.
        treeMap.put(PAGE,page);
        return sign(treeMap);
    }

    /**
     * 获取和Email匹配的信息
     */
    public static String getMatchEmailParms(String key) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(KEY,key);
        return signForm(treeMap);
    }

    /**
     * 获取和Email匹配的CC信息
     */
    public static String getMatchEmailCCParms(String key) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(KEY,key);
        treeMap.put(IS_CC,String.valueOf(true));
        // Adds is_cc=true, so the output reads is_cc=true&key=...&sign=..., with the signature
        // computed over both is_cc and key.
        return signForm(treeMap);
    }

    /**
     * 获取用户信息
     */
    public static String getUserInfoParms(String userID) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(VIEW_ID,userID);
        return sign(treeMap);
    }

    /**
     * 宏请求参数
     */
    public static String getMacroParms(String macroID) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(MACRO_ID,macroID);
        return sign(treeMap);
    }

    /**
     * 签名并编码参数
     */
    public static String getMapParms(TreeMap<String,String> treeMap)
    {
        // signForm writes the sign entry into the caller's own map, so passing the same map again
        // would feed the old sign into the next signature.
        return signForm(treeMap);
    }

    /**
     * 拼接参数，不签名
     */
    public static String getParams(TreeMap<String,String> treeMap)
    {
        return signNone(treeMap);
    }


    /**
     *获取指定ticket的状态流，viewid 不参与拼接
     */
    public static String getTicketEventsParms(String ticketID, String viewid, String page, String num) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(TICKET_ID,ticketID);
        treeMap.put(NUM,num);
        treeMap.put(PAGE,page);
        return sign(treeMap);
    }

    /**
     * 搜索工单参数
     */
    public static String getSearchTicketsParms(String key, String page) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(KEYWORD,key);
        treeMap.put(PAGE,page);
        // keyword, page and sign sort in that order, giving keyword=...&page=...&sign=....
        return signForm(treeMap);
    }

    /**
     * 搜索工单参数
     */
    public static String getSearchTicketsParms(String key) {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        treeMap.put(KEYWORD,key);
        return signForm(treeMap);
    }

    /**
     * 获取Session
     */
    public static String getSessionParms() {
        TreeMap<String,String> treeMap = new TreeMap<String,String>();
        // An empty map makes sign return an empty string.
        return sign(treeMap);
    }

    /**
     * Adds no signature: it URL-encodes each value, joins the sorted pairs with a leading &, then
     * drops that first & with substring(1); an empty map yields "". A null value makes
     * URLEncoder.encode throw NullPointerException.
     */
    private static String sign(TreeMap<String,String> treeMap)
    {
        StringBuilder param = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = treeMap.entrySet().iterator();
        Map.Entry<String,String> entry = null;
        while (iterator.hasNext()) {
            entry = iterator.next();
            param.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()));
        }
        return param.length() > 0 ? param.toString().substring(1) : "";
    }

    /**
     * Produces the same output as sign; getParams reaches it with a map the caller built.
     */
    private static String signNone(TreeMap<String,String> treeMap)
    {
        StringBuilder param = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = treeMap.entrySet().iterator();
        Map.Entry<String,String> entry = null;
        while (iterator.hasNext()) {
            entry = iterator.next();
            param.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()));
        }
        return param.length() > 0 ? param.toString().substring(1) : "";

    }

    /**
     * The signature is computed before sign is put into the map, so it covers only the caller's
     * pairs; afterwards sign sorts in with the rest, so key and sign give key=...&sign=....
     */
    private static String signForm(TreeMap<String,String> treeMap)
    {
        String sign =Sdk.md5Signature(treeMap);
        treeMap.put("sign",sign);
        StringBuilder param = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = treeMap.entrySet().iterator();
        Map.Entry<String,String> entry = null;
        while (iterator.hasNext()) {
            entry = iterator.next();

            param.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()));
        }
        // The map always holds at least the sign entry here, so the builder is never empty and
        // substring(1) only removes the leading &.
        return param.toString().substring(1);

    }


}
