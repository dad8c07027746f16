/*
 * Deprecated class that declares no fields or methods.
 */
package com.telterel.util;

@Deprecated
public class HttpUtil {

}
