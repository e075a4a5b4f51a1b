/*
 * Gives a DoubleConsumer that throws away each value it receives, whatever id it was built with.
 * The id only selects between andThen branches that make the same call.
 */
package j$.util.stream;

import j$.util.function.Function$_CC;

import java.util.function.DoubleConsumer;

public final class NodeOfDoubleNoOpConsumer implements DoubleConsumer {
    public final int $r8$classId;

    public NodeOfDoubleNoOpConsumer(int i) {
        this.$r8$classId = i;
    }

    public final DoubleConsumer andThen(DoubleConsumer doubleConsumer) {
        switch (this.$r8$classId) {
            case 0:
                return Function$_CC.$default$andThen(this, doubleConsumer);
            default:
                return Function$_CC.$default$andThen(this, doubleConsumer);
        }
    }

    /**
     * The switch has only a default branch, so every id returns without touching d.
     */
    public final void accept(double d) {
        switch (this.$r8$classId) {
            default:
                return;
        }
    }
}
