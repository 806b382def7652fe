/*
 * Collects the broadcast action names and intent extra keys that screens share. Each value is a
 * plain string under the com.renvato.league prefix. A sender and a receiver match only when they
 * use the same constant, so renaming a value breaks every pairing that still relies on the old
 * string.
 */
package com.renvato.league.utils;

/**
 * 常量参数
 */
public class IntentConfig {
    public static final String ACTION_WX_CODE = "com.renvato.league.action.code";//微信验证成功广播
    public static final String ACTION_WX_PAY_CODE = "com.renvato.league.action.pay.code";//微信支付成功广播
    public static final String INTENT_TYPE = "com.renvato.league.type";//新页面类型
    public static final String INTENT_URL = "com.renvato.league.url";//新页面URL
    public static final String INTENT_PHONE = "com.renvato.league.phone";//修改手机号
    public static final String INTENT_WX_CODE = "com.renvato.league.wx.code";//微信获取到的
    public static final String INTENT_TARGET = "com.renvato.league.target";//目标页面
    public static final String INTENT_ROLE = "com.renvato.league.role";//用于选择角色页面
    public static final String INTENT_ROLE_VALUE = "com.renvato.league.role.value";//角色选中值
    public static final String INTENT_PAY = "com.renvato.league.pay";//支付成功
    public static final String INTENT_CODE = "com.renvato.league.code";//微信抽奖活动支付成功
    public static final String INTENT_VALUE = "com.renvato.league.value";
}
