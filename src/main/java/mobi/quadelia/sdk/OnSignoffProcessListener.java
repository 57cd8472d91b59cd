/*
 * Single-method callback passing an int status and an untyped argument.
 */
package mobi.quadelia.sdk;

/**
 * 注销结果回调。
 */
public interface OnSignoffProcessListener
{
    void finishSignoffProcess(int status, Object arg);
}
