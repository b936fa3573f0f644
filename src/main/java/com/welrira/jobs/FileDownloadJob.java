/*
 * Downloads every URL of an EulaUrls list with HTTP GET into an output directory, hashing each
 * body with SHA-1 while it is copied. downloadAll handles the items in order: it picks an unused
 * file name, checks that the name resolves inside the output directory, streams the body through
 * copyAndDigest and compares the hex digest with the item's expected hash. A match yields a
 * DownloadedFile with content type, size and digest; a mismatch or an unwritable file yields one
 * holding only the file. A non-200 reply or an I/O error ends the whole job with an exception, so
 * results for earlier items are not returned.
 */
package com.welrira.jobs;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrira.Orange.R;
import com.welrira.exceptions.ConnectionException;
import com.welrira.exceptions.JobException;
import com.welrira.net.protocol.objects.EulaUrl;
import com.welrira.net.protocol.objects.EulaUrls;
import com.welrira.utils.Formatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLException;

public final class FileDownloadJob extends CancelableJob<FileDownloadJob.DownloadedFile[]> {

    /**
     * Result for one list item; the one-argument constructor marks a file whose digest was missing
     * or did not match, with size -1 and null type and digest.
     */
    public static final class DownloadedFile {

        public final File file;
        public final String contentType;
        public final long size;
        public final String sha1;

        public DownloadedFile(File file, String contentType, long size, String sha1) {
            this.file = file;
            this.contentType = contentType;
            this.size = size;
            this.sha1 = sha1;
        }

        public DownloadedFile(File file) {
            this.file = file;
            this.contentType = null;
            this.size = -1;
            this.sha1 = null;
        }
    }

    /**
     * Reused for every read in copyAndDigest, so each read moves at most 100 KB.
     */
    private final byte[] buffer = new byte[100 * 1024];

    private File outputDir;
    private EulaUrls fileList;
    private String subdirectory;

    @Override
    public final DownloadedFile[] perform() throws JobException {
        return downloadAll();
    }

    /**
     * Creates the output directory and any parents at construction, before any target file is
     * opened in it.
     */
    public FileDownloadJob(EulaUrls fileList, String subdirectory, File outputDirectory) {
        this.outputDir = outputDirectory;
        this.outputDir.mkdirs();
        this.fileList = fileList;
        this.subdirectory = subdirectory;
    }

    private DownloadedFile[] downloadAll() throws JobException {
        // One slot per list item, filled at the same index as fileList.items.
        final DownloadedFile[] files = new DownloadedFile[fileList.items.length];
        for (int i = 0; i < fileList.items.length; ++i) {
            final EulaUrl eulaUrl = fileList.items[i];
            try {

                final HttpURLConnection connection = (HttpURLConnection) new URL(eulaUrl.url).openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                // Only status 200 goes on; any other code throws ConnectionException, which stops
                // the loop before later items are tried.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    final String contentType = connection.getContentType();
                    final File targetFile = chooseTargetFile(eulaUrl);
                    // The canonical-path check rejects a file name whose segments, such as "..",
                    // would resolve outside outputDir; the IOException thrown here becomes a
                    // ConnectionException in the catch below.
                    if (!isInsideOutputDir(targetFile)) {
                        connection.disconnect();
                        throw new IOException("File name outside of output directory: " + eulaUrl.filename);
                    }
                    final InputStream input = connection.getInputStream();
                    final OutputStream output = openOutputStream(targetFile);

                    DigestResult digest = copyAndDigest(input, output);
                    // no digest when the file could not be written
                    String receivedDigest = digest != null ? digest.sha1Hex : null;
                    connection.disconnect();

                    // The digest is lowercase hex and equals is case-sensitive, so only a
                    // lowercase 40-digit expected hash can match; a null digest from an unwritable
                    // file also falls to the file-only result.
                    if (receivedDigest != null && receivedDigest.equals(eulaUrl.hash)) {

                        files[i] = new DownloadedFile(targetFile, contentType, digest.length, receivedDigest);

                    } else {
                        files[i] = new DownloadedFile(targetFile);

                    }
                } else {
                    throw new ConnectionException();
                }

            } catch (SSLException e) {
                ThrowableExtension.printStackTrace(e);
                throw new JobException(R.string.ssl_error);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                throw new ConnectionException();
            } catch (NoSuchAlgorithmException e) {
                ThrowableExtension.printStackTrace(e);
                throw new JobException(R.string.eula_error);
            }
        }
        return files;
    }

    /**
     * Tries the plain name first, then inserts 1, 2, and so on before the last segment of the name
     * until no file exists, so an existing file is never overwritten.
     */
    private File chooseTargetFile(EulaUrl eulaUrl) {
        File targetFile = new File(outputDir, eulaUrl.filename);
        int suffix = 0;
        while (targetFile.exists()) {
            suffix++;
            targetFile = new File(outputDir, Formatter.insertBeforeLastSegment(eulaUrl.filename, Integer.toString(suffix)));
        }
        return targetFile;
    }

    /**
     * Adding a trailing separator to the base stops a sibling that shares the prefix, such as
     * "/data/outside/x" against base "/data/out", from passing the startsWith test.
     */
    private boolean isInsideOutputDir(File file) throws IOException {
        String base = outputDir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Returns null when the file cannot be created; copyAndDigest then skips the copy and
     * downloadAll records a file-only result.
     */
    private OutputStream openOutputStream(File targetFile) {
        OutputStream output = null;
        try {
            output = new FileOutputStream(targetFile);
        } catch (FileNotFoundException e) {
            getClass().getSimpleName();
        }
        return output;
    }

    /**
     * Returns null when output is null or a write fails; otherwise it returns the hex SHA-1 and
     * the total byte count.
     */
    private DigestResult copyAndDigest(InputStream input, OutputStream output) throws IOException,
            NoSuchAlgorithmException {
        DigestResult result = null;
        if (output != null) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");

            int bytesRead;
            long length = 0;
            // read returns -1 only at end of stream; a zero-length read adds nothing and the loop
            // reads again.
            while ((bytesRead = input.read(buffer)) >= 0) {
                length += bytesRead;
                try {
                    output.write(buffer, 0, bytesRead);
                } catch (IOException ex) {
                    return null;
                }

                // Only the bytes actually read are hashed, so a short final chunk does not pull
                // stale buffer contents into the digest.
                digest.update(buffer, 0, bytesRead);
            }
            output.flush();
            output.close();
            input.close();

            // The sign byte 1 makes the digest positive; padding to 40 hex digits keeps the
            // leading zeros of a hash starting with "0".
            result = new DigestResult(String.format("%040x", new BigInteger(1, digest.digest())), length);
        }
        return result;
    }

    /**
     * Carries the hex digest and byte count that downloadAll copies into a DownloadedFile.
     */
    private final class DigestResult {
        String sha1Hex;
        long length;

        public DigestResult(String sha1Hex, long length) {
            this.sha1Hex = sha1Hex;
            this.length = length;
        }
    }
}
