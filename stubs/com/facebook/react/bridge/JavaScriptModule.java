// Stand-in for React Native's JavaScriptModule (a JavaScript-side interface Java calls into): not
// React Native itself.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
