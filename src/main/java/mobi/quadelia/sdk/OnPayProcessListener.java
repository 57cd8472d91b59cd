package mobi.quadelia.sdk;

/**
 * 支付结果回调：status 为 J7ErrorCode 中的值。
 */
public interface OnPayProcessListener
{
    void finishPayProcess(int status);
}
