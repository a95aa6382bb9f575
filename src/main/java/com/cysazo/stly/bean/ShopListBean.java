package com.cysazo.stly.bean;

import java.io.Serializable;
import java.util.List;

public class ShopListBean implements Serializable{
	
	public String result;
	public String msg;
	public List<ShopContent> content;
	
	/**
	 * A non-static inner class, serializable with its bean. The region fields, spelled
	 * sprovice, scity and sarea, are ints.
	 */
	public class ShopContent implements Serializable{
		public int sid;
		public String scode;
		public String sname;
		public int sprovice;
		public int scity;
		public int sarea;
		public String saddress;
		public String sphone;
		public int sstate;
		
	}
	
}
