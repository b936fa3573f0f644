/*
 * Moves data out of files that an older format left in the app's files directory, then removes
 * them. The user data files are read raw into a UserDataSyncRequest. The server's
 * NavigationDataResponse is applied to SettingsManager on the main thread, and those files are
 * deleted. Versioned settings files are parsed by LegacyReader implementations through readLegacy,
 * and the results are pushed into SettingsManager or into the registry migration. Those settings
 * files are then deleted, together with the cache files, map-cache and .mp3 files, and the
 * contents of the per-language directories.
 */
package com.welrira.legacy;

import android.content.Context;
import android.os.Handler;

import com.pellevio.io.IOUtil;
import com.welrira.io.StreamUtils;
import com.welrira.net.protocol.errors.NavigationDataResponse;
import com.welrira.net.protocol.objects.FavoriteLocationList;
import com.welrira.net.protocol.objects.Odometers;
import com.welrira.net.protocol.objects.RouteDestinations;
import com.welrira.net.protocol.objects.TransferStats;
import com.welrira.net.protocol.request.UserDataSyncRequest;
import com.welrira.services.core.SettingsManager;
import com.welrira.utils.IntSortedSet;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Map;

public final class LegacyMigrator implements LegacyMigration {
	
	/**
	 * Files that hold user data: if any of them exists, hasLegacyFiles returns true, buildRequest
	 * reads them by the same names, and handleResponse deletes them.
	 */
	private static final String[] persistedFiles = {
		"mp.recent.points",
		"mp.points",
		"registry.push.file",
		"mp.location.usagestats",
		"serv.mess.pers"
	};
	
	/**
	 * Settings files that deleteLegacyFiles removes, only after every legacy reader has run over
	 * the files directory.
	 */
	private static final String[] settingsKeys = {
		"nx.net.mgr",
		"nx.odometer",
		"nx.sound.mgr", 
		"POI.CATS.SETTINGS"
	};
	
	/**
	 * Cache files that are deleted without being read.
	 */
	private static final String[] cacheFiles = {
		"mp.backgroundmap",
		"mp.maplist",
		"mp.routing",
		"mp.routing.1",
		"mp.trip.descriptions",
		"mp.tripinfo",
		"mp.triptype",
		"nx.active.waypoint", 
		"nx.bgmap.0",
		"nx.lan.cat",
		"nx.lnd.flt", 
		"nx.logo",
		"nx.poi.icons",
		"nx.props",
		"nx.spl",
		"nx.spl.inf",
		"nx.triptypes",
		"nx.waypoint.offset",
		"nx.waypoints",
		"nx.waypoints.dates",
		"nx.waypoints.time", 
		"PROF.CAT.SETTINGS",
		"rs.metadata",
		"snd.hash.rs",
		"snd.smp.rs", 
		"splash.1",
		"splash.data.1"
	};
	
	/**
	 * Name prefixes of loose files in the files directory that deleteLegacyFiles removes, together
	 * with any file ending in .mp3.
	 */
	static final String[] mapCachePrefixes = {
    "map_cache.",
    "mp.map_",
 };

	
	/**
	 * Subdirectories of the files directory whose files deleteLegacyFiles removes; the directories
	 * themselves remain.
	 */
	private static final String[] languageCodes = { 
		"cs", 
		"en", 
		"hu", 
		"pl", 
		"ru", 
		"sk" 
	};

	private final Context context;
	private final SettingsManager settingsManager;

	public LegacyMigrator(final Context context, final SettingsManager settingsManager) {
		this.context = context;
		this.settingsManager = settingsManager;
	}

	@Override
	public UserDataSyncRequest buildRequest() {
		// Each file is read whole; a missing or unreadable file becomes null in the request, so
		// the request can carry any mix of data and nulls.
		final byte[] recentPoints = readFile("mp.recent.points");
		final byte[] points = readFile("mp.points");
		final byte[] pushRegistration = readFile("registry.push.file");
		final byte[] usageStats = readFile("mp.location.usagestats");
		final byte[] personalMessages = readFile("serv.mess.pers");
		return new UserDataSyncRequest(recentPoints, points, pushRegistration, usageStats, personalMessages);
	}

	@Override
	public boolean hasLegacyFiles() {
		boolean hasLegacyFiles = false;
		// Returns true as soon as any one persisted file exists; cache and settings files are not
		// checked.
		for (final String fileName : persistedFiles) {
			if (fileFor(fileName).exists()) {
				hasLegacyFiles = true;
				break;
			}
		}
		return hasLegacyFiles;
	}

