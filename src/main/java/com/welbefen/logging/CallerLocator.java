package com.welbefen.logging;

/**
 * Finds the code that called a LogFacade method.
 */
class CallerLocator {

    /**
     * The stack frame two above this call: [0] is getCaller, [1] the LogFacade method that calls
     * it directly, [2] the code that called that method.
     */
    static StackTraceElement getCaller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 2 ? stack[2] : new StackTraceElement("Unknown", "unknown", null, -1);
    }
}
