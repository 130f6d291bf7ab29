package com.welmerex.xpush.valueobj;

/** A push type offered for registration (TCP, UDP, POLL, SMS, C2DM); passed along only. */
public class PushTypeInfo {
}
