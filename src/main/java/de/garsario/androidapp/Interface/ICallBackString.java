/*
 * Callback that receives a location's city info as a string.
 */
package de.garsario.androidapp.Interface;

/**
 * Hands the city info of a location back to the caller.
 */
public interface ICallBackString {
    void CallBackLocation(String cityInfo);
}
