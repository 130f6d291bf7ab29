package com.welmerex.gaea.client.html.js;

/**
 * Script callback of an alert (AlertPage.callBackInfo_); every present caller passes none.
 */
public class JsCallBack
{
}
