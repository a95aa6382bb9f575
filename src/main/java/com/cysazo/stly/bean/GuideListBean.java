package com.cysazo.stly.bean;

import java.io.Serializable;
import java.util.List;

public class GuideListBean implements Serializable{
	
	public int result;
	public String msg;
	public List<AppointmentContent> content;

	/**
	 * A non-static inner class, serializable with its bean. Each instance holds a
	 * reference to an enclosing GuideListBean.
	 */
	public class AppointmentContent implements Serializable{
		public int seID;
		public String seNum;
		public String seName;
		public String seImg;
		public int shopid;
		public String sephone;
		public int sestate;
		public String seaddTime;
		
	}

}
