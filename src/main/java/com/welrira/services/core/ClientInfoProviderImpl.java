/*
 * Assembles a ClientConfig from package version, app identity, locale, voice format and quality,
 * optional account hashes, display and memory figures, telephony and Android IDs, build data, a
 * mock check and, for some flavors, serial numbers from the roaming listener. getDefaultClientInfo
 * just delegates to getClientInfo with true. The check, rebuild and returned reference are guarded
 * by this object's monitor, so concurrent callers receive the same instance.
 */
package com.welrira.services.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welrira.Flavor;
import com.welrira.RegistrationMode;
import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.objects.DeviceInfo;
import com.welrira.services.core.providers.AppInfo;
import com.welrira.services.core.providers.PackageProvider;
import com.welrira.services.location.mock.MockDetector;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.utils.AccountHasher;
import com.welrira.utils.GeoUtils;

import java.util.List;

/**
 * Builds one ClientConfig and caches it; it is rebuilt when the stored APP_VARIANT differs
 * from the cached variant or the requested withImei differs from the cached one.
 */
public final class ClientInfoProviderImpl implements ClientInfoProvider {
    private ClientConfig cachedClientInfo;
    private boolean cachedWithImei;
    private final Context context;
    private final CityHintProvider deviceIdProvider;
    private final AppInfo identity;
    private final MockDetector infoProvider;
    private final NavigationService profile;
    private final PackageProvider packageInfoProvider;
    private final RoamingListener routeHolder;
    private final PersistentSettingsStore settings;

    public ClientInfoProviderImpl(PersistentSettingsStore settings, PackageProvider packageInfoProvider, NavigationService profile, CityHintProvider deviceIdProvider, AppInfo identity, Context context, MockDetector infoProvider, RoamingListener routeHolder) {
        this.settings = settings;
        this.packageInfoProvider = packageInfoProvider;
        this.profile = profile;
        this.deviceIdProvider = deviceIdProvider;
        this.identity = identity;
        this.context = context;
        this.infoProvider = infoProvider;
        this.routeHolder = routeHolder;
    }

    @Override
    public final ClientConfig getClientInfo(boolean withImei) {
        // The variant is read outside the lock and compared null-safely with the cached one, so a
        // null stored variant matches a cached null.
        String variant = this.settings.getString(PersistentRegistryKeys.APP_VARIANT, (String) null);
        ClientConfig clientConfig;
        // Holding the lock across the check and the build keeps two threads from building at once
        // and keeps the returned config consistent with the cached flag.
        synchronized (this) {
            // The cache is rebuilt when withImei differs from the flag it was built with.
            if (this.cachedClientInfo == null || this.cachedWithImei != withImei || !GeoUtils.equalsNullSafe(this.cachedClientInfo.variant, variant)) {
                String versionName = this.packageInfoProvider.getPackageInfo().versionName;
                String appVersion = this.identity.getAppVersion();
                String locale = this.deviceIdProvider.getLocale().toString();
                String name = this.profile.settings.voiceData.format.name();
                String name2 = this.profile.settings.voiceData.quality.name();
                String appName = this.identity.getAppName();
                Boolean isDebugBuild = this.identity.isDebugBuild();
                // Account hashes are gathered only when the EMAIL registration mode has its msisdn
                // flag set; otherwise the field is null.
                String[] googleAccountHashes = RegistrationMode.EMAIL.msisdn ? AccountHasher.getGoogleAccountHashes(this.context) : null;
                // The "window" service is the WindowManager; the default display's metrics supply
                // the width and height in pixels.
                WindowManager windowManager = (WindowManager) this.context.getSystemService("window");
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                // Memory figures and the mock check are taken at build time and stay fixed until
                // the cache is rebuilt.
                DeviceInfo deviceInfo = new DeviceInfo(displayMetrics.widthPixels, displayMetrics.heightPixels, Runtime.getRuntime().freeMemory(), Runtime.getRuntime().totalMemory(), ((TelephonyManager) this.context.getSystemService("phone")).getDeviceId(), Settings.Secure.getString(this.context.getContentResolver(), "android_id"), Build.MANUFACTURER, Build.MODEL, CoreService.SDK_VERSION, Build.FINGERPRINT, this.infoProvider.detectMock(null));
                String[] strArr = null;
                // Serials are collected only when withImei is true and at least one of the four
                // listed flavors has its orange flag set; otherwise they stay null.
                if (withImei && (Flavor.TMOBILE_NAVI.orange || Flavor.PLAY.orange || Flavor.ORANGE.orange || Flavor.PLUS.orange)) {
                    List entries = this.routeHolder.roamingCallback.getSerials();
                    // An empty serial list leaves the field null rather than an empty array.
                    if (!entries.isEmpty()) {
                        strArr = (String[]) entries.toArray(new String[entries.size()]);
                    }
                }
                // The variant is stored in the config so the next call can compare against it.
                this.cachedClientInfo = new ClientConfig(versionName, appVersion, locale, name, name2, appName, isDebugBuild, googleAccountHashes, deviceInfo, variant, strArr);
                this.cachedWithImei = withImei;
            }
            clientConfig = this.cachedClientInfo;
        }
        return clientConfig;
    }

    @Override
    public final ClientConfig getDefaultClientInfo() {
        // Because the default asks for true, alternating this with getClientInfo(false) rebuilds
        // the config on every call.
        return getClientInfo(true);
    }
}
