package com.welrira.opengl;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.StorageReader;
import com.welrira.model.storage.StorageWriter;
import com.welrira.ui.measure.Measurable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents a directory cache holding metadata and mesh info for a rendering process.
 */
class RenderCache {

	private final File dataDirPrefix;
	private final Measurable versionSource;

	/**
	 * Prepares a render cache context using
	 * version info from given {@link Measurable} instance as validation; if current
	 * info matches, the cache and data file can be reused.
	 *
	 * @param dataDirPrefix Directory used by this code to cache vertex data and metadata objects.
	 * @param versionSource Opaque versioning info used to validate current cache state.
	 */
	RenderCache(File dataDirPrefix, Measurable versionSource) {
		this.dataDirPrefix = dataDirPrefix;
		this.versionSource = versionSource;
		// The directory must exist before the resolution file is read and before any cache file is
		// written.
		dataDirPrefix.mkdirs();

		// Cached data is reused only if it was saved for the same value.
		Float resolution = readResolution();
		// A missing or unreadable resolution file counts as a mismatch, so the directory is wiped
		// rather than trusting data of unknown origin.
		if (resolution == null || resolution != versionSource.getWidth()) {
			reset();
		}
	}

	/**
	 * Recursively erases directory listing as specified on input.
	 *
	 * @param deletedDir Root directory path for a data tree marked for deletion.
	 */
	static void deleteRecursively(File deletedDir) {
		// Children are deleted first because a directory that still has entries cannot be removed.
		if (deletedDir.isDirectory()) {
			File[] files = deletedDir.listFiles();
			for (File file : files) deleteRecursively(file);
		}
		// The delete result is not checked, so a file that cannot be removed stays in place
		// without notice.
		deletedDir.delete();
	}

	/**
	 * Returns a filename prefix associated with this rendering parametrization.
	 */
	protected String filePrefix() {
		return "";
	}

	/**
	 * Resolve a file path for given relative name from base directory
	 * which contains the data set.
	 *
	 * @param fileName Current cache file name. Should not start with a path separator character.
	 * @return A fully qualified target file path.
	 */
	final String resolvePath(String fileName) {
		// The prefix is joined to the name, not used as a directory, so "line" with prefix "p"
		// resolves to "pline" inside the cache directory.
		return new File(dataDirPrefix, filePrefix() + fileName).getAbsolutePath();
	}

	final String linePath(int id) {
		return resolvePath("line" + id);
	}

	final String lineFile() {
		return resolvePath("line");
	}

	final String backgroundPath() {
		return resolvePath("background");
	}

	/**
	 * Empties and recreates this cache directory.
	 */
	final void reset() {
		// Removing the directory itself also drops the data and resolution files, so the next load
		// returns null.
		deleteRecursively(dataDirPrefix);
		dataDirPrefix.mkdirs();
	}

	private File dataFile() {
		return new File(dataDirPrefix, "data");
	}

	private File resolutionFile() {
		return new File(dataDirPrefix, "resolution");
	}

	/**
	 * Loads the cached data.
	 *
	 * @return The cached data, or {@code null} if it is not available.
	 */
	final PropertyBag load() {
		// Only a read failure on an existing file clears the cache; a missing file or a failed
		// close leaves it untouched.
		boolean dataValid = true;
		try {
			File dataFile = dataFile();
			InputStream is = new BufferedInputStream(new FileInputStream(dataFile));
			try {
				StorageReader sr = new StorageReader(is);
				PropertyBag bag = sr.read();
				return bag;
			} catch (IOException e) {
				// The file may be corrupted, so the current data is definitely invalid and must be reset.
				dataValid = false;
			} finally {
				is.close();
			}
		} catch (FileNotFoundException e) {
			// Ignored -- nothing has been cached yet.
		} catch (IOException e) {
			// Ignored.
		}

		if (!dataValid) {
			reset();
		}

		return null;
	}

	/**
	 * Saves the current state so it can be loaded from cache next time.
	 *
	 * @param valid {@code true} if current parametrization is judged to produce correct vertex data.
	 */
	final void save(boolean valid, PropertyBag.PropertyBagProvider data) {
		if (valid) {
			try {
				OutputStream os = new BufferedOutputStream(new FileOutputStream(dataFile()));
				StorageWriter sw = new StorageWriter(os);
				sw.write(data.toBag());
				os.flush();
				os.close();
			} catch (IOException e) {
				valid = false;
			}
		}

		// When the data file could not be written, no resolution is recorded, and the reset
		// removes any partial file.
		if (!valid) {
			reset();
		} else {
			try {
				// The resolution file is written last, so it exists only when the data file was
				// written in full.
				DataOutputStream dos = new DataOutputStream(new FileOutputStream(resolutionFile()));
				dos.writeFloat(versionSource.getWidth());
				dos.flush();
				dos.close();
			} catch (IOException e) {
				// Ignored -- if the resolution file does not exist, it might cause a cache miss.
			}
		}
	}

	/**
	 * Returns null when the file is missing or shorter than the four bytes of one float.
	 */
	private Float readResolution() {
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(resolutionFile()));
			try {
				return dis.readFloat();
			} catch (IOException e) {
			} finally {
				dis.close();
			}
		} catch (FileNotFoundException e) {
			// Ignored.
		} catch (IOException e) {
			// Ignored.
		}
		return null;
	}
}
