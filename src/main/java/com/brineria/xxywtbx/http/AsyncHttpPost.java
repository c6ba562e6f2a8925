/*
 * Sends the app's HTTP requests through xUtils and reports each outcome to the caller's Android
 * Handler as a Message, whose what code is positive for success and the same code negated for
 * failure. Two kinds of calls share one instance. The per-endpoint methods post form fields to the
 * older endpoints, map the reply with fastjson into a model and put that model in msg.obj. The
 * signed methods only fill a parameter map and pass it to setCallback, which adds identity fields,
 * signs them, posts everything as one JsonData field and checks the function code and nonce the
 * server echoes before forwarding the data array. Each instance keeps the Handler and user id
 * bound in getInstance, and every network error is shown as a toast.
 */
package com.brineria.xxywtbx.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brineria.xxywtbx.alipay.PayMian;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.bbgsc.BbgscObj;
import com.brineria.xxywtbx.book.Book;
import com.brineria.xxywtbx.book.BookResult;
import com.brineria.xxywtbx.diandu.Pagemian;
import com.brineria.xxywtbx.entity.AppShare;
import com.brineria.xxywtbx.entity.Err;
import com.brineria.xxywtbx.hzbs.HzbsRst;
import com.brineria.xxywtbx.tbgsc.TbgscObj;
import com.brineria.xxywtbx.user.Ads;
import com.brineria.xxywtbx.user.AppTuijian;
import com.brineria.xxywtbx.user.AppVersion;
import com.brineria.xxywtbx.user.BookStatus;
import com.brineria.xxywtbx.user.UserInfo;
import com.brineria.xxywtbx.user.UserOrder;
import com.brineria.xxywtbx.util.MD5Utils;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.util.Transformfunc;
import com.brineria.xxywtbx.view.ToastMaker;
import com.brineria.xxywtbx.word.Stt;
import com.brineria.xxywtbx.wxapi.WxPay;
import com.brineria.xxywtbx.yuwen.YwVideo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AsyncHttpPost {
    /**
     * Receives every result Message and is set once per instance in setAsyncHttpPost. The
     * per-endpoint callbacks use it directly, so those methods need a non-null handler;
     * setCallback checks for null before each post.
     */
    private Handler handler;
    /**
     * Root address shared by the signed v2 endpoints below, whose URLs are written out in full in
     * each method.
     */
    public static final String ApirootUrl = "https://api.example/v2/";
    private String url="";
    private RequestParams params = new RequestParams();

    /**
     * Package name of the running app, sent as appid in every signed request.
     */
    public String m_packagename = MyApplication.getInstance().getApplicationInfo().packageName;
    /**
     * Version code from Transformfunc.getAppVersionCode as decimal text, sent as appversion in
     * every signed request.
     */
    public String m_appversion = String.valueOf(Transformfunc.getAppVersionCode(MyApplication.applicationContext));
    /**
     * Decimal text of the current user id, fixed when the instance is bound. The value "0" blocks
     * every signed call whose function code is above 100.
     */
    public String m_userid;
    /**
     * Function codes for the signed API. setCallback sends the code as funcid, accepts a reply
     * code from that value up to five above it, and reports a failure as its negation. Codes 96 to
     * 100 may run before a user id is known; higher codes need a non-zero user id.
     */
    public final static int HTTP_FUNC_GETHTML = 96;
    public final static int HTTP_FUNC_APPLOGIN = 97;
    public final static int HTTP_FUNC_CREATEUSER = 98;
    public final static int HTTP_FUNC_DOWNLOADUPDATE = 99;
    public final static int HTTP_FUNC_LINE = 100;
    public final static int HTTP_FUNC_BOOKS = 102;
    public final static int HTTP_FUNC_BOOK_STATUS = 103;
    public final static int HTTP_FUNC_BOOK_TYPE = 104;
    public final static int HTTP_FUNC_BOOK_LIST = 105;
    public final static int HTTP_FUNC_BOOKDETAIL = 106;
    public final static int HTTP_FUNC_WXQUERYORDER = 107;
    public final static int HTTP_FUNC_ALIQUERYORDER = 108;
    public final static int HTTP_FUNC_WXQUERYPAY = 109;
    public final static int HTTP_FUNC_ALIQUERYPAY = 110;
    public final static int HTTP_FUNC_ACTIVE_BYCODE = 111;
    public final static int HTTP_FUNC_GETWXCODE = 112;
    public final static int HTTP_FUNC_GETALICODE = 113;
    public final static int HTTP_FUNC_COMFIRM_WXPAY = 114;
    public final static int HTTP_FUNC_COMFIRM_ALIPAY = 115;
    public final static int HTTP_FUNC_ORDERLIST = 120;
    public final static int HTTP_FUNC_APPINFO = 121;
    public final static int HTTP_FUNC_WXFINDPAY = 122;
    public final static int HTTP_FUNC_WXCODE = 123;
    public final static int HTTP_FUNC_ALIFINDAUTH = 124;
    public final static int HTTP_FUNC_ALIFINDPAY = 125;
    public final static int HTTP_FUNC_SERVICECODE = 126;
    public final static int HTTP_FUNC_DDCATALOGUE = 128;
    public final static int HTTP_FUNC_WORDUNIT = 130;
    public final static int HTTP_FUNC_WORDLIST = 131;
    public final static int HTTP_FUNC_WORDTASK = 132;
    public final static int HTTP_FUNC_TEXTUNIT = 133;
    public final static int HTTP_FUNC_TEXTLIST = 134;
    public final static int HTTP_FUNC_TESTUNIT = 135;
    public final static int HTTP_FUNC_TESTLIST = 136;
    public final static int HTTP_FUNC_TESTHISTORY = 137;
    public final static int HTTP_FUNC_SUBMITTEST = 138;
    public final static int HTTP_FUNC_ONEWORD = 139;
    public final static int HTTP_FUNC_SIMILAR = 140;
    public final static int HTTP_FUNC_WORDGROUP = 141;
    public final static int HTTP_FUNC_ADDFAVORITE = 142;
    public final static int HTTP_FUNC_BIJIUNIT = 144;
    public final static int HTTP_FUNC_BIJIITEMS = 145;
    public final static int HTTP_FUNC_WORDBOOK = 146;

    public final static int HTTP_FUNC_GAMEUNIT = 153;
    public final static int HTTP_FUNC_GAMEWORDS = 154;
    public final static int HTTP_FUNC_GETQCODE = 155;
    public final static int HTTP_FUNC_YWPAGE = 156;
    public final static int HTTP_FUNC_GETBISHUN = 157;
    public final static int HTTP_FUNC_HANZIQUIZ = 158;
    public final static int HTTP_FUNC_GHUNIT = 159;
    public final static int HTTP_FUNC_LESSONLIST = 160;
    public final static int HTTP_FUNC_POEM = 161;

    /**
     * Function codes of the two multipart audio uploads. They sit far above the rest, so their
     * reply windows, 500 to 505 and 501 to 506, cannot reach the codes below.
     */
    public final static int HTTP_FUNC_STT = 500;
    public final static int HTTP_FUNC_ASR = 501;


    public static final int HTTP_API_STT = 48;
    public static final int HTTP_API_GROUPTEXT = 65;
    public static final int HTTP_API_JIAOFUUNIT = 72;
    public static final int HTTP_API_JIAOFUTEXT = 73;
    public static final int HTTP_API_SEARCHWORD = 92;
    public static final int HTTP_API_GETMEMBERS = 113;


    public static final int HTTP_API_DDCATALOGUE = 49;
    public static final int HTTP_API_WORDUNIT = 2;
    public static final int HTTP_API_WORDLIST = 3;
    public static final int HTTP_API_NCETEXTUNIT = 40;
    public static final int HTTP_API_SECTIONTEXT = 56;
    public static final int HTTP_API_TESTLIST = 33;
    public static final int HTTP_API_SUBMITTEST = 60;
    public static final int HTTP_API_TESTHISTORY = 61;
    /**
     * The what code books posts: 1 with a BookResult on success, and -1 for an empty or "[]"
     * reply.
     */
    public static final int HTTP_API_BOOKS = 1;
    public static final int HTTP_API_GETWXCODE = 46;
    public static final int HTTP_API_GETALICODE = 47;
    /**
     * The value 9 is also the literal what code unifiedorder3 posts, so a handler switching on
     * this constant receives that order reply.
     */
    public static final int HTTP_API_ALIPAY = 9;
    /**
     * The values 43, 44 and 45 here are also the literal what codes posted by poems, bibei75 and
     * ywstroke. A single handler cannot tell those replies apart from codes named by these
     * constants.
     */
    public static final int HTTP_API_ADDFAVORITE = 43;
    public static final int HTTP_API_DELFAVORITE = 44;
    public static final int HTTP_API_USERWORD = 45;
    public static final int HTTP_API_UPDATEGROUP = 114;
    /**
     * The what code ads posts: 15 with a List<Ads>, or -15. ads2 uses 20 instead.
     */
    public static final int HTTP_API_ADVS = 15;
    /**
     * The value 10 matches the literal what code queryorder3 posts.
     */
    public static final int HTTP_API_ALIQUERYPAY = 10;


    public static final int HTTP_API_GETQUIZUNIT = 51;
    public static final int HTTP_API_GETQUIZITEM = 52;
    /**
     * The value 37 matches the literal what code queryorder posts for a reply containing SUCCESS.
     */
    public static final int HTTP_API_WXQUERYPAY = 37;

    /**
     * The what code getUser posts: 11 with a UserInfo, or -11.
     */
    public static final int HTTP_API_USERLOGIN = 11;
    public static final int HTTP_API_USERREG = 12;
    /**
     * The value 19 matches the literal code book_active posts after a successful activation.
     */
    public static final int HTTP_API_CODEACTIVE = 19;

    /**
     * The value 14 matches the literal code book_status posts with a BookStatus.
     */
    public static final int HTTP_API_BOOKSTATUS = 14;
    /**
     * The what code version posts: 16 with an AppVersion, or -16.
     */
    public static final int HTTP_API_APPVERSION = 16;
    /**
     * The what code app posts: 17 with an AppTuijian, or -17.
     */
    public static final int HTTP_API_APPSTATUS = 17;
    /**
     * The value 18 matches the literal code myorder posts with a List<UserOrder>.
     */
    public static final int HTTP_API_MYORDERS = 18;
    /**
     * Shares the value 18 with HTTP_API_MYORDERS, so a switch statement cannot list both as case
     * labels.
     */
    public static final int HTTP_API_ORDERHIS = 18;

    /**
     * Private, so instances come only from getInstance, which also binds the handler and the user
     * id.
     */
    private AsyncHttpPost(){
    }

    /**
     * Binds the handler and resolves the user id. When the shared MyApplication.m_User has no
     * positive id, the int saved under "UserID" in the "kaouyu" preferences is copied into that
     * shared object, so other code sees it too. A missing key gives 0.
     */
    public void setAsyncHttpPost(Handler handler) {
        this.handler = handler;
        NewUserInfo m_User = MyApplication.m_User;
        // Only a positive in-memory id is used as is; zero or a negative id triggers the
        // preferences read.
        if(m_User.m_ID<=0) {
            SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
            m_User.m_ID = sp.getInt("UserID", 0);
        }
        // Stays fixed for the life of the instance. A later login changes it only if
        // setAsyncHttpPost runs again.
        m_userid = String.valueOf(m_User.m_ID);
    }

    // Each caller gets its own instance, so a pending reply still reaches the handler that asked.
    public static AsyncHttpPost getInstance(Handler handler) {
        AsyncHttpPost instance = new AsyncHttpPost();
        // Binding runs before the instance is returned, so m_userid is set before any request
        // method can read it.
        instance.setAsyncHttpPost(handler);
        return instance;
    }

    /**
     * Reads the integer "result" field from a reply that may have text around its JSON object. It
     * cuts from the first "{" to the last "}" inclusive: for xx{"result":3}yy, start is 2 and end
     * is 13+1=14, which gives {"result":3} and a return value of 3. The key must be present,
     * because the Integer is unboxed to int.
     */
    public int analysisData(String resStr) {

        int start = resStr.indexOf("{");
        int end = resStr.lastIndexOf("}")+1;

        JSONObject json = JSONObject.parseObject(resStr.substring(start,end));
        return json.getInteger("result");
    }

    /**
     * Fetches book data from the older get_yw/books endpoint and posts HTTP_API_BOOKS with a
     * BookResult, or -1 when the body is empty or an empty array. A null reply posts nothing.
     */
    public void books(String userId,String bookId)
    {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/get_yw/books");
        params.addBodyParameter("user_id",userId);
        // book_id is sent only when bookId is non-empty. bookId must not be null, since equals is
        // called on it.
        if(!bookId.equals("")) params.addBodyParameter("book_id",bookId);
        params.addBodyParameter("app_id","497");
        // The token is MD5Utils.encode over a fixed prefix followed by the user id and the same
        // app id posted above, so every part of its input except the prefix travels in the
        // request.
        params.addBodyParameter("token",  MD5Utils.encode("YOUR_TOKEN_SALT_A"+userId+"497"));
        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false;
            private String result = null;
            // Returning false tells xUtils not to trust a cached copy, so the network reply is
            // delivered through onSuccess. The other onCache overrides that return false work the
            // same way.
            @Override
            public boolean onCache(String resStr) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
                if(result!=null) {
                    this.result = result;
                     // Both the empty string and "[]" count as no data and post -1 without
                     // parsing.
                     if(this.result.equals("")||this.result.equals("[]")) {
                        Message msg = handler.obtainMessage(-HTTP_API_BOOKS, "");
                        handler.sendMessage(msg);
                    }
                    else {
                         Message msg = handler.obtainMessage(HTTP_API_BOOKS, "");
                         msg.obj = JSON.parseObject(this.result, BookResult.class);
                         handler.sendMessage(msg);
                    }
                }
            }
            // A network error only shows a toast. The handler gets no message, so a caller waiting
            // for HTTP_API_BOOKS is not told.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }

        });

    }

    /**
     * Fetches a book list from the older api/books endpoint and posts what 5 with a List<Book>
     * from fastjson's parseArray. The pkgname argument is sent under the user_id key. grade,
     * semester and validate (sent as book_id) are added only when non-empty, and none of them may
     * be null.
     */
    public void books2(String pkgname,String grade,String semester,String validate) {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/api/books");
        params.addBodyParameter("user_id",pkgname);
        if(!grade.equals("")) params.addBodyParameter("grade",grade);
        if(!semester.equals("")) params.addBodyParameter("semester",semester);
        if(!validate.equals("")) params.addBodyParameter("book_id",validate);
        x.http().post(params, new Callback.CacheCallback<String>() {
            private  boolean hasError = false;
            private String result = null;
            // The cached text is kept in result but false is returned, so the network reply still
            // arrives and overwrites it.
            @Override
            public boolean onCache(String resStr) {
                result = resStr;
                return false;
            }
            @Override
            public void onSuccess(String result) {
                // A null reply posts nothing. Any non-null text is parsed as an array with no
                // check for an empty reply, so there is no failure code for this method.
                if(result!=null) {
                    this.result = result;
                    Message msg = handler.obtainMessage(5, "");
                    msg.obj = JSON.parseArray(this.result,Book.class);
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }



    /**
     * Posts RequestParams built by the caller, URI and body included, and reports what 4 with an
     * Stt model, or -4.
     */
    public void stt(Context context, RequestParams params){
        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false;
            private String result = null;
            @Override
            public boolean onCache(String resStr) {
                result = resStr;
                return false;
            }
            @Override
            public void onSuccess(String result) {
                // Null and empty replies post nothing at all, neither 4 nor -4.
                if(result!=null && !result.equals("")) {
                    this.result = result;
                    // A reply containing the checked marker text counts as a failure and posts -4
                    // without parsing. Any other reply is parsed as Stt and posted with what 4.
                    if(this.result.indexOf("未识别")<0) {
                        Stt msg_stt = JSON.parseObject(this.result, Stt.class);
                        Message msg = handler.obtainMessage(4, "");
                        msg.obj = msg_stt;
                        handler.sendMessage(msg);
                    }
                    else {
                        Message msg = handler.obtainMessage(-4, "");
                        handler.sendMessage(msg);
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                } else {
                    // Any failure other than an HttpException also posts -4, so the caller learns
                    // of it. An HttpException only shows the toast.
                    Message msg = handler.obtainMessage(-4, "");
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Creates an order on the older unifiedorder3 endpoint and posts what 9 with a PayMian model.
     * The app_id argument travels under the book_id key, and a null reply posts nothing.
     */
    public void unifiedorder3(String user_id, String app_id,String wxpay_book_id) {
        RequestParams params = new RequestParams();
        params.setUri("https://legacy.example/index.php/api/unifiedorder3");
        params.addBodyParameter("user_id",user_id);
        params.addBodyParameter("book_id",app_id);
        params.addBodyParameter("wxpay_book_id",wxpay_book_id);
        x.http().post(params, new Callback.CacheCallback<String>() {
            private  boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) {
                if(result!=null) {
                    this.result = result;
                    Message msg = handler.obtainMessage(9, "");
                    msg.obj = JSON.parseObject(this.result, PayMian.class);
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
            @Override
            public boolean onCache(String resStr) {
                return false;
            }
        });
    }

    /**
     * Checks an order on queryorder3 and posts 10 or -10 with no payload. A null reply, or any
     * reply containing the text error, is a failure; anything else counts as success.
     */
    public void queryorder3(String user_id, String app_id,String wx_book_id,String out_trade_no) {
        RequestParams params = new RequestParams();
        params.setUri("https://legacy.example/index.php/api/queryorder3");
        params.addBodyParameter("user_id",user_id);
        params.addBodyParameter("book_id",app_id);
        params.addBodyParameter("wx_book_id",wx_book_id);
        params.addBodyParameter("out_trade_no",out_trade_no);
        x.http().post(params, new Callback.CacheCallback<String>() {
            private  boolean hasError = false;
            private String result = null;
            @Override
            public boolean onCache(String resStr) {
                result = resStr;
                return false;
            }
            @Override
            public void onSuccess(String result) {
                if(result!=null) {
                    this.result = result;
                    Message msg;
                    // The test is a plain substring match, so "error" anywhere in the body, even
                    // inside a field value, gives -10.
                    if(!this.result.contains("error")) {
                        msg = handler.obtainMessage(10, "");
                        handler.sendMessage(msg);
                    }
                    else {
                        msg = handler.obtainMessage(-10, "");
                        handler.sendMessage(msg);
                    }
                }
                else {
                    Message msg = handler.obtainMessage(-10,"");
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Looks up a user by unionid on the older user endpoint and posts HTTP_API_USERLOGIN (11) with
     * a UserInfo. The token follows the same pattern as in books, but with the second prefix and
     * the unionid in place of the user id.
     */
    public void getUser(String unionid) {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/api//user");
        params.addBodyParameter("unionid",unionid);
        params.addBodyParameter("app_id","497");
        params.addBodyParameter("token", MD5Utils.encode("YOUR_TOKEN_SALT_B"+unionid+"497"));
        x.http().post(params, new Callback.CacheCallback<String>() {
            private  boolean hasError = false;
            private String result = null;
            @Override
            public boolean onCache(String resStr) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
                // Unlike in books, a null reply here is reported as a failure (-11) rather than
                // ignored, as is any reply containing the text error.
                if(result!=null && !result.contains("error")) {
                    this.result = result;
                    Message msg = handler.obtainMessage(HTTP_API_USERLOGIN, "");
                    msg.obj = JSON.parseObject(this.result,UserInfo.class);
                    handler.sendMessage(msg);
                }
                else {
                    Message msg = handler.obtainMessage(-HTTP_API_USERLOGIN, "");
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Reads a book's status and posts 14 with a BookStatus, or -14 when the reply contains error.
     * The app_id argument is sent as book_id, and a null reply posts nothing.
     */
    public void book_status(String user_id,String app_id) {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/api//book_status");
        params.addBodyParameter("user_id",user_id);
        params.addBodyParameter("book_id",app_id);
        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false;
            private String result = null;
            @Override
            public boolean onCache(String resStr) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
                if(result!=null) {
                    this.result = result;
                    Message msg;
                    if(this.result.contains("error")){
                        msg = handler.obtainMessage(-14, "");
                        handler.sendMessage(msg);
                    }
                    else {
                    msg = handler.obtainMessage(14, "");
                    msg.obj = JSON.parseObject(this.result, BookStatus.class);
                    handler.sendMessage(msg);
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Loads the ad list for app id 4970 and posts HTTP_API_ADVS (15) with a List<Ads>. A null
     * reply, "[]" and any reply containing error all post -15, so an empty list never reaches the
     * handler as a success.
     */
    public void ads() {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/api//ads");
        params.addBodyParameter("appid","4970");
        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false;
            private String result = null;
            @Override
            public boolean onCache(String resStr) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
                if(result!=null && !result.equals("[]")) {
                    this.result = result;
                    Message msg;
                    if(this.result.contains("error")){
                        msg = handler.obtainMessage(-HTTP_API_ADVS, "");
                        handler.sendMessage(msg);
                    }
                    else {
                        msg = handler.obtainMessage(HTTP_API_ADVS, "");
                        msg.obj = JSON.parseArray(this.result, Ads.class);
                        handler.sendMessage(msg);
                    }
                }
                else {
                    Message msg = handler.obtainMessage(-HTTP_API_ADVS, "");
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Asks for the version record of book 497 on the Android platform and posts
     * HTTP_API_APPVERSION (16) with an AppVersion. A null reply, "[]" or a reply containing error
     * posts -16.
     */
    public void version() {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/api//version");
        params.addBodyParameter("platform",  "Android");
        params.addBodyParameter("book_id", "497");
        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false;
            private String result = null;
            @Override
            public boolean onCache(String resStr) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
                if(result!=null && !result.equals("[]")) {
                    this.result = result;
                    Message msg;
                    if(this.result.contains("error")){
                        msg = handler.obtainMessage(-HTTP_API_APPVERSION, "");
                        handler.sendMessage(msg);
                    }
                    else {
                        msg = handler.obtainMessage(HTTP_API_APPVERSION, "");
                        msg.obj = JSON.parseObject(this.result, AppVersion.class);
                        handler.sendMessage(msg);
                    }
                }
                else {
                    Message msg = handler.obtainMessage(-HTTP_API_APPVERSION, "");
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Loads the app record for app id 4970 and posts HTTP_API_APPSTATUS (17) with an AppTuijian
     * model. A null reply, "[]" or a reply containing error posts -17.
     */
    public void app() {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/api//app");
        params.addBodyParameter("appid","4970");
        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false;
            private String result = null;
            @Override
            public boolean onCache(String resStr) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
                if(result!=null && !result.equals("[]")) {
                    this.result = result;
                    Message msg;
                    if(this.result.contains("error")){
                        msg = handler.obtainMessage(-HTTP_API_APPSTATUS, "");
                        handler.sendMessage(msg);
                    }
                    else {
                        msg = handler.obtainMessage(HTTP_API_APPSTATUS, "");
                        msg.obj = JSON.parseObject(this.result, AppTuijian.class);
                        handler.sendMessage(msg);
                    }
                }
                else {
                    Message msg = handler.obtainMessage(-HTTP_API_APPSTATUS, "");
                    handler.sendMessage(msg);
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Lists a user's orders and posts 18 with a List<UserOrder>. An empty list ("[]"), a null
     * reply or a reply containing error posts -18, so a user with no orders gets the failure code.
     */
    public void myorder(String user_id) {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/api//myorder");
        params.addBodyParameter("user_id",user_id);
        x.http().post(params, new Callback.CacheCallback<String>() {
            private  boolean hasError = false;
            private String result = null;
            @Override
            public boolean onCache(String resStr) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
                if(result!=null && !result.equals("[]")) {
                    this.result = result;
                    Message msg;
                    if(this.result.contains("error")){
                        msg = handler.obtainMessage(-18, "");
                        handler.sendMessage(msg);
                    }
                    else {
                        msg = handler.obtainMessage(18, "");
                        msg.obj = JSON.parseArray(this.result, UserOrder.class);
                        handler.sendMessage(msg);
                    }
                }
                else {
                    Message msg = handler.obtainMessage(-18, "");
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Sends an activation code for a book and posts 19 with no payload on success. For a reply
     * containing error it posts -19 with the body parsed as Err, so the caller can read the
     * server's reason. A null or "[]" reply posts nothing.
     */
    public void book_active(String user_id,String app_id,String code) {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/api//book_active");
        params.addBodyParameter("user_id",user_id);
        params.addBodyParameter("book_id",app_id);
        params.addBodyParameter("code",code);
        x.http().post(params, new Callback.CacheCallback<String>() {
            private  boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) {
                if(result!=null && !result.equals("[]")) {
                    this.result = result;
                    Message msg;
                    if(this.result.contains("error")){
                        msg = handler.obtainMessage(-19, "");
                        msg.obj = JSON.parseObject(this.result,Err.class);
                        handler.sendMessage(msg);
                    }
                    else {
                    msg = handler.obtainMessage(19, "");
                    handler.sendMessage(msg);
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String resStr) {
                return false;
            }
        });
    }



    /**
     * Makes the same request as ads, but xUtils may keep the reply for one hour: 1000 * 60 * 60 =
     * 3,600,000 ms. Results use what 20 and -20, not HTTP_API_ADVS, so a handler shared by both
     * methods must handle both codes.
     */
    public void ads2() {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/api//ads");
        params.setCacheMaxAge(1000 * 60 * 60);
        params.addBodyParameter("appid","4970");
        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false;
            private String result = null;
            // A cached copy is handled exactly like a network reply, and then false is returned,
            // so the request still goes out. The handler can therefore receive 20 twice, first
            // from the cache and then from the network, and must accept the repeat.
            @Override
            public boolean onCache(String resStr) {
                if(resStr!=null && !resStr.equals("[]")) {
                    this.result = resStr;
                    Message msg;
                    if(this.result.contains("error")){
                        msg = handler.obtainMessage(-20, "");
                        handler.sendMessage(msg);
                    }
                    else {
                        msg = handler.obtainMessage(20, "");
                        msg.obj = JSON.parseArray(this.result, Ads.class);
                        handler.sendMessage(msg);
                    }
                }
                else {
                    Message msg = handler.obtainMessage(-20, "");
                    handler.sendMessage(msg);
                }
                return false;
            }
            @Override
            public void onSuccess(String result) {
                if(result!=null && !result.equals("[]")) {
                    this.result = result;
                    Message msg;
                    if(this.result.contains("error")){
                        msg = handler.obtainMessage(-20, "");
                        handler.sendMessage(msg);
                    }
                    else {
                        msg = handler.obtainMessage(20, "");
                        msg.obj = JSON.parseArray(this.result, Ads.class);
                        handler.sendMessage(msg);
                    }
                }
                else {
                    Message msg = handler.obtainMessage(-20, "");
                    handler.sendMessage(msg);
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }

        });
    }


    /**
     * Creates an order on unifiedorder and posts 24 with a WxPay model. It differs from
     * unifiedorder3 in endpoint, model and what code, and here a null reply posts -24.
     */
    public void unifiedorder(String user_id, String app_id,String wxpay_book_id) {
        RequestParams params = new RequestParams();
        params.setUri("https://legacy.example/index.php/api/unifiedorder");
        params.addBodyParameter("user_id",user_id);
        params.addBodyParameter("book_id",app_id);
        params.addBodyParameter("wxpay_book_id",wxpay_book_id);
        x.http().post(params, new Callback.CacheCallback<String>() {
            private  boolean hasError = false;
            private String result = null;
            @Override
            public boolean onCache(String resStr) {
                result = resStr;
                return false;
            }
            @Override
            public void onSuccess(String result) {
                if(result!=null) {
                    this.result = result;
                    Message msg = handler.obtainMessage(24, "");
                    msg.obj = JSON.parseObject(this.result, WxPay.class);
                    handler.sendMessage(msg);
                }
                else {
                    Message msg = handler.obtainMessage(-24, "");
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Checks an order on queryorder and posts 37 only when the reply contains the exact text
     * SUCCESS, otherwise -37. This is the reverse of queryorder3, which succeeds unless it finds
     * error; the match is case-sensitive, so a lower-case success counts as failure.
     */
    public void queryorder(String user_id, String app_id,String wxpay_book_id,String out_trade_no) {
        RequestParams params = new RequestParams();
        params.setUri("https://legacy.example/index.php/api/queryorder");
        params.addBodyParameter("user_id",user_id);
        params.addBodyParameter("book_id",app_id);
        params.addBodyParameter("wxpay_book_id",wxpay_book_id);
        params.addBodyParameter("out_trade_no",out_trade_no);
        x.http().post(params, new Callback.CacheCallback<String>() {
            private  boolean hasError = false;
            private String result = null;
            @Override
            public boolean onCache(String resStr) {
                result = resStr;
                return false;
            }
            @Override
            public void onSuccess(String result) {
                if(result!=null) {
                    this.result = result;
                    Message msg;
                    if(this.result.contains("SUCCESS")) {
                        msg = handler.obtainMessage(37, "");
                        handler.sendMessage(msg);
                    }
                    else {
                        msg = handler.obtainMessage(-37, "");
                        handler.sendMessage(msg);
                    }
                }
                else {
                    Message msg = handler.obtainMessage(-37, "");
                    msg.obj = JSON.parseObject(this.result,Err.class);
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Loads share records for app id 4970 and posts 38 with a List<AppShare>, or -38 for a null
     * reply. An empty array "[]" parses to an empty list and still counts as success.
     */
    public void app_share() {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/api/app_share");
        params.addBodyParameter("app_id","4970");
        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) {
                if(result!=null) {
                    this.result = result;
                    Message msg;
                    msg = handler.obtainMessage(38, "");
                    msg.obj = JSON.parseArray(this.result, AppShare.class);
                    handler.sendMessage(msg);
                }
                else {
                    Message msg = handler.obtainMessage(-38, "");
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String resStr) {
                return false;
            }
        });
    }

    /**
     * Fetches video data with a GET, appending video to the path as given, and posts 39 with a
     * YwVideo. A reply is accepted only if it contains "[" somewhere; any other non-null or null
     * body posts -39.
     */
    public void yw_videos(String video) {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/get_chinese/videos/"+video);
        x.http().get(params, new Callback.CacheCallback<String>() {
            private  boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) {
                if(result!=null && result.contains("[")) {
                    this.result = result;
                    Message msg = handler.obtainMessage(39, "");
                    msg.obj = JSON.parseObject(this.result, YwVideo.class);
                    handler.sendMessage(msg);
                }
                else {
                    Message msg = handler.obtainMessage(-39, "");
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String resStr) {
                return false;
            }
        });
    }


    /**
     * Posts user_id under the unionid key to the user_off endpoint, with a token built like
     * getUser's over that id and "497". The reply is parsed as Err, and 42 is posted only when its
     * error field is "0".
     */
    public void user_off(String user_id) {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/api/user_off");
        params.addBodyParameter("unionid",user_id);
        params.addBodyParameter("app_id","497");
        params.addBodyParameter("token", MD5Utils.encode("YOUR_TOKEN_SALT_B"+user_id+"497"));
        x.http().post(params, new Callback.CacheCallback<String>() {
            private  boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) {
                if(result!=null) {
                    this.result = result;
                    Err ee = JSON.parseObject(this.result,Err.class);
                    Message msg;
                    // Any other error value, or a body that parses to null, posts -42, while a
                    // null reply posts nothing. The code 42 is also used by get_yw_cate, so a
                    // handler cannot tell the two apart by what alone.
                    if(ee!=null && ee.getError().equals("0")){
                    msg = handler.obtainMessage(42, "");
                    handler.sendMessage(msg);}
                    else {
                        msg = handler.obtainMessage(-42, "");
                        handler.sendMessage(msg);
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String resStr) {
                return false;
            }
        });
    }

    /**
     * Loads page data for a book from get_yw/pages and posts 42 with a Pagemian when its error
     * field is 0, else -42. Here the token input ends with bookId rather than a fixed app id.
     */
    public void get_yw_cate(String userId,String bookId) {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/get_yw/pages");
        params.addBodyParameter("user_id",userId);
        params.addBodyParameter("book_id",bookId);
        params.addBodyParameter("token", MD5Utils.encode("YOUR_TOKEN_SALT_A"+userId+bookId));
        x.http().post(params, new Callback.CacheCallback<String>() {
            private  boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) {
                if(result!=null) {
                    this.result = result;
                    Message msg;
                    // Replies shorter than 120 characters are rejected before parsing. A
                    // 60-character body posts -42 even if it is valid JSON, so real page data must
                    // be at least 120 characters long.
                    if(this.result.length()<120) {
                        msg = handler.obtainMessage(-42, "");
                        handler.sendMessage(msg);
                    }
                    else {
                        Pagemian mm = JSON.parseObject(this.result, Pagemian.class);
                        if (mm!=null && mm.getError() == 0) {
                            msg = handler.obtainMessage(42, "");
                            msg.obj = mm;
                            handler.sendMessage(msg);
                        } else {
                            msg = handler.obtainMessage(-42, "");
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String resStr) {
                return false;
            }
        });
    }

    /**
     * Loads get_yw/poems data for app_id, sent as book_id and also ending the token input. It
     * posts 43 with a TbgscObj when the model's error field is 0, else -43.
     */
    public void poems(String user_id,String app_id) {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/get_yw/poems");
        params.addBodyParameter("user_id",user_id);
        params.addBodyParameter("book_id",app_id);
        params.addBodyParameter("token", MD5Utils.encode("YOUR_TOKEN_SALT_A"+user_id+app_id));
        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) {
                if(result!=null) {
                    this.result = result;
                    TbgscObj tbgsc = JSON.parseObject(this.result, TbgscObj.class);
                    Message msg;
                    if(tbgsc!=null && tbgsc.getError() == 0){
                        msg = handler.obtainMessage(43, "");
                        msg.obj = tbgsc;
                        handler.sendMessage(msg);
                    }
                    else {
                        msg = handler.obtainMessage(-43, "");
                        handler.sendMessage(msg);
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String resStr) {
                return false;
            }
        });
    }


    /**
     * Loads get_yw/bibei75 with a fixed id of "0", which also ends the token input. It posts 44
     * with a BbgscObj when its error field is 0, else -44.
     */
    public void bibei75(String user_id) {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/get_yw/bibei75");
        params.addBodyParameter("user_id",user_id);
        params.addBodyParameter("id","0");
        params.addBodyParameter("token", MD5Utils.encode("YOUR_TOKEN_SALT_A"+user_id+"0"));
        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) {
                if(result!=null) {
                    this.result = result;
                    BbgscObj bbgsc = JSON.parseObject(this.result, BbgscObj.class);
                    Message msg;
                    if(bbgsc!=null && bbgsc.getError() == 0){
                        msg = handler.obtainMessage(44, "");
                        msg.obj = bbgsc;
                        handler.sendMessage(msg);
                    }
                    else {
                        msg = handler.obtainMessage(-44, "");
                        handler.sendMessage(msg);
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String resStr) {
                return false;
            }
        });
    }



    /**
     * Sends one character under the char key to get_yw/stroke, with the token signed over the user
     * id and that character. It posts 45 with an HzbsRst when its error field is 0, else -45.
     */
    public void ywstroke(String user_id, String character) {
        RequestParams params = new RequestParams();
        params.setUri("http://legacy.example/index.php/get_yw/stroke");
        params.addBodyParameter("user_id",user_id);
        params.addBodyParameter("char",character);
        params.addBodyParameter("token", MD5Utils.encode("YOUR_TOKEN_SALT_A"+user_id+character));
        x.http().post(params, new Callback.CacheCallback<String>() {
            private  boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) {
                if(result!=null) {
                    this.result = result;
                    HzbsRst hzbs = JSON.parseObject(this.result, HzbsRst.class);
                    Message msg;
                    // As in poems and bibei75, a null reply posts nothing and a network error only
                    // shows a toast, so the caller gets neither 45 nor -45 in those cases.
                    if(hzbs!=null && hzbs.getError()==0){
                        msg = handler.obtainMessage(45, "");
                        msg.obj = hzbs;
                        handler.sendMessage(msg);}
                    else {
                        msg = handler.obtainMessage(-45, "");
                        handler.sendMessage(msg);
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String resStr) {
                return false;
            }
        });
    }


    // Signed request to the v2 API; the reply is a JSON array [code, message, funcid, nonce, data]
    private void setCallback(String url, final Map<String, String> newmap, final int funcid, final File audiofile,String imptText)  {

        // Calls with a function code above 100 are refused while the user id is 0, so nothing is
        // sent and the handler gets no message. Codes from 96 to 100 still go out, so
        // transform_login (97), transform_data (98) and gethtml (96) can run first. For example,
        // new_books with code 102 and m_userid "0" shows the toast and sends nothing, while
        // transform_login with 97 proceeds.
        if (!(funcid>100 &&  Integer.parseInt(m_userid) == 0)) {
            // Eight-character nonce. It is final so the callback can compare it with the nonce the
            // server sends back; a reply with a different nonce is dropped as a failure.
            final String randstr = Transformfunc.getNumSmallLetter(8);
            // These fields are written into the caller's own map, replacing any same-named keys
            // the caller put there, and all of them are covered by the signature.
            newmap.put("userid",m_userid);
            newmap.put("appid",m_packagename);
            newmap.put("appversion",m_appversion);
            newmap.put("api","2");
            // Seconds since the epoch, cast to int: 1234567890123 ms becomes 1234567890.
            newmap.put("time",String.valueOf((int)(System.currentTimeMillis()/1000)));
            newmap.put("funcid",String.valueOf(funcid));
            newmap.put("nonce",randstr);

            String newsign="";
            try {
                // Signs the map as it stands now, before "signal" itself is added below, so the
                // signature is not part of its own input. If Signal throws, the stack trace is
                // printed and the request still goes out with an empty signal.
                newsign = Transformfunc.Signal(newmap, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final RequestParams params = new RequestParams();
            // Audio uploads switch the body to multipart and add the file and its text as separate
            // parts next to JsonData. Other requests send only the single form field.
            if(audiofile!=null)
            {
                params.setMultipart(true);
                params.addBodyParameter("AudioScore", audiofile);
                params.addBodyParameter("FileText", imptText);
            }

            // The whole map, signature included, is serialized by fastjson into the one JsonData
            // form field. The identity and caller fields travel only inside that JSON.
            newmap.put("signal",newsign);
            String s = JSON.toJSONString(newmap);
            params.addBodyParameter("JsonData", s);
            params.setUri(url);
            // Both the read and the connect timeout are 30000 ms, that is 30 seconds each.
            params.setReadTimeout(30000);
            params.setConnectTimeout(30000);

            x.http().post(params, new Callback.CacheCallback<String>() {
                private boolean hasError = false;
                private String result = null;
                @Override
                public boolean onCache(String resStr) {
                    return false;
                }
                @Override
                public void onSuccess(String result) {
                    // An empty or null body does not count as an error in xUtils, so it is
                    // reported here directly as -funcid. hasError stays false, so onFinished does
                    // not post a second failure.
                    if(TextUtils.isEmpty(result)==false) {
                        this.result = result;
                        JSONArray jjArray=null;
                        try {
                            // A body that is not a JSON array, such as a JSON object, fails here.
                            // A toast is shown and hasError makes onFinished post -funcid.
                            jjArray = new JSONArray(result);
                        } catch (JSONException e) {
                            Toast.makeText(x.app(), "解析数据错误。", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            hasError = true;
                            return;
                        }
                        // A missing or non-numeric code defaults to -1 and so counts as a refusal.
                        // The server's message at index 1 becomes the toast text.
                        int rstcode = jjArray.optInt(0,-1);
                        String errmsg = jjArray.optString(1,"");
                        if(rstcode!=0) {
                            Toast.makeText(x.app(), errmsg, Toast.LENGTH_LONG).show();
                            hasError = true;
                            return;
                        }
                        // A missing function code reads as 0 and a missing nonce as "". Both fail
                        // the check below, since every funcid is at least 96 and the sent nonce
                        // has eight characters.
                        int funid = jjArray.optInt(2,0);
                        String nonce = jjArray.optString(3,"");
                        // The server may answer with any code from funcid to funcid+5, and the
                        // handler receives that reply code as what, not always the code requested.
                        // For wordlist (131), replies 131 to 136 pass and 137 is rejected; 136 is
                        // also HTTP_FUNC_TESTLIST, so handlers must expect neighbouring codes.
                        if(funid<funcid||funid>funcid+5||nonce.equals(randstr)==false) {
                            Toast.makeText(x.app(), errmsg, Toast.LENGTH_LONG).show();
                            hasError = true;
                            return;
                        }

                        if(handler!=null) {
                            Message msg = handler.obtainMessage(funid, "");
                            // Only the fifth element is forwarded. optJSONArray gives null when
                            // that element is absent or is not an array, so handlers must accept a
                            // null obj.
                            msg.obj = jjArray.optJSONArray(4);
                            handler.sendMessage(msg);
                        }
                    }
                    else {
                        if(handler!=null) {
                            Message msg = handler.obtainMessage(-funcid, "");
                            handler.sendMessage(msg);
                        }
                    }
                }

                // Every failure that reaches the xUtils error path sets hasError, which becomes
                // one -funcid message in onFinished.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    hasError = true;
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                // Cancellation leaves hasError false, so a cancelled call posts no message to the
                // handler, only the toast.
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinished() {
                    // A refused, mismatched or failed reply still reaches the caller, as an empty one does.
                    if(hasError && handler!=null) {
                        Message msg = handler.obtainMessage(-funcid, "");
                        handler.sendMessage(msg);
                    }
                }
            });
        }
        else{
            ToastMaker.showShortToast("用户信息无效，请退出App后重试。"+m_userid+":"+funcid);
        }
    }

    /**
     * Logs in the device through Serve/userlogin2 with the device id, device info and market "A".
     * Its code 97 is under the threshold of 100, so it runs while the user id is still 0.
     */
    public void transform_login()  {
        String deviceid = MyApplication.getInstance().m_DeviceID;
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("deviceid", deviceid);
        newmap.put("mobileinfo", Transformfunc.getMobileInfo());
        newmap.put("marketid","A");
        setCallback("https://api.example/v2/Serve/userlogin2",newmap,HTTP_FUNC_APPLOGIN,null,"");
    }

    /**
     * Calls Transform/createuser with code 98, sending the older stored user id and book id along
     * with the device data. Like login, it runs without a user id.
     */
    public void transform_data() {
        String deviceid = MyApplication.getInstance().m_DeviceID;
        final Map<String, String> newmap = new HashMap<>();
        int olduserid = Integer.parseInt(SharedUtils.getUserId(MyApplication.applicationContext));
        // Stored ids of 1 or less are sent as -1: "1" and "0" become -1, while "57" is sent as 57.
        if(olduserid<=1) olduserid=-1;
        newmap.put("oldappid", "497");
        newmap.put("olduserid", String.valueOf(olduserid));
        newmap.put("oldbookid", SharedUtils.getBookId(MyApplication.applicationContext));
        newmap.put("wx_bookid", "497");
        newmap.put("booktype", "1");
        newmap.put("deviceid", deviceid);
        newmap.put("marketid","A");
        newmap.put("mobileinfo", Transformfunc.getMobileInfo());
        setCallback("https://api.example/v2/Transform/createuser",newmap,HTTP_FUNC_CREATEUSER,null,"");
    }

    /**
     * Requests book info for a numeric book id through bookinfo2 under HTTP_FUNC_BOOKS (102),
     * which needs a non-zero user id.
     */
    public void new_books(int bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("marketid", "A");
        newmap.put("bookid", String.valueOf(bookid));
        setCallback("https://api.example/v2/bookdata/bookinfo2",newmap,HTTP_FUNC_BOOKS,null,"");
    }
    /**
     * Status of one book with code 103; the id text is passed unchanged.
     */
    public void new_book_status(String bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("bookid", bookid);
        setCallback("https://api.example/v2/Transform/book_status",newmap,HTTP_FUNC_BOOK_STATUS,null,"");
    }

    /**
     * Book types for market "A", code 104.
     */
    public void book_type() {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("marketid", "A");
        setCallback("https://api.example/v2/Transform/getbooktype",newmap,HTTP_FUNC_BOOK_TYPE,null,"");
    }

    /**
     * Searches books by name with querytype "1" and code 105. allbook_list uses the same code
     * against another endpoint, so the reply code alone does not show which of the two answered.
     */
    public void book_list(String qname) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("marketid", "A");
        newmap.put("bookname", qname);
        newmap.put("querytype", "1");
        setCallback("https://api.example/v2/bookdata/getddbooklist",newmap,HTTP_FUNC_BOOK_LIST,null,"");
    }

    /**
     * Queries a WXpay payment for a book with code 107. comfirm_wxcodepay calls the same URL with
     * code 114 plus marketid and tradeno; funcid is inside the signed JSON, so the two requests
     * differ in content and in the reply window they accept.
     */
    public void new_wxqueryorder(int bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("bookid", String.valueOf(bookid));
        setCallback("https://api.example/v2/WXpay/querypay",newmap,HTTP_FUNC_WXQUERYORDER,null,"");
    }

    /**
     * ALIpay counterpart of new_wxqueryorder with code 108. comfirm_alicodepay shares its URL but
     * uses code 115.
     */
    public void new_aliqueryorder(int bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("bookid", String.valueOf(bookid));
        setCallback("https://api.example/v2/ALIpay/querypay",newmap,HTTP_FUNC_ALIQUERYORDER,null,"");
    }

    /**
     * Book detail for a book id given as text, code 106.
     */
    public void bookdetail(String bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("bookid", bookid);
        setCallback("https://api.example/v2/bookdata/bookdetail",newmap,HTTP_FUNC_BOOKDETAIL,null,"");
    }

    public void payorder(int func,String orderid,String saleprice) {
        String deviceid = MyApplication.getInstance().m_DeviceID;
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("bookid", orderid);
        newmap.put("marketid", "A");
        newmap.put("deviceid", deviceid);
        // String.valueOf on a String returns the text itself, or "null" when saleprice is null.
        newmap.put("saleprice", String.valueOf(saleprice));
        // func 0 selects the WXpay request with code 109. Any other value, not only 1, selects the
        // ALIpay request with code 110.
        if(func==0)
        setCallback("https://api.example/v2/WXpay/wxreqpay",newmap,HTTP_FUNC_WXQUERYPAY,null,"");
        else
        setCallback("https://api.example/v2/ALIpay/alireqpay",newmap,HTTP_FUNC_ALIQUERYPAY,null,"");
    }

    /**
     * Requests a WXpay payment code for a book at the given price, with code 112 and the device
     * id.
     */
    public void getwxcode(int bookid,String saleprice) {
        String deviceid = MyApplication.getInstance().m_DeviceID;
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("bookid", String.valueOf(bookid));
        newmap.put("marketid", "A");
        newmap.put("saleprice", saleprice);
        newmap.put("deviceid", deviceid);
        setCallback("https://api.example/v2/WXpay/getpaycode",newmap,HTTP_FUNC_GETWXCODE,null,"");
    }

    /**
     * ALIpay counterpart of getwxcode with code 113; the map fields are the same.
     */
    public void getalicode(int bookid,String saleprice) {
        String deviceid = MyApplication.getInstance().m_DeviceID;
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("bookid", String.valueOf(bookid));
        newmap.put("marketid", "A");
        newmap.put("saleprice", saleprice);
        newmap.put("deviceid", deviceid);
        setCallback("https://api.example/v2/ALIpay/getpaycode",newmap,HTTP_FUNC_GETALICODE,null,"");
    }

    /**
     * Checks a code payment by its trade number through WXpay/querypay with code 114.
     */
    public void comfirm_wxcodepay(int bookid,String paycode) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("bookid", String.valueOf(bookid));
        newmap.put("marketid", "A");
        newmap.put("tradeno", paycode);
        setCallback("https://api.example/v2/WXpay/querypay",newmap,HTTP_FUNC_COMFIRM_WXPAY,null,"");
    }

    /**
     * ALIpay counterpart of comfirm_wxcodepay with code 115.
     */
    public void comfirm_alicodepay(int bookid,String paycode) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("bookid", String.valueOf(bookid));
        newmap.put("marketid", "A");
        newmap.put("tradeno", paycode);
        setCallback("https://api.example/v2/ALIpay/querypay", newmap, HTTP_FUNC_COMFIRM_ALIPAY, null, "");
    }

    /**
     * Order list for the current user with code 120. The map holds only the fields setCallback
     * adds.
     */
    public void new_myorder() {
        final Map<String, String> newmap = new HashMap<>();
        setCallback("https://api.example/v2/userdata/getpays",newmap,HTTP_FUNC_ORDERLIST,null,"");
    }

    /**
     * App info with no caller fields, code 121.
     */
    public void appinfo() {
        final Map<String, String> newmap = new HashMap<>();
        setCallback("https://api.example/v2/Serve/appinfo",newmap,HTTP_FUNC_APPINFO,null,"");
    }

    /**
     * Looks up a WXpay payment by the given code, function code 122.
     */
    public void wxfindpay(String code) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("code", code);
        setCallback("https://api.example/v2/WXpay/findpay",newmap,HTTP_FUNC_WXFINDPAY,null,"");
    }

    /**
     * WXpay/qrcode with no caller fields, code 123.
     */
    public void qrcode() {
        final Map<String, String> newmap = new HashMap<>();
        setCallback("https://api.example/v2/WXpay/qrcode",newmap,HTTP_FUNC_WXCODE,null,"");
    }

    /**
     * ALIpay/findaliauth with no caller fields, code 124.
     */
    public void findaliauth() {
        final Map<String, String> newmap = new HashMap<>();
        setCallback("https://api.example/v2/ALIpay/findaliauth",newmap,HTTP_FUNC_ALIFINDAUTH,null,"");
    }

    /**
     * Sends alicode under the aliuserid key to ALIpay/findpay, code 125.
     */
    public void alifindpay(String alicode) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("aliuserid", alicode);
        setCallback("https://api.example/v2/ALIpay/findpay",newmap,HTTP_FUNC_ALIFINDPAY,null,"");
    }

    /**
     * Posts the device state to Serve/servicecode with code 126: the current book, SDK level and
     * resource and data versions from the shared user object, device info, the device id and a
     * fixed inner version. A new number from Transformfunc.getNum(100000, 999999) is sent as
     * servcode on every call.
     */
    public void servicecode() {
        NewUserInfo m_User = MyApplication.m_User;
        String mobileinfo = Transformfunc.getMobileInfo();
        int servcode = Transformfunc.getNum(100000,999999);
        String deviceid = MyApplication.getInstance().m_DeviceID;
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("marketid", "A");
        newmap.put("bookid", String.valueOf(m_User.m_CurBookid));
        newmap.put("versdk", String.valueOf(Build.VERSION.SDK_INT));
        newmap.put("verres", String.valueOf(m_User.m_verResource));
        newmap.put("verdata",String.valueOf(m_User.m_verData));
        newmap.put("mobileinfo", mobileinfo);
        newmap.put("deviceid", deviceid);
        newmap.put("servcode", String.valueOf(servcode));
        newmap.put("innerversion", "10200500");
        setCallback("https://api.example/v2/Serve/servicecode",newmap,HTTP_FUNC_SERVICECODE,null,"");
    }

    /**
     * Requests the dddatas catalogue for a book with code 128.
     */
    public void new_dddatas(String bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("bookid", bookid);
        setCallback("https://api.example/v2/Transform/dddatas",newmap,HTTP_FUNC_DDCATALOGUE,null,"");
    }

    /**
     * Uploads an audio file with its text to Ufiles/audioscore with code 500. The "Samr" format
     * goes inside the signed JSON, while the file goes as the AudioScore part.
     */
    public void audioscore(File audiofile,String imptText)
    {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("format", "Samr");
        setCallback("https://api.example/v2/Ufiles/audioscore",newmap,HTTP_FUNC_STT,audiofile,imptText);
    }

    /**
     * Same upload to Ufiles/audioasr with code 501. Its accepted reply window, 501 to 506,
     * overlaps audioscore's 500 to 505.
     */
    public void audioasr(File audiofile,String imptText) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("format", "Samr");
        setCallback("https://api.example/v2/Ufiles/audioasr",newmap,HTTP_FUNC_ASR,audiofile,imptText);
    }

    /**
     * Word units for a book in market "A", code 130.
     */
    public void wordunits(String bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("marketid", "A");
        newmap.put("bookid", bookid);
        setCallback("https://api.example/v2/bookdata/wordunit2",newmap,HTTP_FUNC_WORDUNIT,null,"");
    }

    /**
     * Word list for a unit, code 131. With extype above 0 it adds the exercise type plus fixed
     * type, count and random fields; with 0 or less only unitid is sent.
     */
    public void wordlist(String unitid, int extype) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("unitid", unitid);
        if(extype>0) {
            newmap.put("exercise", String.valueOf(extype));
            newmap.put("type","(1,2,3,4,5,6)");
            newmap.put("count","2");//每类2条
            newmap.put("random","1");//随机排列
        }
        setCallback("https://api.example/v2/bookdata/wordlist3",newmap,HTTP_FUNC_WORDLIST,null,"");
    }

    /**
     * Reports a word task with an example score under code 132. completed_task2 and
     * completed_task3 send the same request to the same endpoint, differing only in the name of
     * the score field.
     */
    public void completed_task1(String unitid,String wordid,String excount,String examplescore) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("unitid", unitid);
        newmap.put("wordid", wordid);
        newmap.put("excount", excount);
        newmap.put("examplescore", examplescore);
        setCallback("https://api.example/v2/Transform/word_task",newmap,HTTP_FUNC_WORDTASK,null,"");
    }

    /**
     * Same request as completed_task1, with the score under readscore.
     */
    public void completed_task2(String unitid,String wordid,String excount,String readscore) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("unitid", unitid);
        newmap.put("wordid", wordid);
        newmap.put("excount", excount);
        newmap.put("readscore",readscore);
        setCallback("https://api.example/v2/Transform/word_task",newmap,HTTP_FUNC_WORDTASK,null,"");
    }

    /**
     * Same request as completed_task1, with the score under writescore.
     */
    public void completed_task3(String unitid,String wordid,String excount,String writescore) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("unitid", unitid);
        newmap.put("wordid", wordid);
        newmap.put("excount", excount);
        newmap.put("writescore",writescore);
        setCallback("https://api.example/v2/Transform/word_task",newmap,HTTP_FUNC_WORDTASK,null,"");
    }

    /**
     * Text units for a book in market "A", code 133.
     */
    public void textunits(String bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("marketid", "A");
        newmap.put("bookid", bookid);
        setCallback("https://api.example/v2/bookdata/textbookunit",newmap,HTTP_FUNC_TEXTUNIT,null,"");
    }

    /**
     * Sentence list for a unit, code 134.
     */
    public void sentancelist(String unitid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("unitid", unitid);
        setCallback("https://api.example/v2/bookdata/sentancelist",newmap,HTTP_FUNC_TEXTLIST,null,"");
    }

    /**
     * Exercise units for a book in market "A", code 135.
     */
    public void testunits(String bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("marketid", "A");
        newmap.put("bookid", bookid);
        setCallback("https://api.example/v2/exerdata/exerunit",newmap,HTTP_FUNC_TESTUNIT,null,"");
    }

    /**
     * Exercise list for a unit with code 136, asking for 20 items limited to the types in
     * typelist.
     */
    public void get_testlist(String unitid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("unitid", unitid);
        newmap.put("count","20");
        newmap.put("typelist","(1,2,3,4,5,6,9,10,11,12,13)");
        newmap.put("random","1");//随机排列
        setCallback("https://api.example/v2/exerdata/exerlist",newmap,HTTP_FUNC_TESTLIST,null,"");
    }

    /**
     * Exercise record for a unit, code 137.
     */
    public void testhistory(String unitid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("unitid", unitid);
        setCallback("https://api.example/v2/exerdata/getexerrecord",newmap,HTTP_FUNC_TESTHISTORY,null,"");
    }

    /**
     * Submits a finished test with code 138. The answers JSON is a string value inside the signed
     * JSON, so fastjson escapes its quotes again when it serializes the map.
     */
    public void submittest(String unitid,String jsonExercises,String score,String usetimes,String rightrate) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("unitid", unitid);
        newmap.put("score", score);
        newmap.put("usetimes", usetimes);
        newmap.put("rightrate", rightrate);
        newmap.put("answers",jsonExercises);
        setCallback("https://api.example/v2/exerdata/submitjsontest",newmap,HTTP_FUNC_SUBMITTEST,null,"");
    }

    /**
     * Game units for a book and game type in market "A", code 153.
     */
    public void gameunits(String bookid,int gametype) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("marketid", "A");
        newmap.put("bookid", bookid);
        newmap.put("gametype", String.valueOf(gametype));
        setCallback("https://api.example/v2/game/gameunit",newmap,HTTP_FUNC_GAMEUNIT,null,"");
    }

    /**
     * Game words for a unit, code 154.
     */
    public void gamewords(String unitid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("unitid", unitid);
        setCallback("https://api.example/v2/game/gameword",newmap,HTTP_FUNC_GAMEWORDS,null,"");
    }


    /**
     * Looks up one word within a book, code 139.
     */
    public void oneword(String query,String bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("word", query);
        newmap.put("bookid", bookid);
        setCallback("https://api.example/v2/bookdata/query1word",newmap,HTTP_FUNC_ONEWORD,null,"");
    }

    /**
     * Sends wordgroupid under the similarid key, code 140.
     */
    public void getsimilar(int wordgroupid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("similarid", String.valueOf(wordgroupid));
        setCallback("https://api.example/v2/bookdata/wordsimilar",newmap,HTTP_FUNC_SIMILAR,null,"");
    }

    /**
     * Sends wordgroupid under the groupid key, code 141.
     */
    public void getwordgroup(int wordgroupid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("groupid", String.valueOf(wordgroupid));
        setCallback("https://api.example/v2/bookdata/wordgroup",newmap,HTTP_FUNC_WORDGROUP,null,"");
    }

    /**
     * Adds a word to the word book with code 142. Its reply window, 142 to 147, includes the codes
     * of bijiunits, bijiitems and getwordbook.
     */
    public void addfavorite(int bookid,String wordid,int unitid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("wordid", wordid);
        newmap.put("unitid", String.valueOf(unitid));
        newmap.put("bookid", String.valueOf(bookid));
        setCallback("https://api.example/v2/wordbook/addword",newmap,HTTP_FUNC_ADDFAVORITE,null,"");
    }

    /**
     * Note units for a book in market "A", code 144.
     */
    public void bijiunits(String bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("marketid", "A");
        newmap.put("bookid", bookid);
        setCallback("https://api.example/v2/bookdata/noteunit",newmap,HTTP_FUNC_BIJIUNIT,null,"");
    }

    /**
     * Note items for a unit, code 145.
     */
    public void bijiitems(String unitid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("unitid", unitid);
        setCallback("https://api.example/v2/bookdata/XBNotes",newmap,HTTP_FUNC_BIJIITEMS,null,"");
    }

    /**
     * One page of the word book, with page index and size sent as text, code 146.
     */
    public void getwordbook(int pageindex,int pagesize) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("pageindex", String.valueOf(pageindex));
        newmap.put("pagesize", String.valueOf(pagesize));
        setCallback("https://api.example/v2/wordbook/getwordbook",newmap,HTTP_FUNC_WORDBOOK,null,"");
    }

    /**
     * All books for market "A", sharing code 105 with book_list.
     */
    public void allbook_list() {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("marketid", "A");
        setCallback("https://api.example/v2/Transform/getbooklist",newmap,HTTP_FUNC_BOOK_LIST,null,"");
    }

    /**
     * Ufiles/getqcode with no caller fields, code 155.
     */
    public void service_qcode() {
        final Map<String, String> newmap = new HashMap<>();
        setCallback("https://api.example/v2/Ufiles/getqcode",newmap,HTTP_FUNC_GETQCODE,null,"");
    }

    /**
     * Chinese/getywpage for a book, code 156.
     */
    public void get_yw_page(String bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("bookid", bookid);
        setCallback("https://api.example/v2/Chinese/getywpage",newmap,HTTP_FUNC_YWPAGE,null,"");
    }

    /**
     * Sends the characters and the size text to Chinese/showbishun, code 157.
     */
    public void showbishun(String siz,String words) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("size", siz);
        newmap.put("hanzi", words);
        setCallback("https://api.example/v2/Chinese/showbishun",newmap,HTTP_FUNC_GETBISHUN,null,"");
    }

    /**
     * Same fields as showbishun, sent to Chinese/hanziquiz with code 158.
     */
    public void hanziquiz(String siz,String words) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("size", siz);
        newmap.put("hanzi", words);
        setCallback("https://api.example/v2/Chinese/hanziquiz",newmap,HTTP_FUNC_HANZIQUIZ,null,"");
    }
    /**
     * Lesson units for a book in market "A", code 159.
     */
    public void gh_units(String bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("marketid", "A");
        newmap.put("bookid", bookid);
        setCallback("https://api.example/v2/Lesson/lessonunit",newmap,HTTP_FUNC_GHUNIT,null,"");
    }

    /**
     * Lesson list for a book and unit in market "A", code 160.
     */
    public void lessonlist(String bookid,String unitid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("marketid", "A");
        newmap.put("bookid", bookid);
        newmap.put("unitid", unitid);
        setCallback("https://api.example/v2/Lesson/lessonlist",newmap,HTTP_FUNC_LESSONLIST,null,"");
    }

    /**
     * Chinese/getpoem75 for a book, code 161.
     */
    public void getpoem(String bookid) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("bookid", bookid);
        setCallback("https://api.example/v2/Chinese/getpoem75",newmap,HTTP_FUNC_POEM,null,"");
    }

    /**
     * Fetches an HTML file by name with code 96. Since 96 is under the threshold of 100, it also
     * runs while the user id is 0.
     */
    public void gethtml(String filename) {
        final Map<String, String> newmap = new HashMap<>();
        newmap.put("filename", filename);
        setCallback("https://api.example/v2/Ufiles/gethtml",newmap,HTTP_FUNC_GETHTML,null,"");
    }

}
