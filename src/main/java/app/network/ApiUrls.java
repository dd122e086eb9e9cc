/*
 * Holds the server endpoint URLs and several localized message texts as static fields. A static
 * initializer picks the base URL from the test-server flag, and the caveman.base.url system
 * property can override it. Each endpoint is that base followed by a path. Java runs static blocks
 * and field initializers in source order, so the base is set before any URL field is built.
 */
package app.network;

import sdk.core.SdkFlags;

import util.ResourceUtil;

public final class ApiUrls {
    //=======================base url===========================//
    private static String baseUrl;

    static {
        if(SdkFlags.testServer){
            baseUrl = "https://sdk.example/";
        }else{
            baseUrl = "https://sdk.example/";
        }
        // The system property takes precedence over both branches. It must end with a slash,
        // because each path is appended directly to the base, as in base plus api/config.
        if (System.getProperty("caveman.base.url") != null) baseUrl = System.getProperty("caveman.base.url");
    }

    /**
     * Resolved once, when the class loads, through ResourceUtil.
     */
    public static final String noNetworkTip = ResourceUtil.getString("caveman_no_network_tips");
    public static final String operateFailedTip = ResourceUtil.getString("caveman_operate_failed");
    public static final String netConnectTimeoutTip = ResourceUtil.getString("caveman_net_connect_time_out");
    /**
     * Substitute body that TokenInterceptor uses: code 402, the localized invalid-token text as
     * the message, and an empty array as data. JsonHttpCallback routes it to onError as an expired
     * session.
     */
    public static final String tokenInvalidBody = String.format("{\"code\": 402, \"message\": \"%s\",\"data\": []}", (ResourceUtil.getString("caveman_token_invalid")));
    /**
     * These fields are public and non-final, so code elsewhere can repoint an endpoint after the
     * class loads. Strings read before such a change keep their old value.
     */
    public static String privacyPolicyUrl = baseUrl + "privacy/policy/android/";

    //=============================api url============================//

    //上报设备信息
    public static String deviceReportUrl = baseUrl + "api/report/device";

    //获取配置信息
    public static String configUrl = baseUrl + "api/config";

    //google 登录
    public static String googleSignInUrl = baseUrl + "api/google/signIn";

    //Facebook 登录
    public static String facebookSignInUrl = baseUrl + "api/facebook/signIn";

    //刷新Token
    public static String refreshTokenUrl = baseUrl + "api/refresh/token";

    //邮箱登录
    public static String emailSignInUrl = baseUrl + "api/email/signIn";

    //邮箱注册
    public static String emailSignUpUrl = baseUrl + "api/email/signUp";

    //游客登录
    public static String guestSignInUrl = baseUrl + "api/guest/signIn";

    //邮箱 发验证码
    public static String emailSendCodeUrl = baseUrl + "api/email/sendCode";

    //邮箱 验证验证码
    public static String emailVerifyCodeUrl = baseUrl + "api/email/verifyCode";

    //找回密码
    public static String retrievePasswordUrl = baseUrl + "api/user/retrievePassword";

    //账号信息
    public static String accountInfoUrl = baseUrl + "api/account/info";

    //绑定Google
    public static String bindGoogleUrl = baseUrl + "api/user/bindGoogle";

    //绑定Facebook
    public static String bindFacebookUrl = baseUrl + "api/user/bindFacebook";

    //创建订单
    public static String createOrderUrl = baseUrl + "api/order/create";

    //谷歌支付
    public static String googlePaymentUrl = baseUrl + "google/payment";

    //h5的订单地址
    public static String webOrderUrl = baseUrl + "api/order/web/";

    //取消订单
    public static String cancelOrderUrl = baseUrl + "api/order/cancel";

    //用户反馈
    public static String feedbackUrl = baseUrl + "api/user/feedback";

    //上报角色信息接口
    public static String roleReportUrl = baseUrl + "api/role/report";

    //上报角色时长
    public static String roleDurationUrl = baseUrl + "api/role/duration";

    //问卷调查检测填写
    public static String questionnaireCheckWriteUrl = baseUrl + "api/questionnaire/checkWrite";

    //登录状态事件更新上报
    public static String loginReportUrl = baseUrl + "api/login/report";

    //获取分区
    public static String zoneListUrl = baseUrl + "api/user/getZoneList";

    //切换分区
    public static String changeZoneUrl = baseUrl + "api/user/changeZone";

    //最后一次登录信息
    public static String lastLoginUrl = baseUrl + "api/last/login";
}
