/*
 * Answer to a command result; adds nothing to RspMDMEvent.
 */
package com.welmerex.mobiark.mdm.http.event;

public class RspCommandResultEvt extends RspMDMEvent {
}
