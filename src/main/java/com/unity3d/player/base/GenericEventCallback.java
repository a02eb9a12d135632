/*
 * Callback with a single method that receives an event argument of type T.
 */
package com.unity3d.player.base;

public interface GenericEventCallback<T>
{
    void doEvent(T arg);
}
