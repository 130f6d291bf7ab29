package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.core.event.EventObj;

/** The parsed reply of the client-version query (command 12); filled by Utils.parseQueryLatestClientRsp. */
public class QueryLatestClientRspEvent extends EventObj {
	public String bcsUrl = "";
	public String bcsSslUrl = "";
	public String pnsUrl = "";
	public String pnsSslUrl = "";
	public String clientdownloadurl = "";
	public String version = "";
	public String msg = "";
	/** "0", "1" or "2". */
	public String type = "";
	public String licenseserveraddress = "";
	public boolean isNewServer;

	public QueryLatestClientRspEvent() {
		super(109);
	}
}
