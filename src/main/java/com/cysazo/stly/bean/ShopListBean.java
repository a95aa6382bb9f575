package com.cysazo.stly.bean;

import java.io.Serializable;
import java.util.List;

public class ShopListBean implements Serializable{
	
	public String result;
	public String msg;
	public List<ShopContent> content;
	
	/**
	 * A non-static inner class that does not implement Serializable. The region fields, spelled
	 * sprovice, scity and sarea, are ints.
	 */
	public class ShopContent{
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
