/*
 * Runs the callback with a fresh LockableObject2, then polls until someone calls unlock(res) and
 * returns res; an unlock made before the wait starts is kept by LockableTask2's flag.
 */
package fr.zalritia.tpe.utils;

public class LockableObject2 extends LockableTask2 {

    public interface ILocked2{
        /**
         * Dans ce run mon objet de lock est utilisable.
         */
        void run(LockableObject2 lo);
    }

    public static Object start(ILocked2 locked2){
        LockableObject2 lo = new LockableObject2();
        locked2.run(lo);
        lo.lockAndWait();
        return lo.result;
    }

    public Object result;

    public void unlock(Object res){
        this.result = res;
        unlock();
    }
}
