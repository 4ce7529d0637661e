package com.melsanor.qbank;

/**
 * React package of a React Native page that the app embeds (QBankFragment's "Exercise" page): the
 * app's native module {@link RNModule}, as {@link RNPackage} provides it, for the named page.
 */
public class QbankReactPackage extends RNPackage {
    private final String pageName;

    public QbankReactPackage(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }
}
