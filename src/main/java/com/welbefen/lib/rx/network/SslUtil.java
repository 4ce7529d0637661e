/*
 * Builds an SSLSocketFactory for mutual TLS from two raw resources: a trust store of the platform
 * default keystore type, which decides which servers are trusted, and a PKCS12 key store holding
 * the client certificate and key. Any failure is printed and yields null, so callers must handle a
 * null factory.
 */
package com.welbefen.lib.rx.network;

import android.content.Context;

import com.welbefen.lib.style.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslUtil {
    private static final String KEY_PASSWORD = "<keystore-password>";
    private static final String TRUST_PASSWORD = "<keystore-password>";
    private static final String KEYSTORE_TYPE_BKS = "bks";
    private static final String KEYSTORE_TYPE_PKCS12 = "PKCS12";


    public static SSLSocketFactory createSocketFactory(Context context) {
        // ksIn feeds the trust store and tsIn the client key store.
        InputStream ksIn = context.getResources().openRawResource(R.raw.test);// 信任库
        InputStream tsIn = context.getResources().openRawResource(R.raw.client);// 我的密钥库 包含我的公钥与私钥
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");

            KeyStore trustKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustKeyStore.load(ksIn, KEY_PASSWORD.toCharArray());//此处传的是服务器CA证书的密码
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE_PKCS12);
            keyStore.load(tsIn, TRUST_PASSWORD.toCharArray());//此处传的是客户端证书的密码

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustKeyStore);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // KEY_PASSWORD here unlocks the private key entries in the PKCS12 store.
            keyManagerFactory.init(keyStore, KEY_PASSWORD.toCharArray());

            // Key managers present the client certificate when the server asks for one; trust
            // managers check the server's chain.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on success and failure alike.
            try {
                ksIn.close();
                tsIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sslSocketFactory;
    }
}
