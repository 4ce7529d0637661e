// Stand-in for React Native's LifecycleState: not React Native itself (it needs Android native
// libraries and a JavaScript engine, and cannot run on this JVM).
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE, BEFORE_RESUME, RESUMED
}
