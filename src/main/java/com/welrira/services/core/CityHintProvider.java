/*
 * Picks the locale, city-hint generator and voice to use from the device's default locale. The
 * supported-locale list is read once from a comma-separated string resource and trimmed. getLocale
 * keeps the default locale only when its language prefixes one of those entries, otherwise it uses
 * English. getGenerator keys its lookup on that locale's language. selectPreferred is static and
 * independent of that list: it searches voices from exact locale match down to any English voice,
 * then falls back to the first voice.
 */
package com.welrira.services.core;

import android.content.res.Resources;

import com.carrotsearch.naviexpert.cityhints.generators.HintGenerator;
import com.carrotsearch.naviexpert.cityhints.generators.IdentityHintGenerator;
import com.carrotsearch.naviexpert.cityhints.generators.PolishHintGenerator;
import com.welrira.net.protocol.objects.VoiceInfo;
import com.welrira.Orange.R;
import com.welrira.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CityHintProvider {
	/**
	 * Trimmed entries of the supported_locales string resource; getLocale tests the device
	 * language against them as prefixes.
	 */
	public final String[] supportedLocales;
	private final Map<String, HintGenerator> generators;


	public CityHintProvider(final Resources resources) {
		supportedLocales = loadSupportedLocales(resources);

		final HashMap<String, HintGenerator> map = new HashMap<>();
		map.put("pl", new PolishHintGenerator());
		generators = map;
	}


	public final HintGenerator getGenerator() {
		// The lookup uses the language of getLocale(), so an unsupported device language becomes
		// "en" first. Only "pl" is mapped, so every other language gets a new
		// IdentityHintGenerator on each call.
		final HintGenerator generator = generators.get(getLocale().getLanguage());
		return generator == null ? new IdentityHintGenerator() : generator;
	}


	private static String[] loadSupportedLocales(final Resources resources) {
		final String[] s = StringUtils.split(resources.getString(R.string.supported_locales), ',');
		for (int i = 0; i < s.length; i++) {
			s[i] = s[i].trim();
		}
		return s;
	}


	public final Locale getLocale() {
		final Locale defaultLocale = Locale.getDefault();
		final String language = defaultLocale.getLanguage();
		for (final String supportedLocale : supportedLocales) {
			// This is a prefix test: device language "en" matches an entry "en_GB", and the whole
			// default locale, region included, is returned.
			if (supportedLocale.startsWith(language)) {
				return defaultLocale;
			}
		}
		return Locale.ENGLISH;
	}


	static private final char[] separators = new char[]{'_', '.', '@'};


	/**
	 * Cuts at the first separator found, checking '_', '.' and '@' in that order. So "pl_PL" gives
	 * "pl" and "en@x" gives "en"; a string with none of them is returned whole.
	 */
	public static String stripSuffix(final String str) {
		for (final char c : separators) {
			final int index = str.indexOf(c);
			if (index != -1) {
				return str.substring(0, index);
			}
		}
		return str;
	}


	public static VoiceInfo selectPreferred(final List<VoiceInfo> voiceDataList) {
		final Locale defaultLocale = Locale.getDefault();
		// Full locale string such as "pl_PL", compared against VoiceInfo.locale in the first two
		// passes.
		final String defaultLanguage = defaultLocale.toString();

		// find voice exactly matching default
		for (final VoiceInfo voiceInfo : voiceDataList) {
			if (defaultLanguage.equals(voiceInfo.locale)) {
				return voiceInfo;
			}
		}

		// find anything preceding (e.g. en_GB for default en_GB_newzealand)
		for (final VoiceInfo voiceInfo : voiceDataList) {
			if (defaultLanguage.startsWith(voiceInfo.locale)) {
				return voiceInfo;
			}
		}

		// find anything matching language
		final String defaultLangOnly = defaultLocale.getLanguage();
		for (final VoiceInfo voiceInfo : voiceDataList) {
			final String l = stripSuffix(voiceInfo.locale);
			if (defaultLangOnly.equals(l)) {
				return voiceInfo;
			}
		}

        // find English voice
        for (final VoiceInfo voiceInfo : voiceDataList) {
            final String l = stripSuffix(voiceInfo.locale);
            if ("en".equals(l)) {
                return voiceInfo;
            }
        }

		// Reached only after all four passes fail; an empty list yields null, any other list
		// yields its first voice.
		if (voiceDataList.isEmpty()) {
			return null;
		}

		return voiceDataList.get(0);
	}
}
