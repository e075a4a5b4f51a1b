/*
 * Base for dependency modules: subclasses implement load and, from it, pass module classes to
 * Injector.load or objects to Injector.add.
 */
package com.zenrovia.mpos.sdk.di;

public abstract class Module {

    public abstract void load();

    public void extend(Class<? extends Module> ...processMaps) {
        for (Class<? extends Module> Terminal : processMaps){
            Injector.load(Terminal);
        }
    }

    public void provides(Object ...objects) {
        for (Object object : objects){
            Injector.add(object);
        }
    }

    /**
     * Passes the object with an explicit type, unlike provides, which passes only the objects.
     */
    public void provide(Object object, Class type) {
        Injector.add(object, type);
    }

}
