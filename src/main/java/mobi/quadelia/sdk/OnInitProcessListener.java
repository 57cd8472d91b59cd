/*
 * Single-method callback passing an int status and an int argument.
 */
package mobi.quadelia.sdk;

/**
 * 初始化结果回调。
 */
public interface OnInitProcessListener
{
    void finishInitProcess(int status, int arg);
}
