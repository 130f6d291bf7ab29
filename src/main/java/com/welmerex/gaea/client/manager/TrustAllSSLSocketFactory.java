package com.welmerex.gaea.client.manager;

/**
 * Only the type of Http's unused socketFactory field; https goes through the strict default
 * factory, so nothing here changes which certificates are trusted.
 */
public class TrustAllSSLSocketFactory {
}
