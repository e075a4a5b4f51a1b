package j$.util.function;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;

/**
 * Companion class of the desugared functional interfaces: the bodies of their default andThen
 * methods, for classes that implement the interfaces without inheriting the defaults. Each
 * returns a consumer that runs first, then after; a null after throws NullPointerException.
 */
public final class Function$_CC {

    private Function$_CC() {
    }

    public static BiConsumer $default$andThen(BiConsumer first, BiConsumer after) {
        Objects.requireNonNull(after);
        return (l, r) -> {
            first.accept(l, r);
            after.accept(l, r);
        };
    }

    public static DoubleConsumer $default$andThen(DoubleConsumer first, DoubleConsumer after) {
        Objects.requireNonNull(after);
        return (double t) -> {
            first.accept(t);
            after.accept(t);
        };
    }

    public static IntConsumer $default$andThen(IntConsumer first, IntConsumer after) {
        Objects.requireNonNull(after);
        return (int t) -> {
            first.accept(t);
            after.accept(t);
        };
    }

    public static LongConsumer $default$andThen(LongConsumer first, LongConsumer after) {
        Objects.requireNonNull(after);
        return (long t) -> {
            first.accept(t);
            after.accept(t);
        };
    }
}
