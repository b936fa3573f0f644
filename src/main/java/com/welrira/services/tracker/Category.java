/*
 * Screens and areas used as analytics event categories, each with the text sent in its place.
 */
package com.welrira.services.tracker;

public enum Category {
    MAP_SCREEN("ekran_mapy"),
    NAVIGATION_SCREEN("ekran_nawigacji"),
    PLANNER("planner"),
    MENU("menu"),
    MY_ACCOUNT("moje_konto"),
    GCM("GCM"),
    POST_REGISTRATION("zachęta_po_rejestracji"),
    SERVICE_CODE("kod_usługi"),
    BY_ONLINE("kup_online"),
    GOOGLE_PLAY("google_play"),
    NO_DATA("BRAK_DANYCH"),
    INSTALL_10P("install_10p"),
    CB_WARNING_MENU_STYLE("wybror_wygladu_menu_zglos"),
    POINT_DETAILS("Point_details"),
    ROUTE_DETAILS("Route_details"),
    MAP_SETTINGS("Map_settings"),
    RATING("Rating"),
    BUY_SERVICES("Zakupy"),
    REGISTRATION("Rejestracja"),;

    private final String text;

    Category(String text) {
        this.text = text;
    }

    /**
     * Looks up by constant name, not by text: fromName("MENU") gives MENU, while "menu", an
     * unknown name or null give NO_DATA.
     */
    public static final Category fromName(String name) {
        for (Category category : Category.values())
            if (category.name().equals(name))
                return category;

        return NO_DATA;
    }

    @Override
    public final String toString() {
        // Returns the sent text, which withCategory puts on the event.
        return text;
    }
}
