/*
 * Holds string constants for preference file names and a push-related value.
 */
package com.cn95598.enterprise.util;

/**静态属性类
 */
public class SPF {

    public static final String USER_FILE = "saveName";//映射的xml文件名

    public static final String JPUSH_REGID = "savepushid";

    public static final String JPUSH_FILE = "saveMsgPush";//极光推送设置映射的xml文件
}
