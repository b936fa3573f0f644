/*
 * Holds the constants the program shares, as interface fields, which are implicitly public, static
 * and final. They cover packet and device property keys, brand and app-variant names, trip types,
 * display priorities and SSO parameter names. The nested ServerBrandName class is a hand-built
 * enum: each instance registers itself by name in a shared table during class initialisation, and
 * valueOf and values then read that table.
 */
package com.pellevio;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public interface Globals {

	int DETAILS_TYPE_RECEIVED_THANKS = 1;

	int POI_TOKEN_TYPE = 1;

	int MAX_DISTANCE_TO_TRIP = 100; 

	int NOT_SET_ID = -1;

    String NO_GPS_FLAG = "_NO_GPS";

	String DEVPROP_MICROEDITION_CONFIGURATION = "microedition.configuration";
	String DEVPROP_MICROEDITION_PLATFORM = "microedition.platform";
	String DEVPROP_MICROEDITION_PROFILES = "microedition.profiles";
	String DEVPROP_MICROEDITION_ENCODING = "microedition.encoding";
	String DEVPROP_MEMORY_FREE = "freeMemory";
	String DEVPROP_MEMORY_TOTAL = "totalMemory";

	String PACKET_PROP_HTTP_HEADERS = "http.headers";
	String PACKET_PROP_HTTP_PARAMETERS = "http.parameters";
	String PACKET_PROP_CLIENT_DEVICE_PROPERTIES = "client.deviceProperties";
	String PACKET_PROP_CLIENT_VERSION = "client.version";
	String PACKET_PROP_CLIENT_LOCALE = "client.locale";

	String PACKET_PROP_CLIENT_MODE_SIMPLE_REGISTRATION = "client.mode.simpleRegistration";
	/**
	 * Holds the same simple-registration setting as the key above, but under another key string.
	 */
	String PACKET_PROP_CLIENT_MODE_SIMPLE_REGISTRATION_OLD_KEY = "client.mode.simpleWapRegistration";

	/**
	 * These byte values are the settings for the simple-registration mode property, and 0 turns
	 * the mode off.
	 */
	byte PACKET_PROP_VALUE_CLIENT_MODE_SIMPLE_REGISTRATION_DISABLED	= 0;
	byte PACKET_PROP_VALUE_CLIENT_MODE_SIMPLE_REGISTRATION_MSISDN = 1;
	byte PACKET_PROP_VALUE_CLIENT_MODE_SIMPLE_REGISTRATION_IMEI = 2;
	byte PACKET_PROP_VALUE_CLIENT_MODE_SIMPLE_REGISTRATION_LIVE_ID = 3;

	String PACKET_PROP_TRAFFIC_LEVEL = "traffic.level";
	String PACKET_PROP_TRAFFIC_COLOR = "traffic.color";

	String PACKET_PROP_EMAILS = "eme";
	String PACKET_PROP_EMAIL = "user.email";

	String PACKET_PROP_PACKAGES_ONLINE_SHOPPING_URL = "packages.online.shopping.url";
	String PACKET_PROP_ORDERED_PACKAGES_FROM_V70 = "ppf63";
	String PACKET_PROP_PACKAGES_NO_ORDERED_PACKAGES="packages.noOrderedPackages";
	String PACKET_PROP_PACKAGES_NO_ORDERED_PACKAGES_TITLE="packages.noOrderedPackagesTitle";

	String PACKET_PROP_CBRADIO_TRIP_DATA = "cbradio.trip.data";
	String PACKET_PROP_CBRADIO_AREA_DATA = "cbradio.area.data";

	String PACKET_PROP_MARKET_NOTIFICATION_DATA_JSON = "market.json";

	String PACKET_PROP_SSO_TOKEN = "sso.token";

    byte TRIP_TYPE_PUBLIC_TRANSPORT = 11;
    byte TRIP_TYPE_WALKING = 9;

    /**
     * The priorities span the whole signed byte range: -128, -64, 0, 63 and 127, from lowest to
     * highest.
     */
    byte DISPLAY_PRIORITY_LOWEST = Byte.MIN_VALUE;
    byte DISPLAY_PRIORITY_LOW = -64;

    byte DISPLAY_PRIORITY_NORMAL = 0;

    byte DISPLAY_PRIORITY_HIGH = 63;
    byte DISPLAY_PRIORITY_HIGHEST = Byte.MAX_VALUE;

	/**
	 * The general trip types are numbered on their own scale, separate from TRIP_TYPE_* above;
	 * walking, for example, is 2 here but 9 there.
	 */
	byte GENERAL_TRIP_TYPE_NO_TYPE = 0;
	byte GENERAL_TRIP_TYPE_BY_CAR = 1;
	byte GENERAL_TRIP_TYPE_WALKING = 2;
	byte GENERAL_TRIP_TYPE_PUBLIC_TRANSPORT = 3;
    byte GENERAL_TRIP_TYPE_BIKE = 4;

	/**
	 * Default trip type
	 */
	int DEFAULT_TRIP_TYPE = 0;

	/**
	 * Quick trip type
	 */
	int QUICK_TRIP_TYPE = 0;

	/**
	 * Short trip type
	 */
	int SHORT_TRIP_TYPE = 1;

	/**
	 * Default general trip type
	 */
    byte DEFAULT_GENERAL_TRIP_TYPE = GENERAL_TRIP_TYPE_BY_CAR;

	String RECALCULATE_TRIP = "trip.recalc";

	String WELRIRA_VERSION = "welrira.version";
	String REVISION_TIMESTAMP = "rev.time";
	String DEVPROP_HEX_ID = "midlet.hexid";
	String JAD_HEX_ID = "Midlet-Hexid";
	int PROTOCOL_VERSION_J2xE = 23;

	/**
	 * Each of these eleven strings is also the name of a ServerBrandName instance, so
	 * ServerBrandName.valueOf accepts any of them.
	 */
	String SERVER_BRAND_NAME_DEFAULT = "default";
	String SERVER_BRAND_NAME_PLAY = "nx-play";
	String SERVER_BRAND_NAME_CB = "cb";
    String SERVER_BRAND_NAME_BETA = "beta";
    String SERVER_BRAND_NAME_BETA_STABLE = "beta-stable";
    String SERVER_BRAND_NAME_ORANGE = "orange";
	String SERVER_BRAND_NAME_MARKETS = "markets";
	String SERVER_BRAND_NAME_B2B = "b2b";
	String SERVER_BRAND_NAME_PLUS = "plus";
	String SERVER_BRAND_NAME_CENTRAL_EUROPE = "welrira-ce";
	String SERVER_BRAND_NAME_SAMSUNG_MARKET = "samsung-market";

	/**
	 * Keys for supported client brands
	 */

    String CLIENT_BRAND_NAME_DEFAULT = "default";
    String CLIENT_BRAND_NAME_TMOBILE_SSO = "tmobile-sso";
    String CLIENT_BRAND_NAME_TMOBILE_NAVI = "tmobile-navi";
    String CLIENT_BRAND_NAME_NAVIPLUS = "naviplus";
    String CLIENT_BRAND_NAME_ERA = "era";
    String CLIENT_BRAND_NAME_ORANGE = "orange";
    String CLIENT_BRAND_NAME_TMOBILE_ASTERIX = "tmobile-asterix";
    String CLIENT_BRAND_NAME_OI_PLAY = "oi-play";
    String CLIENT_BRAND_NAME_GOOGLE_DEFAULT = "google-default";

    /**
     * The pattern is meant for matches() and is case-sensitive: "naviplus" matches, but "Plus"
     * does not. Because '.' skips line terminators, a string holding a newline also fails.
     */
    Pattern PLUS_CLIENT_BRANDS_PATTERN = Pattern.compile("^.*plus.*$");

    /**
     * Arrays.asList returns a fixed-size list, so calling add or remove on it throws
     * UnsupportedOperationException.
     */
    List<String> CLIENT_BRANDS_COULD_BE_SOCIALIZED_WITOUT_NICKNAME = Arrays.asList(
            "ios-default"
    );

    /**
     * Being nested in an interface, this class is implicitly public and static. Its instances
     * exist only as the constants below, because the constructor is private.
     */
    class ServerBrandName {
		/**
		 * The table must be declared before the instances, since static initialisers run in
		 * textual order. If it came later, it would still be null when the first constructor
		 * called put, and class initialisation would fail.
		 */
		private static final Hashtable brandNameMap = new Hashtable();

		public static final ServerBrandName BETA = new ServerBrandName("beta");
		public static final ServerBrandName BETA_STABLE = new ServerBrandName("beta-stable");

		public static final ServerBrandName DEFAULT = new ServerBrandName("default");
		public static final ServerBrandName CB = new ServerBrandName("cb");
		public static final ServerBrandName ORANGE = new ServerBrandName("orange");
        public static final ServerBrandName PLAY = new ServerBrandName("nx-play");
        public static final ServerBrandName PLUS = new ServerBrandName("plus");
        public static final ServerBrandName MARKETS = new ServerBrandName("markets");
        public static final ServerBrandName SAMSUNG_MARKET = new ServerBrandName("samsung-market");
        public static final ServerBrandName CENTRAL_EUROPE = new ServerBrandName("welrira-ce");
        public static final ServerBrandName B2B = new ServerBrandName("b2b");

		private final String name;

		/**
		 * The constructor registers each instance under its name. A repeated name would replace
		 * the earlier entry in the table, while the earlier field would keep its own object.
		 */
		private ServerBrandName(String name) {
			this.name = name;
			brandNameMap.put(name, this);
		}

		public String toString() {
			return name;
		}

		/**
		 * Looks the name up in the table, so valueOf("nx-play") returns PLAY. An unknown name
		 * throws IllegalArgumentException, and a null name makes Hashtable throw
		 * NullPointerException.
		 */
		public static ServerBrandName valueOf(String name) {
			if (!brandNameMap.containsKey(name))
				throw new IllegalArgumentException("Could not find server brand named: "+name);
			return (ServerBrandName)brandNameMap.get(name);
		}

		/**
		 * Builds a new array on every call, sized from the table, which now holds 11 entries. The
		 * order follows the Hashtable's enumeration, not the order of declaration.
		 */
		public static ServerBrandName[] values() {
			ServerBrandName[] brandNames = new ServerBrandName[brandNameMap.size()];

			int i=0;

			// Filling up to the size read above is sound only because the table no longer changes
			// once class initialisation has finished.
			for (Enumeration elements=brandNameMap.elements(); elements.hasMoreElements();) {
				brandNames[i++] = (ServerBrandName)elements.nextElement();
			}

			return brandNames;
		}
	};

	String DEVPROP_BRAND = "brand";
	String DEVPROP_DEVICE_CODE = "DEVICE_CODE";
	String DEVPROP_MOCK_LOCATIONS = "mock.locations";
	String DEVPROP_GPS_TYPE = "GPS_TYPE";

	String SSO_FILTER = "sso";
	String SSO_FILTER_MNC = "sso_mnc";
	String SSO_STATUS  = "sso_status";
	String SSO_MESSAGE = "sso_message";
	String SSO_TOKEN_PARAM_NAME = "token";
	String SSO_USER_PARAM_NAME = "usr";
	String SSO_DEVICE_PARAM_NAME = "dev";
	String SSO_VERSION_PARAM_NAME = "version";
	String SSO_MNC_PARAM_NAME = "mnc";
	String SSO_USER_AGENT = "user_agent";

    String SSO_URL = "url";
    String SSO_APK_URL = "apk_url";

    String ANDROID_PLATFORM_MARKER = "[android]";

	String JAD_NOTIFY_DELETE = "MIDlet-Delete-Notify";
	String JAD_NOTIFY_INSTALL = "MIDlet-Install-Notify";

	/**
	 * A property string joins key=value pairs with '|', as in "a=1|b=2".
	 */
	String DEVPROP_KEY_VALUE_DELIMITER = "=";
	String DEVPROP_DELIMITER = "|";
	String DEVPROP_DELIMITER_SPACES = " | ";
	/**
	 * String.split takes a regex, and a bare "|" is an empty alternation that splits between every
	 * character, so the pipe is escaped. "a=1|b=2".split("\\|") gives ["a=1", "b=2"].
	 */
	String DEVPROP_DELIMITER_SPLIT = "\\|";

    int MAX_WAYPOINTS = 20;

	String BACKGROUND_MAP_NED_NAME = "BACKGROUND-MAP-NED";
    String BACKGROUND_MAP_LARGE_NAME = "BACKGROUND-MAP-LARGE";
    String BACKGROUND_MAP_SMALL_NAME = "BACKGROUND-MAP-SMALL";

	String BACKGROUND_MAP_NED_OLD_DROID_NAME = "BACKGROUND-MAP-NED_OLD_DROID";

	String NEW_SESSION_ID_HEADER = "X-new-session";
	/**
	 * The string starts with '&' and ends with '=', so the value follows it directly inside an
	 * existing query string.
	 */
	String USER_AGENT_PARAMETER = "&replace_user_agent=";

	String USER_ID_ATTRIBUTE = "X-Reg-ID";
	String PASSWORD_ATTRIBUTE = "X-Reg-Pass";

	String APP_VARIANT_AUTO_SWIAT = "auto_swiat";
	String APP_VARIANT_LINK4 = "link4";
	String APP_VARIANT_LINK4_CASHBACK = "link4_cashback";
	String APP_VARIANT_PZU_DRIVE = "pzu_drive_ne";
    String APP_VARIANT_CB = "cb";
}
