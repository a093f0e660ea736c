/*
 * Generic single-method callback that passes one result of type T back to the caller.
 */
package de.garsario.androidapp.Interface;

/**
 * Hands a result of any type back to the caller.
 */
public interface ICallBackAll<T> {
    void callback(T obj);
}
