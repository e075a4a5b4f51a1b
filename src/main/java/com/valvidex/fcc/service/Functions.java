/*
 * Groups single-method callback interfaces: IAction and IAction1 return nothing, IFunc, IFunc1 and
 * IFunc2 return a result, and only IFunc may throw a checked Exception.
 */
package com.valvidex.fcc.service;

public class Functions
{
    public interface IAction
    {
        public void Action();
    }
    
    public interface IAction1<T>
    {
        public void Action(T t);
    }
    
    public interface IFunc<Res>
    {
        public Res Func() throws Exception;
    }
    
    public interface IFunc1<T, Res>
    {
        public Res Func(T t);
    }
    
    public interface IFunc2<T1, T2, Res>
    {
        public Res Func(T1 t1, T2 t2);
    }
}
