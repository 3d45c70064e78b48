/*
 * Describes one form part; until set, it is text (type_ 0) with an empty name and value.
 */
package com.welmerex.gaea.client.html.js;

/**
 * One field of a directly submitted form: text (type_ 0) or a file whose path is value_
 * (type_ 1). boundaryInfo_ collects the part's multipart header.
 */
public class DirectFormSubmitInfo {
	public int type_;
	public String name_ = "";
	public String value_ = "";
	public String boundary_ = "";
	public StringBuffer boundaryInfo_ = new StringBuffer();
}
