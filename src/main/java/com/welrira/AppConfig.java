package com.welrira;

/**
 * The features this build (the Orange flavour) offers: every one the code has. Off are only those
 * the code ties to another flavour: the profile screens (SettingsAccountActivity
 * opens them for GOOGLE and GETNE, and so the account lists that carry them, the e-mail and the
 * standard mode's with the voice-notes item, are not this build's: RegistrationMode's current mode
 * is MSISDN), the slider menu's statistics, promo statistics and traffic entries (SliderMenuHelper:
 * GOOGLE, PLAY, GETNE), the account screen's My CT item (its MSISDN list leaves it out for ORANGE;
 * the consent comes with the server's prompts) and the restore from the old app (GETNE).
 */
public final class AppConfig {

    public static final boolean shareEnabled = true;
    /** The main menu's try-or-buy banner, with the server's prompt (contextEnabled). */
    public static final boolean trialBannerEnabled = true;
    /** The account's try-or-buy state, asked from the server. */
    public static final boolean contextEnabled = true;
    public static final boolean whatsNewEnabled = true;
    public static final boolean arEnabled = true;
    public static final boolean roamingProtectorEnabled = true;
    public static final boolean voiceNotesEnabled = true;
    public static final boolean nicknamePromptEnabled = true;
    public static final boolean nicknameEnabled = true;
    public static final boolean nicknameStatsEnabled = true;
    public static final boolean showNickname = true;
    public static final boolean appRatingEnabled = true;
    public static final boolean rateApp = true;
    public static final boolean rateAllowed = true;
    /**
     * The build with the insurer's driving-style (CT) agreement. Its account items come after the
     * registration modes' in SettingsAccountActivity, so the MSISDN mode's shown here go first.
     */
    public static final boolean ctBuild = true;
    public static final boolean trackingEnabled = true;
    /** Reading the device's accounts to suggest an e-mail (MyProfileActivity). */
    public static final boolean accountAccessEnabled = true;
    public static final boolean ADWORDS_ENABLED = true;
    public static final boolean USE_SSO_CONFIG = true;
    /** The data-protection (RODO) consents. */
    public static final boolean isRodoEnabled = true;

    private AppConfig() {
    }
}
