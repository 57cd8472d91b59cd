package mobi.quadelia.sdk;

/**
 * checkPaySuccess 的回调类型。
 */
public interface J7CallbackListener
{
}
