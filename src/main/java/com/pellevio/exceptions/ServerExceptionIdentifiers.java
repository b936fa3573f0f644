/*
 * Maps numeric server error codes to their constant names for display. The short constants define
 * the codes, and the idToString array pairs each listed code with its name. A static initializer
 * copies those pairs into a Hashtable keyed by Short once, when the class loads. The static
 * idToString method then looks a code up in that table and falls back to a generic "errId: n" text
 * for any code without a row. The class has only static members and cannot be instantiated.
 */
package com.pellevio.exceptions;

import java.util.Hashtable;

public final class ServerExceptionIdentifiers {

    /**
     * The only negative code; every other constant is a small positive number.
     */
    public static final short E_INTERNAL_SERVER_ERROR = -1;

    /**
     * Codes are sparse and not declared in numeric order. Each value must be unique, because the
     * Hashtable keeps only the last name put for a repeated key.
     */
    public static final short E_ACCESS_DENIED = 5;
    public static final short E_SERVICE_NOT_FOUND = 6;
    public static final short E_SERVICEPACKAGE_NOT_FOUND = 8;
    public static final short E_USER_NOT_FOUND = 10;
    public static final short E_WRONG_PASSWORD = 12;
    public static final short E_UNAUTHORIZED = 14;
    public static final short E_SERVICECODE_NOT_FOUND = 19;
    public static final short E_SERVICECODE_EXPIRED = 41;
    public static final short E_SERVICECODE_USED = 42;
    public static final short E_SERVICECODE_MAX_CODE_FOR_USER = 43;

    /**
     * Only the numeric value matters for lookup, not where a constant sits in these groups.
     */
    public static final short E_MAP_NOT_FOUND = 21;
    public static final short E_TRIP_NOT_FOUND = 23;
    public static final short E_POINT_NOT_ON_MAP = 24;
    public static final short E_JAM_TOO_SMALL = 27;
    public static final short E_NO_ROUTE_AVOIDING_JAM = 28;
    public static final short E_TOO_FEW_POINTS_FOR_TRIP  = 30;
    public static final short E_MAP_IS_EMPTY = 32;

    public static final short E_OUT_OF_TRIP_AVOID_JAM_INACCESSIBLE = 26;
    public static final short E_SOLUTION_OUT_OF_BOUNDS = 54;
    public static final short E_UNSUPPORTED_TRIP_KIND = 55;

    public static final short E_DEMO_TRIP_NOT_FOUND = 33;
    public static final short E_DEMO_MAP_NOT_FOUND = 34;
    public static final short E_BACKUP_MODE = 35;
    public static final short E_CANNOT_REGISTER = 36;
    public static final short E_INVALID_REQUEST = 38;
    public static final short E_VOICE_NOT_RECOGNIZED = 39;
    public static final short E_UNAUTHORIZED_FORCED_MIGRATION = 44;
    public static final short E_MIGRATION_ERROR = 56;
    public static final short E_MIGRATION_EMPTY = 57;
    public static final short E_TOO_MANY_POINTS_FOR_TRIP = 31;
    public static final short E_UNSUPPORTED_USERPOINTS_VERSION = 37;
    public static final short E_NICKNAME_OCCUPIED = 45;
    public static final short E_EMAIL_OCCUPIED = 46;
    public static final short E_NICKNAME_PROFANITY = 47;
    public static final short E_LIMITATION_EXCEEDED = 40;
    public static final short E_LOCATION_SIMULATED = 49;
    public static final short E_RANK_UNAVAILABLE = 50;
    public static final short E_REPAIR_REPORT_REJECTED = 51;
    public static final short E_FACEBOOK_EMAIL_NOT_FOUND = 52;
    public static final short E_EULA_NOT_ACCEPTED = 58;
    public static final short E_UNAUTHORIZED_TOKEN_MIGRATION = 59;
    public static final short E_CANNOT_PURCHASE = 60;
    public static final short E_SSO_FORCE = 61;
    public static final short E_THROTTLING = 62;
    public static final short E_REQUIRED_CONFIRMATION_EMAIL = 63;
    public static final short E_WIFI_TURN_OFF = 64;
    public static final short E_NICKNAME_REQUIRED = 65;
    public static final short E_NOT_SOCIALIZED = 66;
    public static final short E_SESSION_DESTROYED = 67;
    public static final short E_NICKNAME_INVALID = 68;


