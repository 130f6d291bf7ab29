package com.welmerex.mobiark.mdm.http.event;

import com.welmerex.mobiark.mdm.model.AppStatus;
import com.welmerex.mobiark.mdm.model.HandsetStatus;

import java.util.ArrayList;

/** Carries the reported lists back, to drop them from or keep them in the store. */
public class RspReportStatusEvt extends RspMDMEvent {
	public ArrayList<HandsetStatus> handsetStatus;
	public ArrayList<AppStatus> appStatus;

	public RspReportStatusEvt(ArrayList<HandsetStatus> handsetStatus, ArrayList<AppStatus> appStatus) {
		this.handsetStatus = handsetStatus;
		this.appStatus = appStatus;
	}
}
