package com.cysazo.stly.bean;

import java.io.Serializable;
import java.util.List;

public class AppointmentBean implements Serializable{
	
	public int result;
	public String msg;
	public List<AppointContent> content;
	public String Token;
	
	/**
	 * A non-static inner class, serializable with its bean. Each instance holds a
	 * reference to an enclosing AppointmentBean.
	 */
	public class AppointContent implements Serializable{
		public String aid;
		public String auid;
		public String nickName;
		public String sname;
		public String aaddtime;
		public String asguide;
		public String astate;
		public String aremark;
		public String aarrive;//到店时间
		public String seImg;
		public String seName;
		public String seNum;
	}

}
