/*
 * Abstract callback that hands one value of type T to onBack.
 */
package galteto.java;

public abstract class CallBack<T> {

    public abstract void onBack(T t);


}
