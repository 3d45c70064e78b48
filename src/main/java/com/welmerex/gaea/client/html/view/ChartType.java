/*
 * Enum of chart kinds with the constants circle, lineh and linev.
 */
package com.welmerex.gaea.client.html.view;

public enum ChartType
{
    circle, lineh, linev
}
