// Stand-in for React Native's ViewManager (native views JavaScript can place): not React Native itself.
package com.facebook.react.uimanager;

public abstract class ViewManager {
    public abstract String getName();
}
