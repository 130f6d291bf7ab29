/*
 * Sends a request described by an HttpReqInfo as an HTTP POST through an Apache DefaultHttpClient,
 * reads the response status and headers, and reports the outcome as events posted to EventManager.
 * execute picks HttpProc or DownLoadHttpProc by command, and both run work. work chooses the URL
 * and Cookie header, calls requestURL, then recvHttpHead, and hands the result to the HttpReqInfo.
 * connectServer creates the client and clearAllDatas creates the header map and upload list, so
 * both must run before putHttpHead and execute. The HttpParams object and the socket timeout are
 * static and shared by every instance. Results use small internal codes: 200 is success, 17 is
 * cancel, and values such as 9, 10, 11, 15, 16 and 19 are failures.
 */
package com.welmerex.gaea.client.os.net;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.conn.ConnectModule;
import com.welmerex.gaea.client.core.event.ConnectFailEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.GetImageRspEvent;
import com.welmerex.gaea.client.core.event.HttpRspEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.SendHttpReqEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.manager.HttpReqInfo;
import com.welmerex.gaea.client.manager.TrustAllSSLSocketFactory;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.KAesUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * One instance holds the state of a single request at a time: outgoing headers, body, response,
 * stream and status flags. clearAllDatas resets that state for the next request.
 */
public class Http
{
    /**
     * The static block multiplies this by 1000, giving a 15000 ms connect timeout.
     */
    public static final int CONNECTION_TIMEOUT = 15; // seconds
    public static final String tag = "Http";
    /**
     * Copied into every SendHttpReqEvent posted after a request. clearAllDatas resets it to -1.
     */
    private int connectManagerType_; // Http连接管理器类型
    public String downloadUrl;
    /**
     * getHttpReponseHead lowercases the names, so lookups in this map must use lowercase keys.
     */
    private LinkeHashMap rHeaders_; // 接收的反馈头
    /**
     * Stays null until clearAllDatas runs. work and requestURL also edit it in place, adding
     * Cookie or Host and renaming url and filename.
     */
    private HashMap<String, String> sHeaders_; // 发送的头信息
    /**
     * work sets this to null right after sending, so each body set with setHttpBody goes out with
     * one request only.
     */
    private HttpEntity bodyStr_; // 发送的数据
    private ArrayList<FileInfo> upLoadFileList_; // 要上传的文件列表
    /**
     * Static and still 0 when the static initializer runs. In Apache HttpClient a 0 socket timeout
     * means no read timeout, which holds until setTimeout is called.
     */
    private static int timeOut_; // 单位：毫秒
    /**
     * Holds either the server's HTTP status, taken from recvHttpHead, or an internal code written
     * by setHttpStatus. It is passed to recvData and recvDataComplete.
     */
    private int httpState_; // http状态
    private String httpMethod_; // 请求方式：get or post
    /**
     * Set by cancel and cleared by clearAllDatas. It is checked before connecting, after the
     * request returns, and on each read in recvNorMalData.
     */
    public boolean isCancel_; // 是否取消

    /**
     * isCanBeUsed needs this to be true. cancel, HttpProc and DownLoadHttpProc set it to false on
     * failure.
     */
    private boolean isConnected_; // 是否连接成功
    private boolean isConnecting_; // 是否正在连接
    private boolean isWorking_; // 是否正在使用

    /**
     * Must be set before execute or work, because both read it without a null check.
     */
    public HttpReqInfo pHttpReqInfo_; // 请求此http对象所包含的信息
    /**
     * Set to -1 by clearAllDatas, then filled from the entity's content length, which Apache
     * reports as negative when the length is unknown.
     */
    public int recvContentLength_; // 接收的数据长度
    /**
     * One parameter set shared by every client that connectServer and cancelConnection create.
     */
    public static HttpParams params = new BasicHttpParams();
    // message parameter
    static
    {
        // 15 * 1000 = 15000 ms.
        int timeout = CONNECTION_TIMEOUT * 1000;
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        // timeOut_ is still 0 at this point, so reads start with no timeout.
        HttpConnectionParams.setSoTimeout(params, timeOut_);
    }

    /**
     * 设置请求超时时长
     * @param time 超时时长
     */
    public void setTimeout(int time)
    {
        // timeOut_ and params are static, so this call changes the socket timeout in the shared
        // parameter set for every instance, not just this one.
        timeOut_ = time;
        HttpConnectionParams.setSoTimeout(params, timeOut_);
    }

    // ========================== http
    protected DefaultHttpClient mHttpClient = null;
    /**
     * Kept in a field so cancelConnection can abort a request that is still running. The finally
     * block in requestURL sets it back to null.
     */
    protected HttpPost postMethod = null;
    /**
     * requestURL sets this to null before each attempt, so recvHttpHead sees null whenever the
     * attempt failed.
     */
    private HttpResponse response_;
    private static TrustAllSSLSocketFactory socketFactory = null;

    /**
     * 连接服务器
     *
     * @return int 成功=200，其他状态=连接失败
     */
    public int connectServer()
    {
        // No network I/O happens here. The method returns 17 when the request was cancelled;
        // otherwise it creates the client once, if needed, and returns 200.
        int ret = 0;
        if (isCancel_)
        {
            ret = 17;
        }
        else
        {
            if (mHttpClient == null)
            {
                mHttpClient = new DefaultHttpClient(params);
            }
            ret = 200;
        }
        return ret;
    }

    public void setConnectStatus(boolean isStatus)
    {
        isConnected_ = isStatus;
    }

    public byte[] lock = new byte[0];

