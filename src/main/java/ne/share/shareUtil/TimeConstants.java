/*
 * Millisecond lengths of a second, minute, hour and day, for example 24 × 3600000 = 86400000.
 */
package ne.share.shareUtil;

/**
 * 时间常量，单位为毫秒
 */
public interface TimeConstants {
    long ONE_SECOND = 1000L;
    long ONE_MINUTE = 60000L;
    long ONE_HOUR = 3600000L;
    long ONE_DAY = 86400000L;
}
