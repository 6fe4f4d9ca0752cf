/*
 * Millisecond counts for a second, minute, hour and day, each built from the previous unit.
 */
package ne.sc.scadj.util;

public interface TimeConstants
{
    long MS_PER_SECOND = 1000L;
    long MS_PER_MINUTE = MS_PER_SECOND * 60L;
    long MS_PER_HOUR = MS_PER_MINUTE * 60L;
    long MS_PER_DAY = MS_PER_HOUR * 24L;
}
