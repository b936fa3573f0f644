package com.welrira.opengl;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welrira.ui.measure.Measurable;

import java.io.File;
import java.io.FileFilter;

/**
 * Manages the texture cache directory tied to the application version.
 */
public final class TextureCacheManager {
    private final Measurable loader;
    private final File texturesDir;

    /** Uses a cache directory named after the version code; when it is missing, all texture directories are deleted. */
    public TextureCacheManager(final Context activity, Measurable slice) {
        this.loader = slice;
        File cacheDir = activity.getCacheDir();
        int version = getVersionCode(activity);
        // A failed version lookup gives "textures--1".
        this.texturesDir = new File(cacheDir, "textures-" + version);
        // Only when this version's directory is missing are all textures-* directories removed,
        // including older versions.
        if (!texturesDir.exists()) {
            File[] dirs = cacheDir.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.isDirectory() && pathname.getName().startsWith("textures-");
                }
            });
            if (dirs != null) {
                for (File expired : dirs) {
                    RenderCache.deleteRecursively(expired);
                }
            }
        }
    }

    private static int getVersionCode(Context context) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            versionCode = -1;
        } catch (RuntimeException ex) {
            // Any runtime failure also maps to -1 rather than aborting construction.
            versionCode = -1;
        }
        return versionCode;
    }

    /** @return factory using the given subdirectory of the texture cache */
    public final GlFactory getTextureStore(String dirName) {
        File file = new File(texturesDir, dirName);
        return CacheManagerFactory.getInstance().createFactory(file, loader);
    }
}