	@Override
	public void handleResponse(final NavigationDataResponse response) {
		// The posted code reads only the response, so it does not depend on the files deleted
		// below, and that deletion runs at once on the calling thread.
		new Handler(this.context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final FavoriteLocationList locations = response.getLocations();
				// A null section of the response leaves the matching settings untouched.
				if (locations != null) {
					settingsManager.userLocations.setAll(locations);
				}
				final RouteDestinations routeHistory = response.getRouteHistory();
				if (routeHistory != null) {
					settingsManager.routeHistory.loadHistory(routeHistory);
				}
				if (response.getServerMessages() != null) {
				  // server messages are not merged
				  final SettingsManager manager = settingsManager;
				}
			}
		});
		// The files are deleted whether or not the response carried any data.
		deleteFiles(persistedFiles);
	}
	
	@Override
	public void importSettings() {
		// readLegacy returns null when the file is missing or fails to parse, and it deletes a
		// failed file itself, so this line deletes the file only after a successful parse.
		final IntSortedSet categories = (IntSortedSet) readLegacy(new PoiCategorySettingsReader());
		if (categories != null) {
			this.settingsManager.categoryFilter.addIds(categories);
			deleteFile("POI.CATS.SETTINGS");
		}
	}

	@Override
	public void deleteLegacyFiles() {
		
		// LegacyRegistryKeys.migrate returns at once on a null map, so a missing or unreadable
		// registry file just skips the registry migration.
		final Map<String, String> registryMap = (Map<String, String>) readLegacy(new RegistryReader());
		LegacyRegistryKeys.migrate(this.context, registryMap);
		
		// Each reader result is applied only when non-null; null means the file was absent or
		// could not be parsed.
		final int[] soundVolumes = readLegacy(new SoundManagerSettingsReader());
		if (soundVolumes != null) {
			this.settingsManager.voiceData.setWarningFrequencies(soundVolumes);
		}
		final Odometers odometers = readLegacy(new LegacyOdometerReader());
		if (odometers != null) {
			this.settingsManager.drivingStats.setStatistics(odometers);
		}
		final TransferStats trafficStats = (TransferStats) readLegacy(new NetManagerSettingsReader());
		if (trafficStats != null) {
		  this.settingsManager.transferData.replaceTransfer(trafficStats);
		}
		
		// These deletions come after all the readers, because readLegacy opens the files by name.
		deleteFiles(settingsKeys);

		final File filesDir = context.getFilesDir();
		// Removes the files inside _old and inside its subdirectories, but leaves the directory
		// tree itself in place.
		deleteRecursively(fileFor("_old"));
		deleteFiles(cacheFiles);

		// Matches plain files whose names start with a map-cache prefix or end in .mp3; a
		// directory is never matched.
		final File[] files = filesDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(final File file) {
				final boolean accept;
				if (file.isDirectory()) {
					accept = false;
				}
				else {
					accept = false
							|| startsWithAny(file.getName(), mapCachePrefixes)
							|| file.getName().endsWith(".mp3");
				}
				return accept;
			}
		});
		for (final File file: files) {
			// The result of delete is ignored, so a file that cannot be removed simply stays.
			file.delete();
		}
		// Each language directory is emptied the same way as _old.
		for (final String languageCode: languageCodes) {
			deleteRecursively(fileFor(languageCode));
		}
	}

	/**
	 * Checks each prefix in turn and returns false for an empty prefix array.
	 */
	private static boolean startsWithAny(final String value, final String[] prefixes) {
		for (final String prefix : prefixes) {
			if (value.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sizes a buffer from File.length and reads the file into it, returning null if the file is
	 * missing or any read throws; the stream is closed in finally on every path.
	 */
	private byte[] readFile(final String fileName) {
		byte[] data = null;
		final File file = fileFor(fileName);
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			data = new byte[(int) file.length()];
			IOUtil.readFully(is, data, 0, data.length);
		}
		catch (final FileNotFoundException e) {
			data = null;
		}
		catch (final IOException e) {
			data = null;
		}
		finally {
			StreamUtils.closeQuietly(is);
		}
		return data;
	}
	
	/**
	 * Every name in this class is resolved relative to the app's private files directory.
	 */
	private File fileFor(final String fileName) {
		return new File(this.context.getFilesDir(), fileName);
	}
	
	private void deleteFiles(final String[] fileNames) {
		for (final String fileName: fileNames) {
			deleteFile(fileName);
		}
	}
	
	private void deleteFile(final String fileName) {
		fileFor(fileName).delete();
	}
	
	// deletes the files below the directory, the directories themselves stay
	private void deleteRecursively(final File directory) {
		// listFiles gives null for a plain file or a missing path, so nothing is done in that
		// case.
		final File[] files = directory.listFiles();
		if (files != null) {
			for (final File file: files) {
				if (file.isDirectory()) {
					deleteRecursively(file);
				}
				else {
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Opens the reader's file, checks its leading 16-bit version against getVersion, then lets the
	 * reader parse the rest. A missing file gives null with nothing deleted. A wrong version or
	 * any IOException while reading deletes the file and gives null, so a bad file is not parsed
	 * again.
	 */
	private <T> T readLegacy(final LegacyReader<T> reader) {
		final File file = new File(this.context.getFilesDir(), reader.getFileName());
		T result = null;
		try {
			final DataInputStream in;
			try {
				in = new DataInputStream(new FileInputStream(file));
			}
			catch (final FileNotFoundException e) {
				// With no file there is nothing to delete, so the method returns before the outer
				// catch.
				return result;
			}
			try {
				// For example, a reader with version 1 expects the file to start with bytes 0x00
				// 0x01; anything else is treated as an IOException.
				if (in.readShort() != reader.getVersion()) {
					throw new IOException();
				}
				result = reader.read(in);
			}
			finally {
				// The inner finally closes the stream before the outer catch deletes the file.
				StreamUtils.closeQuietly(in);
			}
		}
		catch (final IOException e) {
			file.delete();
			result = null;
		}
		return result;
	}

}
