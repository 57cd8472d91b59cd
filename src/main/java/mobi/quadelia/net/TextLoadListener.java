package mobi.quadelia.net;

/**
 * 文本请求的回调：text 为响应正文，网络失败时为 null。
 */
public interface TextLoadListener {
	void textLoaded(String text);
}
