package com.cysazo.stly.bean;

public class Bean_LoginBean {
    /**
     * result : 1
     * msg : 登陆成功
     * Token : <token>
     * isUserinfoCompleted : true
     * IsSign : false
     * totalCount : 0
     * content : {"name":"user01","degree":"初级","headUrl":"headUrl","userCode":"user01","amount":"300.00","discount":"200.00"}
     */

    public String result;
    public String msg;
    public String Token;
    public boolean isUserinfoCompleted;
    /**
     * The key IsSign starts upper-case, unlike isUserinfoCompleted.
     */
    public boolean IsSign;
    public int totalCount;
    public Content content;

    public static class Content {
        /**
         * name : user01
         * degree : 初级
         * headUrl : headUrl
         * userCode : user01
         * amount : 300.00
         * discount : 200.00
         */

        public String name;
        public String degree;
        public String headUrl;
        public String userCode;
        /**
         * amount and discount are decimal strings such as "300.00", not numbers.
         */
        public String amount;
        public String discount;
    }
}
