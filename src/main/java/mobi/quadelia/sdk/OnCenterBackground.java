/*
 * Single-method callback taking no arguments and holding no state.
 */
package mobi.quadelia.sdk;

/**
 * 平台界面退到后台（接口流程结束）时回调。
 */
public interface OnCenterBackground
{
    void onCenterBackground();
}
