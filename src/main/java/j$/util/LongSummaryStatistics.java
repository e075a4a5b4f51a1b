package j$.util;

/**
 * The desugared library's LongSummaryStatistics: count, sum, min, max and average of long
 * values, as java.util.LongSummaryStatistics computes them.
 */
public class LongSummaryStatistics extends java.util.LongSummaryStatistics {
}
