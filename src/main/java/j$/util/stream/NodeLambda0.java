/*
 * Packs several small stream callbacks into one class, with $r8$classId, fixed at construction,
 * choosing the behavior inside each method. Depending on that id, an instance sums, mins or maxes
 * ints or longs, adds a long to a LongSummaryStatistics, merges two summary statistics, boxes a
 * long, or ignores an object. Ids a switch does not name fall to its default branch, so the caller
 * must pick the id that matches the interface it uses.
 */
package j$.util.stream;

import j$.util.IntSummaryStatistics;
import j$.util.LongSummaryStatistics;
import j$.util.function.Function$_CC;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntBinaryOperator;
import java.util.function.LongBinaryOperator;
import java.util.function.LongFunction;
import java.util.function.ObjLongConsumer;

public final class NodeLambda0 implements BiConsumer, IntBinaryOperator, ObjLongConsumer, LongBinaryOperator, LongFunction, Consumer {
    public final int $r8$classId;

    public NodeLambda0(int i) {
        this.$r8$classId = i;
    }

    public final BiConsumer andThen(BiConsumer biConsumer) {
        switch (this.$r8$classId) {
            case 1:
                return Function$_CC.$default$andThen(this, biConsumer);
            default:
                return Function$_CC.$default$andThen(this, biConsumer);
        }
    }

    public final void accept(Object obj) {
        switch (this.$r8$classId) {
            default:
                return;
        }
    }

    public final void accept(Object obj, long j) {
        switch (this.$r8$classId) {
            default:
                ((LongSummaryStatistics) obj).accept(j);
                return;
        }
    }

    /**
     * Id 1 expects two IntSummaryStatistics; every other id expects LongSummaryStatistics, and a
     * mismatched argument fails its cast with a ClassCastException.
     */
    public final void accept(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 1:
                ((IntSummaryStatistics) obj).combine((IntSummaryStatistics) obj2);
                return;
            default:
                ((LongSummaryStatistics) obj).combine((LongSummaryStatistics) obj2);
                return;
        }
    }

    public final Object apply(long j) {
        switch (this.$r8$classId) {
            default:
                return Long.valueOf(j);
        }
    }

    /**
     * Id 2 adds with int wraparound, so 2147483647 plus 1 gives -2147483648; any other id returns
     * the larger argument.
     */
    public final int applyAsInt(int i, int i2) {
        switch (this.$r8$classId) {
            case 2:
                return i + i2;
            default:
                return Math.max(i, i2);
        }
    }

    /**
     * For 3 and 7, id 5 returns 3, id 8 returns 7, and every other id returns their sum 10.
     */
    public final long applyAsLong(long j, long j2) {
        switch (this.$r8$classId) {
            case 5:
                return Math.min(j, j2);
            case 8:
                return Math.max(j, j2);
            default:
                return j + j2;
        }
    }
}
