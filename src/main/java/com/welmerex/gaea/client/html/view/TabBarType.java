/*
 * Enum of tab bar kinds: trapezia, rect, slide, and mixed horizontal, vertical and text modes.
 */
package com.welmerex.gaea.client.html.view;

enum TabBarType
{
    TABBARTYPE_TRAPEZIA, 
    TABBARTYPE_RECT, 
    TABBARTYPE_SLIDE,
    TABBARTYPE_MIXTYPE_H, //横向排列
    TABBARTYPE_MIXTYPE_V, //竖向排列
    TABBARTYPE_MIXTYPE_TEXT, //文字模式
}
