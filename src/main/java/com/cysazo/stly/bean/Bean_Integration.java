/*
 * Reply whose content is a numeric amount sent as a String, as in the sample, alongside result,
 * msg and Token.
 */
package com.cysazo.stly.bean;

/**
 *    {
 *    "result":1,
 *    "content":"7.21",
 *    "msg":"获取成功",
 *    "Token":"<token>"
 *    }
 */
public class Bean_Integration {
    public String result;
    public String content;
    public String msg;
    public String Token;
}
