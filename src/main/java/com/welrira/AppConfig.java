package com.welrira;

/**
 * The features this build (the Orange flavour) offers. Orange users register with their phone
 * number and log in through the operator's single sign-on, nothing is sold in the app, and the
 * roaming protector guards against data roaming; the social nickname features and the ad
 * conversions belong to other flavours.
 */
public final class AppConfig {

    public static final boolean shareEnabled = true;
    /** A trial banner only makes sense where the app is sold, which Orange does not do. */
    public static final boolean trialBannerEnabled = false;
    /** The account's try-or-buy state, asked from the server; only where the app is sold. */
    public static final boolean contextEnabled = false;
    public static final boolean whatsNewEnabled = true;
    public static final boolean arEnabled = true;
    public static final boolean roamingProtectorEnabled = true;
    public static final boolean voiceNotesEnabled = true;
    public static final boolean nicknamePromptEnabled = false;
    public static final boolean nicknameEnabled = false;
    public static final boolean nicknameStatsEnabled = false;
    public static final boolean showNickname = false;
    public static final boolean appRatingEnabled = true;
    public static final boolean rateApp = true;
    public static final boolean rateAllowed = true;
    /** The build with the insurer's driving-style (CT) agreement. */
    public static final boolean ctBuild = false;
    public static final boolean trackingEnabled = true;
    /** Reading the device's accounts is only needed to suggest an e-mail for e-mail registration. */
    public static final boolean accountAccessEnabled = false;
    public static final boolean ADWORDS_ENABLED = false;
    public static final boolean USE_SSO_CONFIG = true;
    /** The data-protection (RODO) consents. */
    public static final boolean isRodoEnabled = true;

    private AppConfig() {
    }
}
