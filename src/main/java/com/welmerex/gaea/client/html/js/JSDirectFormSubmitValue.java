package com.welmerex.gaea.client.html.js;

/**
 * The object a script's direct form submit callback receives.
 */
public class JSDirectFormSubmitValue extends JSDirectAjaxValue {
}