    /**
     * 工作
     *
     * @return int 成功=200，其他为错误状态
     */
    public int work(final Context context)
    {
        // Runs one request from start to finish: pick the URL, set the cookies, send, read the
        // headers, then hand the body to pHttpReqInfo_. It returns 200 on success or an internal
        // failure code. When an exception reaches this method, the request is marked complete and
        // reported through sendReqFail before the code is returned.
        int ret = 0;
        try
        {
            // The flag is consumed once: the call returns 0 without sending anything. HttpProc
            // treats 0 as a failure and maps it to state 19.
            if (pHttpReqInfo_.isClientVersion_)
            {
                pHttpReqInfo_.isClientVersion_ = false;
                ret = 0;
            }
            else
            {
                int command = pHttpReqInfo_.command_;
                // Default URL for the command. The branches below may replace it.
                String url = Global.getGlobal().getServerUrl(command);
                // 增加快速预览
                if ( command == 15 )
                {
                    url = Global.getGlobal().getPreviewServer();
                }
                else if ( command == 1009
                        || (command == 4 && pHttpReqInfo_.downLoadType_ == 8) )
                {
                    url = pHttpReqInfo_.hashMap_.get("url");
                    if(!url.startsWith("http")){
                        url = Global.getGlobal().getEmpDownloadUrl(url);
                    }
                }
                else
                {
                    // sendExitMsg sets this header. When it is present, the stored bcs URLs are
                    // cleared before the exit request goes out.
                    String exitClientTag = sHeaders_.get("cmd");
                    if (exitClientTag != null
                            && exitClientTag.equalsIgnoreCase("EXITCLIENT"))
                    {
                        Global.getOaSetInfo().bcsSslUrl_ = "";
                        Global.getOaSetInfo().bcsUrl_ = "";
                    }
                    else if ( command == 1000
                            && pHttpReqInfo_.isTestNet )
                    {
                        sHeaders_.put("Host", pHttpReqInfo_.url_);
                        url = "https://" + pHttpReqInfo_.url_ + "/client";
                    }
                }

                // Commands above 1000 always take their cookie from getEmpCookie; for example,
                // 1001 sends "userToken=..." and 1005 sends "registerid=...". Lower commands get a
                // Cookie header only while the global cookie is non-empty, and its value still
                // comes from getEmpCookie. If getEmpCookie returns null, no header is set.
                if (command > 1000)
                {
                    String empCookie = getEmpCookie(command);
                    if (empCookie != null)
                    {
                        sHeaders_.put("Cookie", getEmpCookie(command));
                    }
                }
                else if (Global.getGlobal().cookie_ != null
                        && Global.getGlobal().cookie_.length() > 0)
                {
                    String empCookie = getEmpCookie(command);
                    if(empCookie != null){
                        sHeaders_.put("Cookie", getEmpCookie(command));
                    }
                }
                else if (Global.getGlobal().cookie_ != null
                        && Global.getGlobal().cookie_.length() > 0)
                {
                    sHeaders_.put("Cookie", Global.getGlobal().cookie_);
                }
                // This runs after the cookie step, so for these five commands on a new,
                // non-Mbuilder server it removes any Cookie just added. recvHttpHead applies the
                // same condition so that no cookie is stored either.
                OaSetInfo oaSetInfo_ = Global.getOaSetInfo();
                if ( oaSetInfo_.isNewServer_
                        && !Global.getGlobal().isMbuilderServer
                        && (10 == command
                        || 4 == command
                        || 12 == command
                        || 5 == command
                        || 22 == command) )
                {
                    // 新服务器下这些请求不带cookie
                    sHeaders_.remove("Cookie");
                }

                // The return value is ignored. Because isfirst is true, network exceptions inside
                // requestURL become return codes and leave response_ null, which recvHttpHead then
                // reports as 15.
                requestURL(httpMethod_, url, sHeaders_, bodyStr_, true);
                bodyStr_ = null;
                // A cancel that arrives while the request is in flight is reported as 17, and the
                // response is not read.
                if (isCancel_)
                {
                    ret = 17;
                }
                else
                {
                    // recvHttpHead returns 200 whenever the headers were read, even if the
                    // server's HTTP status differs. The server status itself goes into httpState_.
                    int nStatus = recvHttpHead();
                    if (nStatus != 200)
                    {
                        // Any result other than 200 overwrites httpState_ through setHttpStatus.
                        // Every code except 9 and 17 is reduced to 15.
                        if (nStatus == 9)
                        {
                            setHttpStatus(9);
                            ret = 9;
                        }
                        else if (nStatus == 17)
                        {
                            setHttpStatus(17);
                            ret = 17;
                        }
                        else
                        {
                            setHttpStatus(15);
                            ret = 15;
                        }
                    }
                    else if (httpState_ >= 300 && pHttpReqInfo_.command_ == 5 && pHttpReqInfo_.action_ == 2)
                    {
                        // a fault in place of an app package fails as a transfer does (retried, then reported)
                        setHttpStatus(15);
                        ret = 15;
                    }
                    else
                    {
                        // A non-200 result from the request's own header check becomes both the
                        // stored state and the return value, so the body is never delivered.
                        int tempHttpStatus = pHttpReqInfo_
                                .getHttpHeadersSuccess();
                        if (tempHttpStatus != 200)
                        {
                            setHttpStatus(tempHttpStatus);
                            ret = tempHttpStatus;
                        }
                        else
                        {
                            // recvData runs on the calling thread. recvDataComplete is posted to
                            // openPageHander, so it runs on that handler's thread, possibly after
                            // this method has already returned 200.
                            pHttpReqInfo_.recvData(httpState_);
                            Utils.openPageHander.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    pHttpReqInfo_.recvDataComplete(httpState_, context);
                                }
                            });
                            ret = 200;

                        }
                    }
                }
            }
        }

        catch (SocketTimeoutException e)
        {
            // Socket timeouts and socket errors map to 10, interrupted I/O to 16, and protocol,
            // illegal-state and any other exceptions to 11. Each branch completes the request,
            // reports it and closes the progress display the same way.
            int state = 10;
            pHttpReqInfo_.setComplete(true);
            sendReqFail(state, context);
            pHttpReqInfo_.closeProgressMsgToNcView();
            ret = state;
        }
        catch (ClientProtocolException e)
        {
            int state = 11;
            pHttpReqInfo_.setComplete(true);
            sendReqFail(state, context);
            pHttpReqInfo_.closeProgressMsgToNcView();
            ret = state;
        }
        catch (InterruptedIOException e)
        {
            int state = 16;
            pHttpReqInfo_.setComplete(true);
            sendReqFail(state, context);
            pHttpReqInfo_.closeProgressMsgToNcView();
            ret = state;
        }
        catch (SocketException e)
        {
            int state = 10;
            pHttpReqInfo_.setComplete(true);
            sendReqFail(state, context);
            pHttpReqInfo_.closeProgressMsgToNcView();
            ret = state;
        }catch (IllegalStateException e)
        {
            int state = 11;
            pHttpReqInfo_.setComplete(true);
            sendReqFail(state, context);
            pHttpReqInfo_.closeProgressMsgToNcView();
            ret = state;
        }
        catch (Exception e)
        {
            int state = 11;
            pHttpReqInfo_.setComplete(true);
            sendReqFail(state, context);
            pHttpReqInfo_.closeProgressMsgToNcView();
            e.printStackTrace();
            ret = state;
        }

        return ret;
    }

    /**
     * Picks the Cookie value by command. 1000 and 1004 get null, meaning no header. 1001 gets an
     * encrypted userToken. 1005 to 1008 get the registerid. Every other command gets the global
     * empCookie_.
     */
    private String getEmpCookie(int command){
        String result = null;
        switch (command)
        {
            case 1000: // 该接口不需要传cookie
            case 1004:
                break;
            case 1001: // 获取gaeaUserTokens
                String esn = Global.getGlobal().imei_, cookieStr = "";
                // When no device id is known, a fixed literal is used so the token can still be
                // built.
                if (esn == null || esn.length() == 0)
                {
                    esn = "s00000000000004";
                }
                try
                {
                    // The plaintext is "esn||ec"; for example, esn "123" with ec "abc" gives
                    // "123||abc", encrypted with the global key. If encryption throws, cookieStr
                    // stays "" and the header becomes "userToken=".
                    cookieStr = KAesUtil.encrypt(esn + "||" + Global.getOaSetInfo().ec_, Global.getGlobal().key);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                result = "userToken=" + cookieStr;
                break;
            case 1005:
            case 1006:
            case 1007:
            case 1008:
                result = "registerid=" + Global.getOaSetInfo().registerid;
                break;
            default:
                result = Global.getGlobal().empCookie_;
                break;
        }
        return result;
    }

    /**
     * 查询最新客户端失败时，打开应用配置的默认页面
     * @param context
     */
    private void processDefaultSrc(final Context context)
    {
        // Acts only for command 12 with isDefaultQueryLatestClient_ set. sendReqFail calls it for
        // several commands, but all others fall through here without doing anything.
        if (pHttpReqInfo_.command_ == 12)
        {
            if (pHttpReqInfo_.isDefaultQueryLatestClient_)
            {
                String appPath = Utils.getAppIdFilePath(pHttpReqInfo_.appId,
                        "config.xml");
                // Reads the app's config.xml. A null result ends the method.
                AppDataInfo data = Utils.getAppDataInfo(appPath, context);
                if (data != null)
                {
                    if (data.homeurl_.startsWith("http://"))
                    {
                        if (data.defaultSrc_.length() > 0)
                        {
                            if (data.defaultSrc_.startsWith("res:"))
                            {
                                // substring(4) strips the "res:" prefix, so "res:index.xhtml"
                                // becomes "index.xhtml", resolved inside the app's files.
                                String path = Utils.getFileFullPath(pHttpReqInfo_.appId, data.defaultSrc_.substring(4), "", null);
                                final OpenPageEvent openPage = new OpenPageEvent();
                                openPage.isNewWindow_ = true;
                                openPage.appId_ = pHttpReqInfo_.appId;
                                StringBuffer sBuffer = new StringBuffer();
                                FileUtils.readTxtFile(path, sBuffer);
                                // The page markup is read from disk now, on the calling thread.
                                // Only the opening step is posted to the handler.
                                openPage.xhtml_ = sBuffer.toString();
                                Utils.openPageHander.post(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        // When the main context is a GaeaAndroid, the page opens
                                        // through an event posted to module 0; otherwise it opens
                                        // through Utils.enterApp.
                                        if (GaeaMain.context_ instanceof GaeaAndroid) {
                                            EventManager.getInstance().postEvent(
                                                    0,
                                                    openPage, context);

                                        }else {
                                            Utils.enterApp(openPage, context);
                                        }
                                    }

                                });

                            }
                        }
                    }
                    else if (data.homeurl_.startsWith("res:"))
                    {

                    }
                }
            }
        }
    }

    /**
     * 判断错误原因
     *
     * @param state 当前httpstate
     */
    public void sendReqFail(int state, final Context context)
    {
        // The 403 or 404 result, chosen by whether the device reports a network connection, is
        // used only as resultcode for command 8. Every other branch reports the internal state
        // passed in, such as 10, 11 or 16.
        boolean flag = Utils.checkNetWorkInfoIsConnect(context);
        int ret;
        if (!flag)
        {
            ret = 403;
        }
        else
        {
            ret = 404;
        }
        if (pHttpReqInfo_.command_ == 8)
        {
            // Command 8 answers its caller with a GaeaRspEvent through ConnectModule.aSend, with
            // ct_ set to -1 and the failure code as resultcode_.
            final GaeaRspEvent gEvent = new GaeaRspEvent();
            gEvent.dlgid_ = pHttpReqInfo_.dlgid_;
            gEvent.command_ = pHttpReqInfo_.command_;
            gEvent.pData_ = pHttpReqInfo_.pData_;
            gEvent.ct_ = -1;
            gEvent.resultcode_ = ret;
            // When enc_ is 1 and data_ is non-empty, the body is gzip-decoded; otherwise data_ is
            // passed on as is, including when it is null.
            if (pHttpReqInfo_.enc_ == 1 && pHttpReqInfo_.data_ != null && pHttpReqInfo_.data_.length > 0)
            {
                gEvent.body_ = FileUtils.gzipDecode(pHttpReqInfo_.data_);
            }
            else
            {
                gEvent.body_ = pHttpReqInfo_.data_;
            }
            gEvent.wParam_ = pHttpReqInfo_.wParam_;
            ConnectModule.getInstance().aSend(2, gEvent, context);
            return;
        }
        else if(pHttpReqInfo_.isGetImgReq_)  //发送请求失败得到图片
        {
            // Image requests get a response event with a null image, so the waiting view receives
            // an answer instead of an error event.
            GetImageRspEvent event = new GetImageRspEvent();
            event.ctrlView_ = pHttpReqInfo_.ctrlView_;
            event.HtmlPage_ = pHttpReqInfo_.page_;
            event.htmlPageUniqueIdentifier_ = pHttpReqInfo_.htmlPageUniqueIdentifier_;
            event.image_ = null;
            event.appid_ = pHttpReqInfo_.appId;
            EventManager.getInstance().postEvent(0, event, context);
            return;
        }
        else if (pHttpReqInfo_.cancelByUser
                || pHttpReqInfo_.command_ == 3
                || 14 == pHttpReqInfo_.command_
                || pHttpReqInfo_.command_ == 12
                || pHttpReqInfo_.command_ == 10
                || pHttpReqInfo_.command_ == 25
                || pHttpReqInfo_.command_ == 1009) {
            // User cancels and these commands fail silently: the request is only marked complete,
            // and processDefaultSrc may open a local default page.
            pHttpReqInfo_.setComplete(true);
            processDefaultSrc(context);
            return;
        }else if(pHttpReqInfo_.command_ == 9 && pHttpReqInfo_.downLoadType_ == 5)
        {
            if(pHttpReqInfo_.errorCallBack_ != null)
            {
                // The script callback receives a single empty-string argument. When no callback
                // was given, the general ConnectFailEvent path runs instead.
                HtmlPage htmlPage = Utils.getPageButAlertPage();
                JScript jsi = htmlPage.getJS();
                jsi.callJSFunction(pHttpReqInfo_.errorCallBack_,
                        new Object[]
                        { "" });
            }
            else
            {
                ConnectFailEvent event = new ConnectFailEvent(state);
                EventManager.getInstance().postEvent(
                        3, event, context);
            }
            return;

        } else
        {
            ConnectFailEvent event = new ConnectFailEvent(state);
            EventManager.getInstance().postEvent(3,
                    event, context);
        }

    }

    /**
     * 设置http状态
     *
     * @param httpState 要设置的状态
     */
    public void setHttpStatus(int httpState)
    {
        httpState_ = httpState;
    }

    /**
     * httpPost
     *
     * @param httpMethod postUrl url地址 header 头 httpbody 发送body isfirst 是否第一次
     * @return int 0成功，其他为http状态码或错误码
     * @throws Exception
     * @throws InterruptedIOException
     * @throws SocketTimeoutException
     * @throws ClientProtocolException
     */
    public int requestURL(String httpMethod, String url,
            HashMap<String, String> header, HttpEntity httpbody, boolean isfirst)
            throws ClientProtocolException, SocketTimeoutException,
            InterruptedIOException, Exception
    {
        // Cleared first so that any early return leaves response_ null for recvHttpHead.
        response_ = null;
        HttpHost target = null;
        if (url.startsWith("https://"))
        {
            // The https scheme is registered with the library's default SSL socket factory, using
            // the management SSL port as the scheme default. That port applies to https URLs that
            // name no port of their own. A registration failure returns -1 before anything is
            // sent.
            int socketPort = Global.getOaSetInfo().mngSslPort_;
            try
            {
                Scheme socketSch = new Scheme("https", SSLSocketFactory.getSocketFactory(), socketPort);
                mHttpClient.getConnectionManager().getSchemeRegistry().register(socketSch);
            }
            catch (Exception e)
            {
                return -1;
            }
        }
        else
        {
            String proxyip = Global.getOaSetInfo().proxyip;
            int proxyPort = Global.getOaSetInfo().proxyport;
            boolean proxyEable = Global.getOaSetInfo().proxyenable;
            String model_ = Global.getGlobal().phoneModel_;
            // Operator precedence groups this as: APN "wap" and (model contains the first string,
            // or model equals the second ignoring case). For those two phone models the configured
            // proxy is turned off.
            if ("wap".equals(Global.apnname)
                    && (model_ != null && model_.toUpperCase().contains(
                    "MT810") || "OMS1_5"
                    .equalsIgnoreCase(model_)))
            {
                proxyEable = false;
            }
            if (proxyEable)
            {
                // The client's default proxy and the execute target are set to the same host, so
                // the request goes through the configured proxy.
                HttpHost proxy = new HttpHost(proxyip, proxyPort, HttpHost.DEFAULT_SCHEME_NAME);
                target = new HttpHost(proxyip, proxyPort, HttpHost.DEFAULT_SCHEME_NAME);
                mHttpClient.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            else
            // 自动设置代理
            {
                // When no proxy is configured and the APN is one of these two names, a fixed
                // gateway on port 80 is used as both proxy and target.
                if (Global.apnname != null
                        && Global.apnname.length() > 0
                        && (Global.apnname.equalsIgnoreCase("3gwap")
                        || Global.apnname.equalsIgnoreCase("uniwap")))
                {
                    HttpHost proxy = new HttpHost("10.0.0.172", 80, HttpHost.DEFAULT_SCHEME_NAME);
                    target = new HttpHost("10.0.0.172", 80,HttpHost.DEFAULT_SCHEME_NAME);
                    mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }
        }
        // The request is always built as a POST to the given URL.
        postMethod = new HttpPost(url);
        // Renames the url and filename headers to base64-encoded "$url" and "$filename" in
        // sHeaders_ itself. The loop below then copies every entry of sHeaders_ onto the request.
        base64EncodeHttpHeard(sHeaders_);
        Iterator<Map.Entry<String, String>> iter = sHeaders_.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, String> entry = iter.next();
            postMethod.addHeader(entry.getKey(), entry.getValue());
        }
        if (httpbody != null)
        {
            postMethod.setEntity(httpbody);
        }
        try
        {
            // With a null cookie store the client keeps no cookies of its own, so cookies are sent
            // only through the explicit Cookie header set in work.
            mHttpClient.setCookieStore(null);
            if (target != null)
            {
                response_ = mHttpClient.execute(target, postMethod);
            }
            else
            {
                response_ = mHttpClient.execute(postMethod);
            }
            // A 200 response returns 0. Any other status returns the status code itself, and
            // response_ stays set so the headers can still be read.
            if (response_.getStatusLine().getStatusCode() != 200)
            {
                return response_.getStatusLine().getStatusCode();
            }
            else
            {
                return 0; // 无错误
            }
        }
        catch (ClientProtocolException ce)
        {
            // A first attempt turns the exception into -1; later attempts rethrow it to the
            // caller. An InterruptedIOException, however, always returns -2.
            if (!isfirst)
            {
                throw ce;
            }
            return -1;
        }
        catch (SocketTimeoutException se)
        {
            if (!isfirst)
            {
                throw se;
            }
            return -1;
        }
        catch (InterruptedIOException ie)
        {
            return -2;
        }
        catch (Exception e)
        {
            if (!isfirst)
            {
                throw e;
            }
            return -1;
        }
        finally
        {
            // The proxy parameter is removed after every attempt so that the next request on this
            // client does not inherit it.
            postMethod = null;
            mHttpClient.getParams().removeParameter(
                    ConnRoutePNames.DEFAULT_PROXY);
        }
    }

    /**
     * 对中文名称的http头进行base64加密
     *
     * @param hHashMap 待加密
     * @return 结果
     */
    private HashMap<String, String> base64EncodeHttpHeard(HashMap<String, String> hHashMap)
    {
        // The key is removed once it is encoded, so a second call on the same map leaves "$url"
        // alone instead of encoding it again.
        if (hHashMap.containsKey("url")) // url为编码内容
        {
            String strUrl = Utils.base64Encode(hHashMap.get("url"));
            hHashMap.remove("url");
            hHashMap.put("$url", strUrl);
        }
        if (hHashMap.containsKey("filename")) // filename为编码内容
        {
            String strUrl = Utils.base64Encode(hHashMap.get("filename"));
            hHashMap.remove("filename");
            hHashMap.put("$filename", strUrl);
        }
        return hHashMap;
    }

    public int HttpProc(Object pHttp, final Context context)
    {
        // Works on the object passed in, not on this one. Every non-200 result from work becomes a
        // SendHttpReqEvent posted to module 3.
        final Http http = (Http) pHttp;
        http.isWorking_ = true;
        int ret = http.work(context);
        if (ret != 200)
        {
            http.setConnectStatus(false);
            SendHttpReqEvent event = new SendHttpReqEvent(http.connectManagerType_);
            // The codes 17, 18, 20 and 9 are passed through, with a cancel forcing 17. Anything
            // else, such as 10 from a timeout or 0 from the client-version shortcut, becomes 19.
            if (ret == 17 || http.isCancel_)
            {
                event.httpState_ = 17;
                event.transID_ = http.pHttpReqInfo_.transactionID_;
            }
            else if (ret == 18)
            {
                event.httpState_ = 18;
                event.transID_ = http.pHttpReqInfo_.transactionID_;
            }
            else if (ret == 20)
            {
                event.httpState_ = 20;
                event.transID_ = http.pHttpReqInfo_.transactionID_;
            }
            else if (ret == 9)
            {
                event.httpState_ = 9;
                event.transID_ = http.pHttpReqInfo_.transactionID_;
            }
            else
            {
                event.httpState_ = 19;
                event.transID_ = http.pHttpReqInfo_.transactionID_;
            }

            EventManager.getInstance().postEvent(3,event, context);
        }
        // isWorking_ is cleared before the success event is posted, so a listener reacting to that
        // event sees the object as idle.
        http.isWorking_ = false;
        if (ret == 200)
        {
            // On success an event is still posted to module 3, but it carries no state or
            // transaction id.
            SendHttpReqEvent rsp = new SendHttpReqEvent(http.connectManagerType_);
            EventManager.getInstance().postEvent(3,rsp, context);
        }
        return ret;
    }

    public void Close()
    {

    }

    /**
     * 判断是否取消
     *
     * @return boolean true已取消，false正常
     */
    private boolean isCancel()
    {
        return isCancel_;
    }

    /**
     * 取消
     */
    public void cancel()
    {
        // Marks the request cancelled before tearing down the connection, so code already running
        // sees isCancel_ and returns 17.
        isCancel_ = true;
        isConnected_ = false;
        cancelConnection();
    }

    /**
     * 取消网络连接
     */
    public void cancelConnection()
    {
        // Shutting down the connection manager ends any connection still open. A fresh client is
        // then created so this object can still send later.
        if (mHttpClient != null)
        {
            mHttpClient.getConnectionManager().shutdown();
            mHttpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        mHttpClient = new DefaultHttpClient(params);
        if (postMethod != null)
        {
            // Aborts the request if requestURL is still inside execute. pHttpReqInfo_ is then
            // marked complete so it is not left waiting.
            postMethod.abort(); // 中止当前通信
        }
        postMethod = null;
        if (pHttpReqInfo_ != null)
        {
            pHttpReqInfo_.setComplete(true);
        }
    }

    /**
     * 对请求地址的解析
     *
     * @param sUrl 请求地址
     */
    public void setUrl(String sUrl)
    {
        if (sUrl.startsWith("https://"))
        {

        }
        int pos = sUrl.indexOf("://");
        if (pos >= 4 && pos <= 5)
        {
            pos += 3;
        }
        else
        {
            pos = 0;
        }
        int pos2 = sUrl.indexOf('/', pos);
        if (pos2 < 0)
        {
            String serveraddr = sUrl.substring(pos);
            parseIpAndPort(serveraddr);
        }
        else
        {
            String serveraddr = sUrl.substring(pos, pos2);
            parseIpAndPort(serveraddr);
        }
    }

    /**
     * 解析ip 端口
     *
     * @param szUrl 要解析的字符串
     */
    private void parseIpAndPort(String szUrl)
    {
        // Looks for the colon that separates host from port in the part extracted by setUrl.
        int index = szUrl.indexOf(":");
        if (index >= 0)
        {
            int portIndex = index + 1;
        }
    }

    public void clearAllDatas()
    {
        // Must run before putHttpHead, setUploadFile or work, because those use the maps created
        // here. httpMethod_, bodyStr_ and pHttpReqInfo_ are not reset.
        isCancel_ = false;
        recvContentLength_ = -1;
        sHeaders_ = new HashMap<String, String>();
        rHeaders_ = new LinkeHashMap();
        upLoadFileList_ = new ArrayList<FileInfo>();
        connectManagerType_ = -1;
    }

    /**
     * 请求方式设置
     *
     * @param nReqType 请求方式
     */
    public void setReqMethod(HttpMethod nReqType)
    {
        // Every value other than GET is stored as "post".
        httpMethod_ = nReqType == HttpMethod.GET ? "get" : "post";
    }

    /**
     * 设置http头信息
     *
     * @param sName
     * @param sValue
     */
    public void putHttpHead(String sName, String sValue)
    {
        sHeaders_.put(sName, sValue);
    }

    /**
     * 设置Http连接管理类型
     *
     * @param type 连接管理类型
     */
    public void setConnectManagerType(int type)
    {
        connectManagerType_ = type;
    }

    /**
     * One entry per file queued with setUploadFile. req_ is the form field and filepath_ the path.
     */
    public static class FileInfo
    { // 要上传的文件信息
        public String filepath_; // 文件路径
        public String req_; // 文件采集域
    }

    /**
     * 设置要上传的文件信息
     *
     * @param req 文件采集域
     * @param attachInfo 文件路径
     */
    public void setUploadFile(String req, String attachInfo)
    {
        // Appends to the list created by clearAllDatas, so a duplicate call queues the same file
        // twice.
        FileInfo pFileInfo = new FileInfo();
        pFileInfo.filepath_ = attachInfo;
        pFileInfo.req_ = req;
        upLoadFileList_.add(pFileInfo);
    }

    /**
     * 设置发生的数据
     *
     * @param sendBodyData 数据
     */
    public void setHttpBody(HttpEntity sendBodyData)
    {
        bodyStr_ = sendBodyData;
    }

    public HttpEntity getHttpBody()
    {
        return bodyStr_;
    }

    /**
     * 是否可用
     *
     * @return boolean 可用返回true，否则返回false
     */
    public boolean isCanBeUsed()
    {
        // True only when the connection succeeded, no request is running and no connection is in
        // progress.
        return isConnected_ && !isWorking_ && !isConnecting_;
    }

    /**
     * 是否正在连接
     *
     * @return boolean true正在连接，否则返回false
     */
    public boolean isConnecting()
    {
        return isConnecting_;
    }

    /**
     * 是否连接成功
     *
     * @return boolean true连接成功，否则返回false
     */
    public boolean isConnected()
    {
        return isConnected_;
    }

    /**
     * 处理发送的数据
     */
    public void processDatas()
    {

    }

    /**
     * 执行
     *
     * @param context
     * @return 下载类请求返回0，其他返回请求结果
     */
    public int execute(final Context context)
    {
        // Commands 9, 15, 26 and 27 run through DownLoadHttpProc, and their result is always 0.
        // All other commands return the code from HttpProc.
        int ret = 0;
        if (pHttpReqInfo_.command_ == 9
                || pHttpReqInfo_.command_ == 15
                || pHttpReqInfo_.command_ == 26
                || pHttpReqInfo_.command_ == 27)
        {
            isConnecting_ = true;
            DownLoadHttpProc(this, context);
        }
        else
        {
            isWorking_ = true;
            ret = HttpProc(this, context);
        }
        return ret;

    }

    /**
     * 获取响应头
     *
     * @param response 响应
     * @return 头信息的map
     */
    public LinkeHashMap getHttpReponseHead(HttpResponse response)
    {
        // Header names are lowercased, so "Set-Cookie" is looked up later as "set-cookie".
        LinkeHashMap hm = new LinkeHashMap();
        Header[] headers = response.getAllHeaders();
        int hsz = headers.length;
        for (int i = 0; i < hsz; i++)
        {
            hm.put(headers[i].getName().toLowerCase(), headers[i].getValue());
        }
        return hm;
    }

    /**
     * 获取接收文件名
     *
     * @param headers 接收的头信息
     * @param attachname 请求的文件路径
     * @param cmd 请求的命令
     * @return 接收的文件名，自动生成的为：data/tmp/appinfo.zip
     */
    public String getFileName(LinkeHashMap headers, String attachname, int cmd)
    {
        // With the header present and cmd 4, the name is the base64-decoded header when attachname
        // is empty. Otherwise it is attachname unless that ends in "TEMP.DATA", in which case the
        // header value is kept. Either way, "data/tmp/" is prefixed when missing; for example,
        // attachname "a.zip" gives "data/tmp/a.zip".
        String savaFilename = headers.get("Content-Disposition");
        if (savaFilename != null && savaFilename.length() > 0)
        {
            if (cmd == 4)
            {
                if (attachname == null || attachname.length() == 0)
                {
                    savaFilename = Utils.base64Decode(savaFilename);
                }
                else
                {
                    if (!attachname.endsWith("TEMP.DATA"))
                    {
                        savaFilename = attachname;
                    }
                }
                if (!savaFilename.startsWith("data/tmp/"))
                {
                    savaFilename = "data/tmp/" + savaFilename;
                }
            }
            else
            {
                // For other commands attachname must not be null. If "filename=" is absent,
                // indexOf returns -1 and index becomes 8.
                String str = "filename=";
                int index = savaFilename.indexOf(str);
                index += str.length();
                if (attachname.endsWith("TEMP.DATA"))
                {
                    // Spaces are turned back into '+' before decoding, because '+' belongs to the
                    // base64 alphabet.
                    savaFilename = Utils.base64Decode(savaFilename.substring(index).replace(' ', '+'));
                }
                else
                {
                    if (!savaFilename.startsWith("data/download/"))
                    {
                        savaFilename = "data/download/" + savaFilename;
                    }
                }
            }
        }
        else
        {
            // Used when the header is missing or empty. This path uses backslashes, unlike the
            // prefixes above.
            savaFilename = "\\data\\tmp\\appinfo.zip";
        }
        return savaFilename;
    }

    /**
     * 接收数据
     *
     * @return 成功返回200，否则返回其他状态码
     */
    public int recvHttpHead()
    {
        // Returns 17 on cancel and 15 when there is no response or reading fails; otherwise it
        // returns 200 whatever the HTTP status was. It stores the entity, the status, the headers
        // and the content stream "is", which recvNorMalData reads later.
        int ret;
        if (isCancel_)
        {
            ret = 17;
            return ret;
        }
        if (response_ == null)
        {
            return 15;
        }
        httpEntry_ = response_.getEntity();
        httpState_ = response_.getStatusLine().getStatusCode();
        rHeaders_ = getHttpReponseHead(response_);
        ret = 15;
        try
        {
            is = httpEntry_.getContent();
            // Cast to int; a negative value means the server sent no length.
            recvContentLength_ = (int) httpEntry_.getContentLength();
            HttpRspEvent httpRsp = new HttpRspEvent();
            String recvCTypeStr = rHeaders_.get("Content-Type".toLowerCase());
            httpRsp.ct_ = Utils.getContentType(recvCTypeStr);
            // The stored cookie is later sent by work, so this lookup and the suppression below
            // decide what the next requests carry.
            String cookie = rHeaders_.get("Set-Cookie".toLowerCase());
            OaSetInfo oaSetInfo_ = Global.getOaSetInfo();
            if (oaSetInfo_.isNewServer_
                    && !Global.getGlobal().isMbuilderServer
                    && (10 == pHttpReqInfo_.command_
                    || 4 == pHttpReqInfo_.command_
                    || 12 == pHttpReqInfo_.command_
                    || 5 == pHttpReqInfo_.command_
                    || 22 == pHttpReqInfo_.command_))
            {
                // 新服务器下这些请求不保存cookie
                cookie = "";
            }

            Log.e("================== http  recvHttpHead============", "====cookie received === "
                    + (cookie != null && cookie.length() > 0));
            long sysTime = System.currentTimeMillis();
            // The cookie is saved only when it is non-empty and the command is not 3.
            if (cookie == null || cookie.length() <= 0
                    || pHttpReqInfo_.command_ == 3)
            {
                if (pHttpReqInfo_.command_ != 3)
                {
                }
            }
            else
            {
                // Keeps only the text before the first ';'. For example, "SID=abc; Path=/" is
                // saved as "SID=abc". A cookie with no ';', or one starting with ';', is not
                // saved.
                int pos = cookie.indexOf(";");
                if (pos > 0)
                {
                    Global.getGlobal().setCookie(cookie.substring(0, pos));
                    Log.e(tag, "recvHttpHead(): get cookie");
                    if (Global.getGlobal().cookie_ != null && pHttpReqInfo_.command_ != 3)
                    {
                        // The push service gets the new cookie together with the current time in
                        // milliseconds.
                        Services.docMng.updatePushCookie(Global.getGlobal().cookie_ , sysTime);
                    }
                }
            }
            // These headers are copied into the global settings only when present and non-empty,
            // so earlier values survive responses that lack them.
            String license = rHeaders_.get("license");
            if (license != null && license.length() > 0)
            {
                Global.getGlobal().license_ = license;
            }
            // 获取accept-feature 并存取
            String acceptFeature = rHeaders_.get("accept-feature");
            String logupload = rHeaders_.get("logupload");
            if (logupload != null && logupload.length() > 0)
            {
                Global.getGlobal().logupload = logupload;
            }
            if (acceptFeature != null && acceptFeature.length() > 0)
            {
                Global.getGlobal().acceptFeature = acceptFeature;
                // Splits on ';', so "tcppush;breakpointupload" sets two flags. Matching ignores
                // case, and flags are only ever set to true here, never cleared.
                ArrayList<String> arrayList = Utils.splitStr(acceptFeature, ';');
                for (int in = 0; in < arrayList.size(); in++)
                {
                    String feature = arrayList.get(in);
                    if (feature.equalsIgnoreCase("breakpointupload"))
                    {
                        Global.getGlobal().breakpointupload_ = true;
                    }
                    if (feature.equalsIgnoreCase("appdiffupdate"))
                    {
                        Global.getGlobal().appdiffupdate_ = true;
                    }
                    if (feature.equalsIgnoreCase("tcppush"))
                    {
                        Global.getGlobal().tcppush = true;
                    }
                }
            }
            // Any exception while opening the stream or reading headers leaves the result at 15.
            ret = 200;
        }catch (IllegalStateException e)
        {
            ret = 15;
        }
        catch (IOException e)
        {
            ret = 15;
        }
        catch (Exception e)
        {
            ret = 15;
        }
        return ret;
    }

    private HttpEntity httpEntry_ = null; // entry
    public InputStream is = null;

    /**
     * 下载连接
     *
     * @param object 待处理对象
     * @param context
     * @return 成功返回0
     */
    public int DownLoadHttpProc(Object object, final Context context)
    {
        // Always returns 0; the real outcome travels in the posted SendHttpReqEvent. A request
        // already cancelled clears isConnecting_ and posts nothing.
        final Http http = (Http) object;
        http.isConnecting_ = true;
        if (http.isCancel())
        {
            http.isConnecting_ = false;
        }
        else
        {
            int ret = http.work(context);
            if (ret != 200)
            {
                http.setConnectStatus(false);
                SendHttpReqEvent event = new SendHttpReqEvent(http.connectManagerType_);
                // The codes 17 (or any cancel) and 20 pass through. Every other failure becomes 19
                // and increments reConnectCount_ on the request.
                if (ret == 17
                        || http.isCancel_)
                {
                    event.httpState_ = 17;
                }
                else if(ret == 20)
                {
                    event.httpState_ = 20;
                    event.transID_ = http.pHttpReqInfo_.transactionID_;
                }
                else
                {
                    event.httpState_ = 19;
                    http.pHttpReqInfo_.reConnectCount_ ++;
                }
                event.transID_ = http.pHttpReqInfo_.transactionID_ ;
                // Posts with the global context rather than the context passed in.
                EventManager.getInstance().postEvent(3,event,GaeaMain.getContext());
            }
            else
            {
                // 下载完成，释放请求队列
                EventManager.getInstance().postEvent(3,new SendHttpReqEvent(http.connectManagerType_),GaeaMain.getContext());
            }
            // isWorking_ is cleared on both paths, after the event has been posted.
            http.isWorking_ = false;
        }
        return 0;
    }

    /**
     * 得到接收头
     *
     * @return 接收的头信息
     */
    public LinkeHashMap getHeaders()
    {
        return rHeaders_;
    }

    /**
     * 退出指令
     */
    public void sendExitMsg()
    {
        // New servers use the bcs URL; older ones use the management URL.
        OaSetInfo oa = Global.getOaSetInfo();
        String url;
        if (oa.isNewServer_)
        {
            url = Global.getGlobal().getBcsServerUrl();
        }
        else
        {
            url = Global.getGlobal().getMngServerUrl();
        }
        Log.e(tag, "sendExitMsg(): url = " + url);
        setUrl(url);
        ConnectModule pConnectModule = (ConnectModule) EventManager.getInstance().getModule(
                3);
        // Gives up silently when the connect module has already failed or this object is
        // cancelled. connectServer checks the cancel flag before clearAllDatas resets it.
        if (pConnectModule.isConnectFailed_ || connectServer() != 200)
        {
            return;
        }
        clearAllDatas();
        putHttpHead("User-Agent", "GAEA-Client");
        putHttpHead("Connection", "close"); // close kp-alive
        putHttpHead("Accept-Encoding", "gzip");
        // Only puts headers into sHeaders_; the request itself is sent when work runs. The
        // "EXITCLIENT" cmd header is what makes work clear the bcs URLs.
        if (oa.pin_ != null && oa.pin_.length() > 0)
        {
            putHttpHead("pin", oa.pin_);
        }
        if (oa.userName_ != null && oa.userName_.length() > 0)
        {
            // The user name goes out base64-encoded under two keys. When there is no name, a plain
            // empty "name" header is sent instead.
            putHttpHead("$name", Utils.base64Encode(oa.userName_));
            putHttpHead("encname", Utils.base64Encode(oa.userName_));
        }
        else
        {
            putHttpHead("name", "");
        }
        // userPhoneNum_ is read without a null check, so it must be non-null here.
        if (oa.userPhoneNum_.length() > 0)
        {
            putHttpHead("msisdn", oa.userPhoneNum_);
        }
        else
        {
            putHttpHead("msisdn", "");
        }
        putHttpHead("imsi", Global.getGlobal().imsi_);
        putHttpHead("esn", Global.getGlobal().imei_);
        putHttpHead("os", Global.getGlobal().os_);
        putHttpHead("platformid", Global.getGlobal().phoneModel_);

        if (oa.ec_ != null && oa.ec_.length() > 0)
        {
            putHttpHead("$ec", Utils.base64Encode(oa.ec_));
            putHttpHead("encec", Utils.base64Encode(oa.ec_));
        }
        else
        {
            putHttpHead("ec", "");
        }
        putHttpHead("clientversion", Utils.getVersion(GaeaMain.context_));
        putHttpHead("osversion", Global.getGlobal().osVersion_);
        putHttpHead("cmd", "EXITCLIENT");
        if (Global.getGlobal().httpDefaultHeader_.size() > 0)
        {
            // The configured default headers are added after the built-in ones, so one with the
            // same key replaces the earlier value.
            for (int i = 0; i < Global.getGlobal().httpDefaultHeader_.size(); i++)
            {
                String k = Global.getGlobal().httpDefaultHeader_.keyAt(i);
                String v = Global.getGlobal().httpDefaultHeader_.valueAt(i);
                putHttpHead(k, v);
            }
        }
        String ClientID = Utils.getClientID();
        putHttpHead("clientid", ClientID);
        // 发送屏幕可用以及绝对大小
        int screenwidth;
        int screenheight;
        // Uses the phone model's screen size when known, otherwise the full screen size.
        if (Global.getGlobal().phoneModleInfo_ != null)
        {
            screenwidth = Global.getGlobal().phoneModleInfo_.screenWidth_;
            screenheight = Global.getGlobal().phoneModleInfo_.screenHeight_;
        }
        else
        {
            screenwidth = Global.getGlobal().screenAllWidth_;
            screenheight = Global.getGlobal().screenAllHeight_;
        }
        putHttpHead("screenwidth", String.valueOf(screenwidth));
        putHttpHead("screenheight", String.valueOf(screenheight));
        if (Global.getGlobal().cookie_ != null && Global.getGlobal().cookie_.length() > 0)
        {
            // 发送Cookies
            putHttpHead("Cookie", Global.getGlobal().cookie_);
            Log.e(tag, "sendExitMsg(): send cookie");
        }
        processDatas();

    }

    /**
     * 得到接受数据长度
     *
     * @return 接受数据长度
     */
    public int getContentLength()
    {
        return recvContentLength_;
    }

    private int receivedlength = 0;

    /**
     * 接收数据
     *
     * @return 200：成功，16：接收错误，17：取消
     */
    public int recvNorMalData()
    {
        // Needs the stream "is" opened by recvHttpHead. Returns 17 on cancel, 16 on a read error
        // or a zero-length read, and 200 once the body has been stored and recvDataComplete has
        // run on this thread.
        int nRet = 17;
        try
        {
            final int BUFFER_SIZE = 1024 * 4;
            byte[] data = new byte[BUFFER_SIZE];
            ByteArrayBuffer buf = new ByteArrayBuffer(BUFFER_SIZE);
            receivedlength = 0;
            int len = 0;

            // Reads in 4 KB chunks. A 10000-byte body might arrive as 4096, 4096 and 1808 bytes,
            // followed by -1, which leaves receivedlength at 10000.
            while ((len = is.read(data)) > 0 && !isCancel_)
            {
                buf.append(data, 0, len);
                receivedlength += len;
                if (pHttpReqInfo_.command_ != 10)
                {
                }
            }
            // A positive len after the loop means it stopped because of a cancel, not because the
            // stream ended.
            if (len > 0)
            {
                // 接收过程中已取消
                return nRet;
            }
            if (len < 0 && isCancel_)
            {
                return nRet;
            }
            if (len == 0)
            {
                return 16;
            }

            byte[] strByte = buf.toByteArray();

            if (strByte != null)
            {
                pHttpReqInfo_.data_ = strByte;
            }
            is.close();
            // Runs synchronously here, unlike the handler post used in work.
            pHttpReqInfo_.recvDataComplete(httpState_, GaeaMain.getContext());
            nRet = 200;
        }  catch (IOException e)
        {
            nRet = 16;
        }
        finally
        {
            // Closes the stream on every path, including after an IOException. A second close
            // after success is harmless.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return nRet;
    }

    /**
     * setReqMethod maps only GET to "get"; POST, like any other value, is stored as "post".
     */
    public enum HttpMethod
    {
        POST, GET
    }


}
