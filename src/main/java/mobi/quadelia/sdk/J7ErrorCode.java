package mobi.quadelia.sdk;

/**
 * 状态码类，提供了API调用时返回的错误码定义。
 */
public final class J7ErrorCode
{
    /** 调用成功 */
    public static final int SUCCESS = 0;
    
    /** 登录调用被用户取消 */
    public static final int ERROR_CANCEL = -1;
    
    /** 登录调用失败 */
    public static final int ERROR_LOGIN_FAIL = -2;
    
    /** 支付/充值调用失败 */
    public static final int ERROR_PAY_FAIL = -3;
    
    /** 用户还没登录 */
    public static final int ERROR_NOT_LOGIN = -4;
    
    /** 查无此订单 */
    public static final int ERROR_UNEXIST_ORDER = -5;
    
    /** 参数不正确 */
    public static final int ERROR_PARAM_INVALID = -6;
    
    /** 网络不通 */
    public static final int ERROR_NET_INVALID = -7;
    
    /** 操作正在执行中 */
    public static final int ERROR_IN_PROCESS = -8;
    
    /** 价格不正确 */
    public static final int ERROR_PAY_PRICE_INVALID = -9;
    
    /** use wpay */
    public static final int PAY_TYPE_WPAY = 0x01;
    
    /** use rongtai pay */
    public static final int PAY_TYPE_RONGTAI = 0x02;
}
