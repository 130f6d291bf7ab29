/*
 * Sends one MDM request event as an HTTP POST and turns the server's reply into the matching
 * response event. doPostEvent picks the target URL from the global config, the backup base URL or
 * fields of the event, depending on command type 1 to 3. It then sets headers, gzips the body for
 * type 3, runs the request on a fresh client built from the shared static params, and passes the
 * reply (unzipped when marked gzip) to the response event's parser. buildRspEvent maps the command
 * type to a response class. Caught request failures become a response marked invalid, with the
 * exception message as detail.
 */
package com.welmerex.mobiark.mdm.http;

import com.welmerex.mobiark.mdm.http.event.MDMEvent;
import com.welmerex.mobiark.mdm.http.event.ReqCommandResultEvt;
import com.welmerex.mobiark.mdm.http.event.ReqDownConfigEvt;
import com.welmerex.mobiark.mdm.http.event.ReqReportStatusEvt;
import com.welmerex.mobiark.mdm.http.event.RspCommandResultEvt;
import com.welmerex.mobiark.mdm.http.event.RspDownConfigEvt;
import com.welmerex.mobiark.mdm.http.event.RspMDMEvent;
import com.welmerex.mobiark.mdm.http.event.RspReportStatusEvt;
import com.welmerex.mobiark.mdm.os.Global;
import com.welmerex.mobiark.mdm.util.LogMDM;
import com.welmerex.mobiark.mdm.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpManager {

	/**
	 * A new client is created at the start of each doPostEvent call and shut down in its finally
	 * block, so this field only holds the latest call's client.
	 */
	private static DefaultHttpClient httpClient = null;
	private static HttpParams params = new BasicHttpParams();

	/**
	 * Read once by the static initializer below, so assigning a new value after the class loads
	 * does not change the params already built.
	 */
	public static int CONNECTION_TIMEOUT = 30 * 1000;
	public static int SO_TIMEOUT = 30 * 1000;

	static {
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		// 设置8k的缓冲区
		HttpConnectionParams.setSocketBufferSize(params, 8192);
	}

	private HttpManager() {

	}

	/**
	 * Returns null if registering the HTTPS scheme fails, or if the command type is not 1 to 3 and
	 * buildRspEvent yields nothing.
	 */
	public static RspMDMEvent doPostEvent(MDMEvent evt) {
		httpClient = new DefaultHttpClient(params);
		String mdmurl = "";
		RspMDMEvent rsp = null;
		try {
			String cmdtypestr = "";
			String postUrl = "";
			// Without a config, postUrl stays empty unless the type 1 or type 3 branch below
			// supplies a URL.
			if (Global.config_ != null) {
				String coreurl = Global.config_.mdmurl;
				if (Global.backurl_ != null && coreurl != null
						&& Global.backurl_.startsWith("https://")
						&& coreurl.length() > 8) {
					int first = coreurl.indexOf("/", 8);
					String tmp = first == -1 ? "" : coreurl.substring(first);
					postUrl = Global.backurl_.concat(tmp);
				} else {
					postUrl = coreurl;
				}
			}
			int cmdtype = evt.getCmdType();
			// Type 1 always posts to the event's own download URL, ignoring the config. Type 3
			// uses the event's upload URL only when no URL was configured.
			if (cmdtype == 1) {
				cmdtypestr = "DOWNLOADCONFIG";
				mdmurl = ((ReqDownConfigEvt) evt).downUrl;
				postUrl = mdmurl;
			} else if (cmdtype == 2) {
				cmdtypestr = "REPORTSTATUS";
			} else if (cmdtype == 3) {
				cmdtypestr = "COMMANDRESULT";
				// 未配置地址时使用事件自带的上传地址
				if (postUrl.equalsIgnoreCase("")) {
					String uploadUrl = ((ReqCommandResultEvt) evt).uploadUrl;
					if (uploadUrl != null && !uploadUrl.equalsIgnoreCase("")) {
						postUrl = uploadUrl;
					}
				}
			}

			// Registers the https scheme with default port 8443, which applies to HTTPS URLs that
			// give no explicit port.
			if (postUrl.startsWith("https://")) { // 支持https的httppost访问
				try {
					SSLSocketFactory sslFactory = SSLSocketFactory
							.getSocketFactory();
					Scheme sch = new Scheme("https", sslFactory, 8443);
					httpClient.getConnectionManager().getSchemeRegistry()
							.register(sch);
				} catch (Exception e) {
					LogMDM.e("HttpManager.sslregister exception:"
							+ e.getMessage());
					return null;
				}
			}
			HttpPost postMethod = new HttpPost(postUrl);
			LogMDM.i("url=" + postUrl);
			postMethod.setHeader("Host", postMethod.getURI().getHost());
			postMethod.setHeader("Accept-Language", "zh-cn");
			postMethod.setHeader("User-Agent", "GAEA-Client");
			postMethod.setHeader("Connection", "keep-alive");
			postMethod.setHeader("Accept-Encoding", "gzip");
			// The server receives the command name in this header; it is empty for unknown types.
			postMethod.setHeader("cmd", cmdtypestr);
			String jsoncontent = evt.getEventXML();
			// Only command results are compressed, and the Content-Encoding header tells the
			// server so.
			if (cmdtype == 3) {
				postMethod.setHeader("Content-Encoding", "gzip");
				ByteArrayInputStream bais = null;
				BufferedInputStream bis = null;
				ByteArrayOutputStream baos = null;
				GZIPOutputStream gops = null;
				try {
					bais = new ByteArrayInputStream(
							jsoncontent.getBytes("UTF-8"));
					bis = new BufferedInputStream(bais);
					baos = new ByteArrayOutputStream(bis.available());
					gops = new GZIPOutputStream(baos); // 压缩输出流
					int read;
					while ((read = bis.read()) != -1) {
						gops.write(read);
					}
					// finish() writes the gzip trailer into baos; without it the bytes read by
					// toByteArray would be an incomplete stream.
					gops.finish();
					ByteArrayEntity byentity = new ByteArrayEntity(
							baos.toByteArray());
					postMethod.setEntity(byentity);
				} catch (Exception e) {
					throw e;
				} finally {
					if (gops != null) {
						gops.close();
					}
					if (baos != null) {
						baos.close();
					}
					if (bis != null) {
						bis.close();
					}
					if (bais != null) {
						bais.close();
					}
				}
			} else {
				StringEntity httpEntry = new StringEntity(jsoncontent, "UTF-8");
				postMethod.setEntity(httpEntry);
			}
			httpClient.setCookieStore(null);
			// 执行请求
			HttpResponse response = httpClient.execute(postMethod);
			// 返回状态
			int statuscode = response.getStatusLine().getStatusCode();
			if (statuscode == HttpStatus.SC_OK) { 
				// SC_OK
				HashMap<String, String> rspHeaders = getHttpReponseHead(response);
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
				// 获取数据 
				response.getEntity().writeTo(bos); 
				byte[] strByte = null;

				// 若需要解码
				String contentEncoding = rspHeaders.get("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.equals("gzip")) { // gzip 解码

					strByte = Utils.gzipDecode(bos.toByteArray());
				} else {
					strByte = bos.toByteArray();
				}

				// toByteArray never returns null, so a null here can only come from gzipDecode.
				if (strByte == null) {
					rsp = buildRspEvent(evt);
					rsp.setDetailMsg("strByte 为空!");
					rsp.setisValid(false);
					return rsp;
				}
				rsp = buildRspEvent(evt);
				String configxml = new String(strByte, "UTF-8");
				// Download-config replies are passed to the parser as raw text. Other replies must
				// be JSON; a malformed body throws and is caught below as an invalid response.
				if (evt.getCmdType() == 1) {
					rsp.parserResponse(configxml);
				} else {
					JSONObject configjson = new JSONObject(configxml);
					rsp.parserResponse(configjson);
				}
				rsp.setisValid(true);
			} else {
				rsp = buildRspEvent(evt);
				rsp.setDetailMsg("statuscode:" + statuscode);
				rsp.setisValid(false);
			}
		} catch (SocketTimeoutException st) {
			LogMDM.debugMessage("接口通信超时错误=" + st.getMessage());
			rsp = buildRspEvent(evt);
			rsp.setDetailMsg(st.getMessage());
			rsp.setisValid(false);
		} catch (UnknownHostException uh) {
			LogMDM.debugMessage("接口通信位置域名错误=" + uh.getMessage());
			rsp = buildRspEvent(evt);
			rsp.setDetailMsg(uh.getMessage());
			rsp.setisValid(false);
		} catch (IOException io) {
			LogMDM.debugMessage("接口通信IO错误=" + io.getMessage());
			rsp = buildRspEvent(evt);
			rsp.setDetailMsg(io.getMessage());
			rsp.setisValid(false);
		} catch (Exception e) {
			LogMDM.debugMessage("接口通信异常=" + e.getMessage());
			String errorMsg = e.toString();
			rsp = buildRspEvent(evt);
			if (errorMsg == null || errorMsg.indexOf("timed out") == -1) {
				rsp.setDetailMsg(e.getMessage());
				rsp.setisValid(false);
			} else {
				rsp.setDetailMsg(e.getMessage());
				rsp.setisValid(false);
			}
		} finally {
			// Shutting down the connection manager releases this call's connections; the client is
			// not reused afterwards.
			httpClient.getParams().removeParameter(
					ConnRoutePNames.DEFAULT_PROXY);
			httpClient.getConnectionManager().shutdown();
		}
		return rsp;
	}

	/**
	 * 若收到服务端回复后，根据请求来构建返回值事件
	 */
	public static RspMDMEvent buildRspEvent(MDMEvent evt) {
		RspMDMEvent rsp = null;
		// Each cast relies on the event's command type matching its class. Any other type leaves
		// rsp null.
		switch (evt.getCmdType()) {
		case 1:
			rsp = new RspDownConfigEvt(((ReqDownConfigEvt) evt).commandId);
			break;
		case 2:
			rsp = new RspReportStatusEvt(((ReqReportStatusEvt) evt).handsetStatus,
					((ReqReportStatusEvt) evt).appStatus);
			break;
		case 3:
			
			rsp = new RspCommandResultEvt();
			break;
		default:
			break;
		}
		return rsp;
	}

	public static HashMap<String, String> getHttpReponseHead(
			HttpResponse response) {
		HashMap<String, String> hm = new HashMap<String, String>();
		Header[] headers = response.getAllHeaders();
		int hsz = headers.length;
		for (int i = 0; i < hsz; i++) {
			// Header names with more than one occurrence keep only the last value.
			hm.put(headers[i].getName(), headers[i].getValue());
		}
		return hm;
	}
}
