/*
 * Stand-in for the QQ open SDK's com.tencent.connect.common.Constants: the request codes its
 * authorization results come back with.
 */
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_APPBAR = 10102;
}
