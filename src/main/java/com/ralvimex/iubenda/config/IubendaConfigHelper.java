package com.ralvimex.iubenda.config;

import android.content.Context;

import com.iubenda.iab.IubendaCMPConfig;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;

/**
 * Responsible for building the config to pass onto iubenda's library
 * on initialisation. Reads the `config.xml` of cordova and scans it for the values
 * specified at build time, e.g.
 * ```xml
 *  <preference name="iubenda.site.id" value="1234567"/>
 * ````
 * and assigns these to the values responsible for the iubenda library's initialisation
 */
public class IubendaConfigHelper
{
    //region constants -----------------------------------------------------------------------------
    private static final String IUBENDA_CONFIG_NAME_PREFERENCE = "iubenda.config.json.name";
    private static final String GDPR_ENABLED_PREFERENCE = "iubenda.gdpr.enabled";
    private static final String SITE_ID_PREFERENCE = "iubenda.site.id";
    private static final String COOKIE_POLICY_ID_PREFERENCE = "iubenda.cookie.policy.id";
    private static final String APPLY_STYLES_PREFERENCE = "iubenda.styles.apply";
    private static final String FORCE_CONSENT_PREFERENCE = "iubenda.consent.force";
    //endregion constants ---------------------------------------------------------------------------

    //region public api ----------------------------------------------------------------------------

    /**
     * Parse the `config.xml` & return an iubenda configuration targeting the iubenda library.
     * @param context an android context to use for reading the file
     * @return a configuration to send to the library on initialisation
     */
    public static IubendaCMPConfig getIubendaConfig(Context context)
    {
        CordovaPreferences preferences = parseCordovaPreferences(context);
        // Names a raw resource without extension, e.g. "iubenda_config" for
        // res/raw/iubenda_config.json.
        String filename = preferences.getString(IUBENDA_CONFIG_NAME_PREFERENCE, "iubenda_config");

        // Missing preferences fall back to GDPR on, styles applied, consent not forced, and
        // placeholder site and cookie policy ids. getIdentifier returns 0 when no raw resource has
        // that name, and that 0 is passed on unchanged.
        return IubendaCMPConfig.builder()
                        .gdprEnabled(preferences.getBoolean(GDPR_ENABLED_PREFERENCE, true))
                        .siteId(preferences.getString(SITE_ID_PREFERENCE, "YOUR_SITE_ID"))
                        .cookiePolicyId(preferences.getString(COOKIE_POLICY_ID_PREFERENCE, "YOUR_COOKIE_POLICY_ID"))
                        .applyStyles(preferences.getBoolean(APPLY_STYLES_PREFERENCE, true))
                        .forceConsent(preferences.getBoolean(FORCE_CONSENT_PREFERENCE, false))
                        .jsonResource(context.getResources().getIdentifier(
                                        filename, "raw", context.getPackageName()))
                        .build();
    }

    /**
     * Parses cordova's `config.xml` and returns the preferences declared in it
     * @return cordova preferences mapped by name
     */
    public static CordovaPreferences parseCordovaPreferences(Context context)
    {
        // Re-reads config.xml on every call. Nothing is cached.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(context);

        return parser.getPreferences();
    }

    //endregion public api -------------------------------------------------------------------------

}