    /**
     * Each row is a Short key followed by its name. Row order does not affect lookup, but a
     * constant returns its name from idToString only if it has a row here.
     */
    private static final Object[][] idToString = new Object[][] {
        { new Short(E_INTERNAL_SERVER_ERROR), "E_INTERNAL_SERVER_ERROR" },
        { new Short(E_ACCESS_DENIED), "E_ACCESS_DENIED" },
        { new Short(E_SERVICE_NOT_FOUND), "E_SERVICE_NOT_FOUND" },
        { new Short(E_SERVICEPACKAGE_NOT_FOUND), "E_SERVICEPACKAGE_NOT_FOUND" },
        { new Short(E_USER_NOT_FOUND), "E_USER_NOT_FOUND" },
        { new Short(E_WRONG_PASSWORD), "E_WRONG_PASSWORD" },
        { new Short(E_UNAUTHORIZED), "E_UNAUTHORIZED" },
        { new Short(E_SERVICECODE_NOT_FOUND), "E_SERVICECODE_NOT_FOUND" },
        { new Short(E_SERVICECODE_EXPIRED), "E_SERVICECODE_EXPIRED" },
        { new Short(E_SERVICECODE_USED), "E_SERVICECODE_USED" },
        { new Short(E_SERVICECODE_MAX_CODE_FOR_USER), "E_SERVICECODE_MAX_CODE_FOR_USER" },

        { new Short(E_MAP_NOT_FOUND), "E_MAP_NOT_FOUND" },
        { new Short(E_TRIP_NOT_FOUND), "E_TRIP_NOT_FOUND" },
        { new Short(E_POINT_NOT_ON_MAP), "E_POINT_NOT_ON_MAP" },
        { new Short(E_OUT_OF_TRIP_AVOID_JAM_INACCESSIBLE), "E_OUT_OF_TRIP_AVOID_JAM_INACCESSIBLE" },
        { new Short(E_JAM_TOO_SMALL), "E_JAM_TOO_SMALL" },
        { new Short(E_NO_ROUTE_AVOIDING_JAM), "E_NO_ROUTE_AVOIDING_JAM" },
        { new Short(E_TOO_FEW_POINTS_FOR_TRIP), "E_TOO_FEW_POINTS_FOR_TRIP " },
        { new Short(E_TOO_MANY_POINTS_FOR_TRIP), "E_TOO_MANY_POINTS_FOR_TRIP" },
        { new Short(E_MAP_IS_EMPTY), "E_MAP_IS_EMPTY" },

        { new Short(E_DEMO_TRIP_NOT_FOUND), "E_DEMO_TRIP_NOT_FOUND" },
        { new Short(E_DEMO_MAP_NOT_FOUND), "E_DEMO_MAP_NOT_FOUND" },
        { new Short(E_BACKUP_MODE), "E_BACKUP_MODE" },
        { new Short(E_CANNOT_REGISTER), "E_CANNOT_REGISTER" },
        { new Short(E_UNSUPPORTED_USERPOINTS_VERSION), "E_UNSUPPORTED_USERPOINTS_VERSION" },
        { new Short(E_INVALID_REQUEST), "E_INVALID_REQUEST" },
        { new Short(E_VOICE_NOT_RECOGNIZED), "E_VOICE_NOT_RECOGNIZED" },
        { new Short(E_LIMITATION_EXCEEDED), "E_LIMITATION_EXCEEDED" },
        { new Short(E_UNAUTHORIZED_FORCED_MIGRATION), "E_UNAUTHORIZED_FORCED_MIGRATION" },
        { new Short(E_NICKNAME_OCCUPIED), "E_NICKNAME_OCCUPIED" },
        { new Short(E_EMAIL_OCCUPIED), "E_EMAIL_OCCUPIED" },
        { new Short(E_NICKNAME_PROFANITY), "E_NICKNAME_PROFANITY" },
        { new Short(E_LOCATION_SIMULATED), "E_LOCATION_SIMULATED" },
        { new Short(E_RANK_UNAVAILABLE), "E_RANK_UNAVAILABLE" },
        { new Short(E_REPAIR_REPORT_REJECTED), "E_REPAIR_REPORT_REJECTED" },
        { new Short(E_FACEBOOK_EMAIL_NOT_FOUND), "E_FACEBOOK_EMAIL_NOT_FOUND" },

        { new Short(E_SOLUTION_OUT_OF_BOUNDS), "E_SOLUTION_OUT_OF_BOUNDS" },
        { new Short(E_UNSUPPORTED_TRIP_KIND), "E_UNSUPPORTED_TRIP_KIND" },
        { new Short(E_MIGRATION_ERROR), "E_MIGRATION_ERROR" },
        { new Short(E_MIGRATION_EMPTY), "E_MIGRATION_EMPTY" },
        
        { new Short(E_EULA_NOT_ACCEPTED), "E_EULA_NOT_ACCEPTED" },

        { new Short(E_CANNOT_PURCHASE), "E_CANNOT_PURCHASE" },
        { new Short(E_SSO_FORCE), "E_SSO_FORCE" },
        { new Short(E_THROTTLING), "E_THROTTLING" },
        { new Short(E_REQUIRED_CONFIRMATION_EMAIL), "E_REQUIRED_CONFIRMATION_EMAIL" },
        
        { new Short(E_SESSION_DESTROYED), "E_SESSION_DESTROYED" },
        { new Short(E_NICKNAME_INVALID), "E_NICKNAME_INVALID" }
    };
    
    /**
     * Keys are Short objects. Short compares and hashes by value, so a freshly boxed key finds the
     * stored entry.
     */
    private static final Hashtable idToStringTab = new Hashtable();
    
    static {
      // This block must stay after both field declarations. Static initializers run in textual
      // order, and moving it earlier would read idToString or idToStringTab while they are still
      // null.
      for (int i = 0; i < idToString.length; i++) {
        // If a code appears in two rows, the later row's name replaces the earlier one.
        idToStringTab.put(idToString[i][0], idToString[i][1]);
      }
    }
    
    /**
     * Private so the class only serves as a holder for constants and the lookup method.
     */
    private ServerExceptionIdentifiers() {
        // no instances
    }
    
    /**
     * Returns a String representation of the given error code.
     */
    public static String idToString(short errId) {
      // Boxing is needed because Hashtable keys must be objects; for example, errId 5 boxes to a
      // Short equal to the stored key and yields "E_ACCESS_DENIED".
      Short key = new Short(errId);
        if (idToStringTab.containsKey(key)) {
            return (String) idToStringTab.get(key);
        }
        // Codes with no row come back as plain text, so 99 gives "errId: 99" instead of null.
        return  "errId: " + errId;
    }
}
