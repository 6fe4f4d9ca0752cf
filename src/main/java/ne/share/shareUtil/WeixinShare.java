package ne.share.shareUtil;

/**
 * 微信分享的旧名称，分享窗口只声明此类型的字段；微信分享见WeChatShare
 */
public class WeixinShare {
}
