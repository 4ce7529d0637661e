/*
 * Classifies the device ROM family by which keys are present in build.prop, read through
 * BuildProperties, and returns OTHER when no rule matches or the file cannot be read.
 */
package com.welbefen.rom;

import android.text.TextUtils;

import java.io.IOException;

public class RomDetector {
    
    private static final String fingerprintProp = "ro.build.fingerprint";
    private static final String miuiVersionCodeProp = "ro.miui.ui.version.code";
    private static final String miuiVersionNameProp = "ro.miui.ui.version.name";
    private static final String miuiStorageProp = "ro.miui.internal.storage";
    private static final String emuiVersionProp = "ro.build.version.emui";
    private static final String emuiApiLevelProp = "ro.build.hw_emui_api_level";
    private static final String hwSystemVersionProp = "ro.confg.hw_systemversion";
    private static final String displayIdProp = "ro.build.display.id";
    private static final String flymeName = "Flyme";
    private static final String flymeIconProp = "persist.sys.use.flyme.icon";
    private static final String meizuFlymeProp = "ro.meizu.setupwizard.flyme";
    private static final String flymePublishedProp= "ro.flyme.published";

    private static final String htcSdkProp = "ro.build.version.htcsdk";

    public enum RomType {
        MIUI,
        FLYME,
        EMUI,
        HTC_SENSE,
        OTHER
    }

    public static RomType detect() {
        RomType result = RomType.OTHER;

        try {
            // The first matching family returns at once, so a build.prop holding keys of two
            // families reports the earlier one: EMUI before MIUI, then Flyme, then HTC.
            BuildProperties prop = BuildProperties.getInstance();

            // The order of the checks is significant
            if (prop.hasKey(emuiVersionProp) || prop.hasKey(emuiApiLevelProp) || prop.hasKey(hwSystemVersionProp)) {
                return RomType.EMUI;
            } else if (prop.hasKey(miuiVersionCodeProp) || prop.hasKey(miuiVersionNameProp) || prop.hasKey(miuiStorageProp)) {
                return RomType.MIUI;
            } else if (prop.hasKey(flymeIconProp) || prop.hasKey(meizuFlymeProp) || prop.hasKey(flymePublishedProp)) {
                return RomType.FLYME;
            } else {
                if (prop.hasKey(displayIdProp)) {
                    String display = prop.getProperty(displayIdProp);
                    // The match is case-sensitive, so a display id such as Flyme 6.1.0 gives
                    // FLYME, while one containing only lowercase flyme does not.
                    if (!TextUtils.isEmpty(display) && display.contains(flymeName)) {
                        return RomType.FLYME;
                    }
                }
                // hasKey is checked first so that getProperty finds a value before contains is
                // called; the htc substring match on the fingerprint is case-sensitive.
                if (prop.hasKey(htcSdkProp) || (prop.hasKey(fingerprintProp) && prop.getProperty(fingerprintProp).contains("htc"))) {
                    return RomType.HTC_SENSE;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // result is never reassigned, so reaching this line, whether after no match or after an
        // IOException, always yields OTHER.
        return result;
    }
}
