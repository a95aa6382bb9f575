package com.cysazo.stly.bean;

/**扫码后获取详情相关结果类*/
public class Bean_ScanDetial {
	
}
