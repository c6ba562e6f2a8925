/*
 * Holds the fixed addresses the app builds its requests from: two API roots, a site root, two
 * section URLs built from the site root, and the app id with the WeChat OAuth endpoints for
 * getting, refreshing and checking tokens and for reading user info.
 */
package com.brineria.xxywtbx.application;

public class MyConstants {

    public static final String xxrootUrl = "http://site.example/index.php/api/";
    public static final String ywrootUrl = "http://site.example/index.php/get_yw/";
    public static final String siteUrl = "http://site.example";

    /**
     * Both section URLs are built by appending a path to siteUrl, so changing siteUrl moves them
     * too.
     */
    public static final String dialog_section_url = siteUrl+"/get_renjiao3/get_sections/dialog/";
    public static final String kewen_section_url = siteUrl+"/get_renjiao3/get_sections/text/";

    //微信

    public static final  String APP_ID = "YOUR_APP_ID";
    public static final String WX_APP_Access_Token_Url = "https://api.weixin.qq.com/sns/oauth2/access_token";

    public static final String WX_APP_Refresh_Token_Url = "https://api.weixin.qq.com/sns/oauth2/refresh_token";

    public static final String WX_APP_Volidate_Access_Token_Url = "https://api.weixin.qq.com/sns/auth";

    public static final String WX_APP_User_Info = "https://api.weixin.qq.com/sns/userinfo";
}
