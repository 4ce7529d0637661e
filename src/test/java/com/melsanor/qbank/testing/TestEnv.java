package com.melsanor.qbank.testing;

import static org.junit.Assume.assumeTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import io.objectbox.BoxStore;
import stubserver.QbankServer;

/**
 * What every app test shares within one JVM: the server stand-in and the ObjectBox native library.
 * AppTestRunner keeps this class (and the stubserver package) out of Robolectric's sandbox class
 * loaders, so the one server and its test hooks (smsCode, setVip, ...) are the same in every sandbox.
 */
public final class TestEnv {
    private static QbankServer server;
    private static Boolean objectBoxLoads;
    private static String objectBoxError;

    private TestEnv() {
    }

    /**
     * Starts the server stand-in once per JVM and points the app's Retrofit base URLs at it
     * (system property qbank.server, read by ApiServiceFactory when it builds a Retrofit).
     */
    public static synchronized QbankServer server() {
        if (server == null) {
            server = QbankServer.start();
            System.setProperty("qbank.server", server.url());
        }
        return server;
    }

    /** A loopback address that no server listens on, for a server out of reach. */
    public static String unreachableServer() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * Skips the calling test where ObjectBox's native library can't load: it is served for
     * Linux x86_64 only, so on Linux arm64 a test that needs the store is skipped, and nowhere else.
     */
    public static synchronized void assumeObjectBox() {
        if (objectBoxLoads == null) {
            try {
                BoxStore.getVersionNative();
                objectBoxLoads = true;
            } catch (Throwable e) {
                objectBoxLoads = false;
                objectBoxError = e.toString();
            }
        }
        assumeTrue("ObjectBox native library does not load on " + System.getProperty("os.arch")
                + ": " + objectBoxError, objectBoxLoads);
    }
}
