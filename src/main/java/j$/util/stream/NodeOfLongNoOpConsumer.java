/*
 * Gives a LongConsumer that throws away each value it receives, whatever id it was built with. The
 * id only selects between andThen branches that make the same call.
 */
package j$.util.stream;

import j$.util.function.Function$_CC;

import java.util.function.LongConsumer;

public final class NodeOfLongNoOpConsumer implements LongConsumer {
    public final int $r8$classId;

    public NodeOfLongNoOpConsumer(int i) {
        this.$r8$classId = i;
    }

    public final LongConsumer andThen(LongConsumer longConsumer) {
        switch (this.$r8$classId) {
            case 0:
                return Function$_CC.$default$andThen(this, longConsumer);
            default:
                return Function$_CC.$default$andThen(this, longConsumer);
        }
    }

    /**
     * The switch has only a default branch, so every id returns without touching j.
     */
    public final void accept(long j) {
        switch (this.$r8$classId) {
            default:
                return;
        }
    }
}
