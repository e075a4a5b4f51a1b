/*
 * Gives an IntConsumer that throws away each value it receives, whatever id it was built with. The
 * id only selects between andThen branches that make the same call.
 */
package j$.util.stream;

import j$.util.function.Function$_CC;

import java.util.function.IntConsumer;

public final class NodeOfIntNoOpConsumer implements IntConsumer {
    public final int $r8$classId;

    public NodeOfIntNoOpConsumer(int i) {
        this.$r8$classId = i;
    }

    public final IntConsumer andThen(IntConsumer intConsumer) {
        switch (this.$r8$classId) {
            case 0:
                return Function$_CC.$default$andThen(this, intConsumer);
            default:
                return Function$_CC.$default$andThen(this, intConsumer);
        }
    }

    /**
     * The switch has only a default branch, so every id returns without touching i.
     */
    public final void accept(int i) {
        switch (this.$r8$classId) {
            default:
                return;
        }
    }
}
