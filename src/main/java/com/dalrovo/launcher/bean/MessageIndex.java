/*
 * Holds one message record as public string fields that stay null until filled, and is
 * serializable so it can be passed whole.
 */
package com.dalrovo.launcher.bean;

import java.io.Serializable;

public class MessageIndex implements Serializable {

    public String id;
    public String title;
    public String content;
    public String cate;
    public String param1;
    public String classname;
    public String packname;
    public String downurl;
    public String appcode;
    public String reurl;
    public String reurl2;
    public String url;
}
