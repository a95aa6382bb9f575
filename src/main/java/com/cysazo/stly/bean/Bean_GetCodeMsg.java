/*
 * Generic reply whose content is a single String, as in the sample above.
 */
package com.cysazo.stly.bean;

/**
 * { "content":"中国银行", "msg":"获取成功", "result":1 }
 */
public class Bean_GetCodeMsg {

    public String result;
    public String msg;
    public String content;
}
