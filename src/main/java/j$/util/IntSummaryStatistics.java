package j$.util;

/**
 * The desugared library's IntSummaryStatistics: count, sum, min, max and average of int values,
 * as java.util.IntSummaryStatistics computes them.
 */
public class IntSummaryStatistics extends java.util.IntSummaryStatistics {
}
