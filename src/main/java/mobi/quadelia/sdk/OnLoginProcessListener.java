package mobi.quadelia.sdk;

/**
 * 登录结果回调：status 为 J7ErrorCode 中的值，成功时带用户 ID 和会话 ID。
 */
public interface OnLoginProcessListener
{
    void finishLoginProcess(int status, int userId, String userName, String sessionId);
}
