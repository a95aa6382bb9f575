/*
 * Registration reply with public fields whose names match the keys listed above, including Token
 * and isUserinfoCompleted.
 */
package com.cysazo.stly.bean;

/**注册界面，注册相关结果类*/
public class Bean_RegisterData {
	
	/**
	 * "Token","result","msg","name","degree","headUrl","userCode","isUserinfoCompleted"
	 */
		public String result ;
		public String msg ;
		// 以下为用户注册成功，返回的信息
		public String name ;
		public String degree ;
		public String headUrl ;
		public String userCode ;
		public String Token ;
		//是否完善资料
		public boolean isUserinfoCompleted ;

}
