package com.velretia.sdk.common.modle;

/**
 * Keys and fixed values for reported event fields. Several keys are also preference keys in
 * PrefsStore, so changing their strings orphans values already saved under the old key.
 */
public class HIOSDKConstant {
    public static final String HIO_EVENTS_TYPE = "event_type";
    //OS 的值是 ANDROID
    public static final String HIO_OS = "os";
    /**
     * This is a field value, not a key. It is sent under HIO_OS.
     */
    public static final String HIO_OS_VALUE = "ANDROID";

    //设备字段
    public static final String HIO_SSID = "ssid";
    //国际移动设备识别码（IMEI）
    public static final String HIO_IMEI = "imei";
    /**
     * Also the preference key for the stored OAID, so the saved value and the event field share
     * one name.
     */
    public static final String HIO_OAID = "oaid";
    public static final String HIO_BRAND = "brand"; //Android 品牌
    public static final String HIO_ANDROIDID = "android_id"; //Android 设备id
    public static final String HIO_MODEL = "model"; //Android 机型
    //android 基本信息中的sdk版本 或者 iOS版本
    public static final String HIO_VERSION = "version";
    //网络
    public static final String HIO_NET = "net";
    //分辨率
    public static final String HIO_RESOLUTION = "resolution";
    //iOS
    public static final String HIO_IDFA = "idfa";
    public static final String HIO_IDFV = "idfv"; //iOS

    //HIO 应用信息
    public static final String HIO_APPID = "hio_app_id";
    public static final String HIO_SDK_VERSION = "hio_sdk_version";
    public static final String HIO_CLIENT_APP_VERSION = "client_app_version";
    public static final String HIO_CLIENT_PACKETID = "client_packet_id"; //整包ID

    //广告平台的基本信息
    public static final String HIO_AD_CHANNEL = "ad_channel"; //广告平台的渠道id
    public static final String HIO_AD_SDK_VERSION = "ad_sdk_version"; //广告平台的SDK 版本号

    //服务器信息 上报
    public static final String HIO_USERID = "user_id";
    public static final String HIO_USER_AGENT = "ua";
    public static final String HIO_SERVERID = "server_id";
    public static final String HIO_PAY_AMOUNT = "pay_amount";
    /**
     * The constant name and its key string differ. The key actually written is "order_no".
     */
    public static final String HIO_PAY_OREDER_ID = "order_no";

    //广告展示信息上报
    public static final String HIO_AD_POSITION_ID = "ad_position_id";
    //广告失败的失败码
    public static final String HIO_AD_FAIL_CODE = "ad_fail_code";
    //广告加载素材的耗时
    public static final String HIO_AD_LOAD_DURATION = "ad_load_duration";

    public static final String HIO_DELAYED_OAID = "delayed_oaid";

    /**
     * A camelCase key, unlike the snake_case keys around it. PrefsStore uses it to store the
     * channel package id.
     */
    public static final String PACKAGE_CHANNEL_NAME = "channelPackageId";

    // Log event key: App Launch Timestamp, timestamp, application launch time.
    public static final String HIO_APPLAUNCH_TIME = "hio_applaunch_time";

    // Log event key: OAID retrieve result
    public static final String HIO_SET_OAID = "set_oaid_flag";

    // User Source Key
    public static final String HIO_EVENT_SOURCE = "event_source";
}
