package com.cysazo.stly.bean;

/**获取用户相关信息类*/
public class Bean_UserInfo {
	public String result;
	public String msg;
	public Content content;
/**
	 *       "id": 1,
			"realName": "张三",
			"age": "30",
			"sex": "男",
			"address": "示例地址",
			"idCard": "",
			"birthday": "1990-01-01",
			"height": "180",
			"weight": "70",
			"waist": "38",
			"jacketsize": "40",
			"pantssize": "37",
			"shoes": "39",
			"income": "10000",
			"position": "项目经理"

 */
	public static class Content{
    /**
     * Every value is a string, including age, height and income. The sample has an empty idCard.
     */
    public String id;
    public String realName;
    public String age;
	public String sex;
	public String address;
	public String idCard;
	public String birthday;
	public String height;
	public String weight;
	public String waist;
	public String jacketsize;
	public String pantssize;
	public String shoes;
	public String income;
	public String position;
	}

}
