package com.cysazo.stly.bean;

/**获取账户记录相关结果类*/
public class Bean_AccountRecord {
}
