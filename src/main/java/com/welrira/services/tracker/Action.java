/*
 * Named user actions for analytics events, each carrying the text that is sent as the event
 * action. fromName turns a constant name back into a constant, and toString supplies the text that
 * is sent.
 */
package com.welrira.services.tracker;

public enum Action {
    ZOOM_IN("zoom_in"),
    ZOOM_OUT("zoom_out"),
    PINCH_ZOOM_IN("pinch_zoom_in"),
    PINCH_ZOOM_OUT("pinch_zoom_out"),
    CB("cb"),
    SOUND("dźwięk"),
    TRACK("śledź"),
    MENU("menu"),
    MY_ACCOUNT("moje_konto"),
    STATS("statystyki"),
    LINK4("link4"),
    LINK4_CASHBACK("link4_kasa_wraca"),
    PZU("pzu"),
    SHOP("sklep"),
    SETTINGS("ustawienia"),
    HELP("pomoc"),
    RATE_APP("oceń_aplikacje"),

    SHOWN("wyświetlenie"),
    CLICKED("kliknięcie"),
    CANCELLED("zamknięcie"),

    POSITION_TRACKING("śledzenie_pozycji"),

    VOICES("głosy"),
    OK("ok"),
    CANCEL("cancel"),
    PAY_WITH_SMS("zapłać_przez_SMS"),
    BUY("kup"),
    ROUTE_SETTINGS("ustawienia_trasy"),
    OPTIMIZE("optymalizuj"),
    PURCHASE("zakup"),
    NO_DATA("BRAK_DANYCH"),

    LEGACY_DOWNLOAD("10P_download"),
    LEGACY_LATER("10P_later"),

    CB_WARNINGS_MENU_CHANGE("zmiana"),

    MORE_PARKINGS_CLICK("More_parkings_click"),

    OPEN_GL_UNAVAILABLE("open_gl_unavailable"),

    RATING_NO("no"),
    RATING_LATER("later"),
    RATING_RATE("rate"),

    SERVICE_DISPLAYED("Usługa"),
    START_REGISTRATION_FLOW("Początek_procesu_rejestracji"),
    FILL_DATA_SCREEN("Ekran_uzupełnienia_danych"),
    REGISTRATION_SUCCESSFUL("Rejestracja_zakończona"),
    ACCEPT_EULA("Akceptacja_regulaminu"),
    MARKETING_SCREEN("Ekran_marketingowy"),
    USER_CREATION_REQUESTED("Tworzenie_użytkownika"),
    SERVICE_CODE("Wprowadź_kod_usługi"),
    AS("auto_swiat"),;

    /**
     * Text sent in place of the constant name.
     */
    private final String value;

    Action(String value) {
        this.value = value;
    }

    /**
     * Matches against the Java constant name, not the sent text, so fromName("ZOOM_IN") gives
     * ZOOM_IN, while fromName("zoom_in"), an unknown name or null all give NO_DATA.
     */
    public static Action fromName(String name) {
        for (Action action : values())
            if (action.name().equals(name))
                return action;
        return NO_DATA;
    }

    /**
     * Final, so every caller, including AnalyticsHitBuilder.withAction, gets the analytics text
     * rather than the constant name.
     */
    @Override
    public final String toString() {
        return value;
    }
}
