package com.velretia.sdk.common.modle;

/**
 * 客户端上报事件
 */
public class EventsType {
    //启动App
    public static final String APP_LAUNCH = "APP_LAUNCH";

    //创建角色事件
    public static final String CREATE_ROLE = "CREATE_ROLE";

    //登录事件
    public static final String USER_LOGIN = "USER_LOGIN";

    //关键行为事件
    public static final String KEY_BEHAVIOR = "KEY_BEHAVIOR";

    //下单事件
    public static final String USER_PAY = "USER_PAY";

    //广告请求失败
    public static final String AD_REQ_FAILED = "AD_REQ_FAILED";

    //广告请求成功
    public static final String AD_REQ_SUCCESS = "AD_REQ_SUCCESS";

    //广告开始、结束播放前 展示请求失败
    public static final String AD_SHOW_REQ_FAILED = "AD_SHOW_REQ_FAILED";

    //广告播放失败
    public static final String AD_SHOW_FAILED = "AD_SHOW_FAILED";

    //广告开始播放
    public static final String AD_SHOW_SUCCESS = "AD_SHOW_SUCCESS";

    //广告点击
    public static final String AD_CLICK = "AD_CLICK";

    //广告关闭
    public static final String AD_CLOSE = "AD_CLOSE";

    //广告展示结束
    public static final String AD_SHOW_END = "AD_SHOW_END";

}
