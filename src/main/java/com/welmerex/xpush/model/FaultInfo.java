/*
 * Holds a parsed fault; code stays -1 unless a numeric faultcode is read.
 */
package com.welmerex.xpush.model;

/**
 * A server fault: faultcode (0 means success) and faultstring.
 */
public class FaultInfo {
	public int code = -1;
	public String message;
}
