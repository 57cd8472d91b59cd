/*
 * Single-method callback passing an int status and an int argument.
 */
package mobi.quadelia.sdk;

/**
 * 退出游戏结果回调。
 */
public interface OnExitProcessListener
{
    void finishExitProcess(int status, int arg);
}
