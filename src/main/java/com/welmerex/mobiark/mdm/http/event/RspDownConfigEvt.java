/*
 * Answer to a download-config request. parserResponse parses the text first, so text that is not
 * valid JSON throws before anything is written and the stored policy file is left as it was.
 * Otherwise the exact reply text replaces that file.
 */
package com.welmerex.mobiark.mdm.http.event;

import com.welmerex.mobiark.mdm.model.ConfigInfo;
import com.welmerex.mobiark.mdm.os.Global;

import java.io.File;
import java.io.FileOutputStream;

/** The downloaded policy: parsed, then stored as the policy file. */
public class RspDownConfigEvt extends RspMDMEvent {
	public String commandId;
	public ConfigInfo config;

	public RspDownConfigEvt(String commandId) {
		this.commandId = commandId;
	}

	@Override
	public void parserResponse(String text) throws Exception {
		config = ConfigInfo.parse(text);
		File dir = new File(Global.getFileRootPath());
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, Global.configname));
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
