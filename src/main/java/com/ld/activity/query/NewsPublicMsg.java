package com.ld.activity.query;

/**
 * 通知消息页面: a tap on a news notification shows that news page (extra "uid").
 */
public class NewsPublicMsg extends NewsPublicWebView {
}
