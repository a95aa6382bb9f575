/*
 * Message list reply in which content holds one entry per notice, each with a title, summary text,
 * link, image and add time.
 */
package com.cysazo.stly.bean;

import java.util.List;

public class Bean_MsgList {

    /**
     * result : 1
     * msg : 获取成功!
     * content : [{"id":75,"title":"关于推荐A版本的通知","zhaiyao":"0","link_url":"","is_read":0,"img_url":"","add_time":"2017-03-02 16:44:13"}]
     */

    public String result;
    public String msg;
    public List<Content> content;

    public static class Content {
        /**
         * id : 75
         * title : 关于推荐A版本的通知
         * zhaiyao : 0
         * link_url :
         * is_read : 0
         * img_url :
         * add_time : 2017-03-02 16:44:13
         */

        public String id;
        public String title;
        public String zhaiyao;
        public String link_url;
        /**
         * This is the only int field in Content and is 0 in the sample; id stays a String even
         * though the reply sends a number.
         */
        public int is_read;
        public String img_url;
        public String add_time;
    }
}
