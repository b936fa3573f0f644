/*
 * Wires the application's object graph with Dagger. The builder takes the Application and an
 * AppModule, and the constructor turns them into module factories and a few memoized providers.
 * inject(Application) then installs dispatching injectors for five activity classes, one service
 * and one broadcast receiver. Each entry in those maps yields a fresh subcomponent builder, whose
 * subcomponent reads the outer component's fields. The ContextService subcomponent builds its own
 * large provider graph in dependency order, with one cycle closed through a DelegateFactory. Outer
 * DoubleCheck providers are shared by the whole application, while subcomponent ones last only as
 * long as their subcomponent.
 */
package com.welrira;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import com.google.common.collect.ImmutableMap;
import com.welrira.bluetooth.BluetoothAutostartReceiver;
import com.welrira.bluetooth.BluetoothReceiverMembersInjector;
import com.welrira.opengl.Camera;
import com.welrira.opengl.CameraTileFrustum;
import com.welrira.opengl.IconStyleCache;
import com.welrira.opengl.RenderContext;
import com.welrira.opengl.ShieldAtlasBuilder;
import com.welrira.opengl.TextureFactoryProvider;
import com.welrira.opengl.api.DistanceCalculator;
import com.welrira.services.AccountFactory;
import com.welrira.services.ActivityPresenterFactory;
import com.welrira.services.ActivityRecognitionFactory;
import com.welrira.services.ActivityRecognizerFactory;
import com.welrira.services.AssistFrameFactory;
import com.welrira.services.BluetoothAdapterFactory;
import com.welrira.services.BluetoothHelperFactory;
import com.welrira.services.BluetoothManagerFactory;
import com.welrira.services.BluetoothServiceFactory;
import com.welrira.services.CameraFactory;
import com.welrira.services.CompactDataFactory;
import com.welrira.services.ComposeFactory;
import com.welrira.services.CompositeFactory;
import com.welrira.services.ConfigAdapterFactory;
import com.welrira.services.ConfigurationFactory;
import com.welrira.services.ConnectionProviderFactory;
import com.welrira.services.ContextHelperFactory;
import com.welrira.services.ContextServiceFactory;
import com.welrira.services.ContextStorageFactory;
import com.welrira.services.ContextStoreFactory;
import com.welrira.services.ControllerFactory;
import com.welrira.services.ControllerModuleFactory;
import com.welrira.services.CoreAdapterFactory;
import com.welrira.services.CoreBundleFactory;
import com.welrira.services.CoreResourcesFactory;
import com.welrira.services.CoreServiceFactory;
import com.welrira.services.DefaultFactory;
import com.welrira.services.DefaultModelFactory;
import com.welrira.services.DefaultProviderFactory;
import com.welrira.services.DefaultTaskFactory;
import com.welrira.services.ElementFactory;
import com.welrira.services.EmptyFactory;
import com.welrira.services.GatewayFactory;
import com.welrira.services.GeometricalUtilsFactory;
import com.welrira.services.GlDataSourceFactory;
import com.welrira.services.GlMeasureFactory;
import com.welrira.services.GlRendererFactory;
import com.welrira.services.GlStateFactory;
import com.welrira.services.GpsRecognizerFactory;
import com.welrira.services.LayeredMapData;
import com.welrira.services.LegacyBridgeFactory;
import com.welrira.services.LegacyFactory;
import com.welrira.services.LightServiceFactory;
import com.welrira.services.LocationControllerFactory;
import com.welrira.services.LocationFactory;
import com.welrira.services.LocationModelFactory;
import com.welrira.services.LocationSourceFactory;
import com.welrira.services.LogManagerFactory;
import com.welrira.services.MapAdapterFactory;
import com.welrira.services.MapFactory;
import com.welrira.services.MapLayerFactory;
import com.welrira.services.MapManagerFactory;
import com.welrira.services.MapModelFactory;
import com.welrira.services.MapRouteFactory;
import com.welrira.services.MapServiceFactory;
import com.welrira.services.MapWorkerFactory;
import com.welrira.services.ModelFactory;
import com.welrira.services.MovementDetectorFactory;
import com.welrira.services.NavigationFactory;
import com.welrira.services.NavigationLocationTrackerFactory;
import com.welrira.services.NavigationServiceFactory;
import com.welrira.services.NavigatorFactory;
import com.welrira.services.NavigatorProviderFactory;
import com.welrira.services.NetworkClientFactory;
import com.welrira.services.OpenGlViewFactory;
import com.welrira.services.PairFactory;
import com.welrira.services.PanelControllerFactory;
import com.welrira.services.PipelineStageFactory;
import com.welrira.services.ProvideBatteryFactory;
import com.welrira.services.ProvideClockFactory;
import com.welrira.services.ProvideConfigurationFactory;
import com.welrira.services.ProvideCoreFactory;
import com.welrira.services.ProvideCoreKeeperFactory;
import com.welrira.services.ProvideCrashReporterFactory;
import com.welrira.services.ProvideCryptoFactory;
import com.welrira.services.ProvideDataModelAdapterFactory;
import com.welrira.services.ProvideDataModelFactory;
import com.welrira.services.ProvideDiskTileCacheFactory;
import com.welrira.services.ProvideDistanceCalculatorFactory;
import com.welrira.services.ProvideHintsFactory;
import com.welrira.services.ProvideInputFactory;
import com.welrira.services.ProvideMapControllerFactory;
import com.welrira.services.ProvideModelFactory;
import com.welrira.services.ProvideNamesProviderFactory;
import com.welrira.services.ProvideNightModeModelFactory;
import com.welrira.services.ProvideOpenGlFactory;
import com.welrira.services.ProvidePredicateFactory;
import com.welrira.services.ProvideRefreshableFactory;
import com.welrira.services.ProvideRemoteServiceFactory;
import com.welrira.services.ProvideRouteSnapperFactory;
import com.welrira.services.ProvideRoutingFactory;
import com.welrira.services.ProvideServerCallbacksFactory;
import com.welrira.services.ProvideSettingsServiceFactory;
import com.welrira.services.ProvideShaderHolderFactory;
import com.welrira.services.ProvideSoundManagerFactory;
import com.welrira.services.ProvideTouchFactory;
import com.welrira.services.ProvideTrackerFactory;
import com.welrira.services.ProvideUiControllerFactory;
import com.welrira.services.ProvideUiFactory;
import com.welrira.services.ProvideUserActivityFactory;
import com.welrira.services.ProvideUtilsFactory;
import com.welrira.services.ProvideVibrationFactory;
import com.welrira.services.ProvideViewBinderFactory;
import com.welrira.services.ProvideWakeLockFactory;
import com.welrira.services.ProviderPassthroughFactory;
import com.welrira.services.ProvidesAudioFactory;
import com.welrira.services.ProvidesGlFactory;
import com.welrira.services.ProvidesJobsFactory;
import com.welrira.services.ProvidesLocationFactory;
import com.welrira.services.ProvidesMapFactory;
import com.welrira.services.ProvidesNavigatorFactory;
import com.welrira.services.ProvidesRemoteFactory;
import com.welrira.services.ProvidesSettingsManagerFactory;
import com.welrira.services.ProvidesUserActivityFactory;
import com.welrira.services.RemoteServiceFactory;
import com.welrira.services.RenderSceneFactory;
import com.welrira.services.RendererFactory;
import com.welrira.services.RendererProviderFactory;
import com.welrira.services.ResourcesFactory;
import com.welrira.services.ResourcesModelFactory;
import com.welrira.services.ScreenControllerFactory;
import com.welrira.services.SensorTrackerFactory;
import com.welrira.services.ServiceCoreFactory;
import com.welrira.services.ServiceModule;
import com.welrira.services.SettingsModelFactory;
import com.welrira.services.SettingsSourceFactory;
import com.welrira.services.SettingsUiFactory;
import com.welrira.services.SimpleFactory;
import com.welrira.services.StateBindingFactory;
import com.welrira.services.StateModelFactory;
import com.welrira.services.SurfaceSourceFactory;
import com.welrira.services.TaskStubFactory;
import com.welrira.services.ThreeArgFactory;
import com.welrira.services.TrackerFactory;
import com.welrira.services.TripModelFactory;
import com.welrira.services.UiBindingFactory;
import com.welrira.services.UiControllerFactory;
import com.welrira.services.UiFactory;
import com.welrira.services.UserActivityFactory;
import com.welrira.services.UtilsFactory;
import com.welrira.services.ViewModelFactory;
import com.welrira.services.context.ContextService;
import com.welrira.services.context.ContextServiceInjector;
import com.welrira.services.core.CoreMembersInjector;
import com.welrira.services.core.NavigationService;
import com.welrira.services.core.RegistrationStore;
import com.welrira.services.core.SettingsManager;
import com.welrira.services.map.MapManager;
import com.welrira.services.map.MapWorker;
import com.welrira.services.remote.ConnectionDependenciesFactory;
import com.welrira.services.useractivity.GpsBasedActivityRecognizer;
import com.welrira.tilerender.ContextFactory;
import com.welrira.tilerender.TileDependenciesFactory;
import com.welrira.ui.activity.core.MainEntryActivity;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.map.MapViewActivityMembersInjector;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.menus.MainMenuMembersInjector;
import com.welrira.ui.activity.menus.settings.ServiceCodeActivity;
import com.welrira.ui.activity.menus.settings.ServiceCodeActivityMembersInjector;
import com.welrira.ui.controller.NavigationLocationTracker;
import com.welrira.ui.model.ErrorMessageModel;
import com.welrira.ui.model.MapModel;
import com.welrira.ui.model.NightModeModel;
import com.welrira.ui.model.PercentModel;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.microemu.android.MicroEmulator;

/**
 * The constructor is private, so instances come only from WelriRaComponentBuilder.build. The
 * component serves as the AppComponent, exposing inject(Application) and logger() to the rest of
 * the program.
 */
public final class WelriRaComponent implements AppComponent {

    /**
     * Collects the two inputs the constructor reads. application is mandatory; appModule is filled
     * with a default when build finds it unset. A second build on the same builder reuses that
     * AppModule, so both components would share one module instance.
     */
    static final class WelriRaComponentBuilder implements AppComponent.Builder {
        private Application application;

        WelriRaComponentBuilder() {}

        @Override
        public AppComponent.Builder application(Application application) {
            // checkNotNull throws NullPointerException on null, so a null Application fails here
            // instead of reaching build. Returning this lets calls chain.
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public AppComponent build() {
            // The default module is assigned before the application check, so a build that then
            // throws still leaves this AppModule on the builder.
            if (this.appModule == null) {
                this.appModule = new AppModule();
            }
            // A missing Application throws IllegalStateException naming the Application class, and
            // no component is constructed.
            if (this.application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            } else {
                return new WelriRaComponent(this);
            }
        }


        /**
         * Stays null until build runs. The constructor reads it through builder.appModule for
         * every factory that takes the module, so it must be set before the component is created.
         */
        private AppModule appModule;
    }

    private WelriRaComponent(WelriRaComponentBuilder builder) {
        // InstanceFactory wraps the already-built Application so factories can take it as a
        // Provider. Every other binding in this constructor derives from it, directly or through
        // coreModule.
        this.applicationProvider = InstanceFactory.create(builder.application);
        // coreModule, serviceModule, stateModule, prefsModule, networkModule and locationModule
        // are plain factories, not wrapped in DoubleCheck, so this component does not memoize
        // them. Each must be created after the factories passed into it: serviceModule needs
        // coreModule, which needs applicationProvider.
        this.coreModule = ProvideContextFactory.create(builder.appModule, this.applicationProvider);
        this.serviceModule = ProvideRegistryFactory.create(builder.appModule, this.coreModule);
        // DoubleCheck memoizes the first get() result with double-checked locking. Every caller
        // therefore receives the same ContextController, including all activities and each
        // ContextService subcomponent.
        this.contextProvider = DoubleCheck.provider(ContextPolicyFactory
                .create(builder.appModule, this.serviceModule));
        // Created after contextProvider because its factory takes that provider.
        // inject(Application) calls get() on it, so the NotificationController is created at
        // application injection, not later.
        this.contextHelperProvider =
                DoubleCheck.provider(ContextManagerFactory.create(builder.appModule, this.coreModule, this.contextProvider));
        // These two singletons depend only on the AppModule, so they could be created anywhere
        // after the builder. storageProvider also backs logger().
        this.storageProvider = DoubleCheck.provider(DefaultBindingFactory.create(builder.appModule));
        this.fileStoreProvider = DoubleCheck.provider(LoggerBindingFactory.create(builder.appModule));
        // stateModule and prefsModule each need coreModule, so they must follow it.
        this.stateModule = ProvideSettingsFactory.create(builder.appModule, this.coreModule);
        this.prefsModule = ProvideResourcesFactory.create(builder.appModule, this.coreModule);
        // appModule and application are kept for direct calls that bypass the providers.
        // provideSettings, provideLocalSettings and the ContextService injector pass the
        // Application to static provide methods.
        this.appModule = builder.appModule;
        this.application = builder.application;
        // The outer timerProvider holds a JobListenerRegistrar. The ContextService subcomponent
        // declares its own timerProvider of another type, so code in that subcomponent must
        // qualify with WelriRaComponent.this to reach this one.
        this.timerProvider = DoubleCheck.provider(TrackerBindingFactory.create(builder.appModule));
        // networkModule needs serviceModule, and locationModule needs both serviceModule and
        // stateModule. That is why these two come last.
        this.networkModule = BluetoothDeviceFactory.create(builder.appModule, this.serviceModule);
        this.locationModule = BluetoothFactory.create(builder.appModule, this.serviceModule, this.stateModule);
    }

    /**
     * Installs the three dispatching injectors and the NotificationController into the
     * application. Activities, services and receivers are dispatched through the maps set here.
     */
    @Override public void inject(Application instance) {
        // Maps five activity classes to their builder providers. The raw Provider casts let the
        // anonymous providers, typed by each module's builder class, fit the map's value type.
        // When an activity is injected, the dispatcher looks up its class, gets a fresh builder,
        // seeds it with the instance, builds the subcomponent and calls inject. A class missing
        // from the map has no factory and the dispatcher rejects it. ImmutableMap.of throws
        // IllegalArgumentException on a duplicate key.
        ApplicationMembersInjector.injectActivityInjector(instance, DispatchingAndroidInjector_Factory
                .newDispatchingAndroidInjector(ImmutableMap.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>of(MainMenuActivity.class, (Provider) mainMenuBuilderProvider, MapViewActivity.class, (Provider) mapViewBuilderProvider, MainEntryActivity.class, (Provider) coreActivityBuilderProvider, MicroEmulator.class, (Provider) microEmulatorBuilderProvider, ServiceCodeActivity.class, (Provider) serviceCodeBuilderProvider)));
        // ContextService is the only bound service. Each injection of it gets a new builder and
        // therefore a whole new ContextServiceSubcomponent graph.
        ApplicationMembersInjector.injectServiceInjector(instance, DispatchingAndroidInjector_Factory
                .newDispatchingAndroidInjector(ImmutableMap.<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>of(ContextService.class, (Provider) contextServiceBuilderProvider)));
        // BluetoothAutostartReceiver is the only bound receiver. Its subcomponent uses direct
        // settings helpers and no memoized provider.
        ApplicationMembersInjector.injectBroadcastReceiverInjector(instance, DispatchingAndroidInjector_Factory
                .newDispatchingAndroidInjector(ImmutableMap.<Class<? extends BroadcastReceiver>, Provider<AndroidInjector.Factory<? extends BroadcastReceiver>>>of(BluetoothAutostartReceiver.class, (Provider) this.bluetoothReceiverBuilderProvider)));
        // get() here forces creation of the shared NotificationController during application
        // injection. Each ContextService later receives that same instance.
        ApplicationMembersInjector.injectContextManager(instance, this.contextHelperProvider.get());
    }

    /**
     * Root provider wrapping the Application. It is also passed to ProvideTrackerFactory inside
     * each ContextService graph.
     */
    Provider<Application> applicationProvider;

    /**
     * Context factory passed into most outer and subcomponent factories. This component does not
     * memoize it.
     */
    ProvideContextFactory coreModule;

    /**
     * The same factory class whose static provideSettings backs provideSettings(). As a field it
     * is passed as a dependency to many outer and subcomponent factories.
     */
    ProvideRegistryFactory serviceModule;

    /**
     * Application-wide ContextController. It is shared by MainMenuActivity, ServiceCodeActivity
     * and every ContextService instance.
     */
    Provider<com.welrira.services.context.ContextController> contextProvider;

    /**
     * Application-wide NotificationController. It is created during inject(Application) and also
     * set on each ContextService.
     */
    Provider<com.welrira.services.context.NotificationController> contextHelperProvider;

    /**
     * Application-wide ForegroundCallbacks. logger() returns it, and it feeds the activity
     * recognition and Bluetooth monitor providers of each ContextService graph.
     */
    Provider<com.welrira.lifecycle.callbacks.ForegroundCallbacks> storageProvider;

    /**
     * Application-wide ActiveStateToggle. It is injected into MapViewActivity and passed into the
     * ContextService map controller and activity recognition providers.
     */
    Provider<com.welrira.lifecycle.callbacks.ActiveStateToggle> fileStoreProvider;

    /**
     * The same factory class whose static provideRegistry backs provideLocalSettings(). It feeds
     * the core keeper, refreshable, activity recognition and Bluetooth stop receiver providers.
     */
    ProvideSettingsFactory stateModule;

    /**
     * Resources factory used by the UI, GL and model providers of the ContextService graph. This
     * component does not memoize it.
     */
    ProvideResourcesFactory prefsModule;

    AppModule appModule;

    Application application;

    /**
     * Application-wide JobListenerRegistrar. The ContextService job executor and activity
     * recognition providers take it.
     */
    Provider<com.welrira.lifecycle.callbacks.JobListenerRegistrar> timerProvider;

    /**
     * Device factory over serviceModule. It is read by the Bluetooth monitor and Bluetooth stop
     * receiver providers of the ContextService graph.
     */
    BluetoothDeviceFactory networkModule;

    /**
     * Bluetooth factory over serviceModule and stateModule. Only the Bluetooth stop receiver
     * provider in the ContextService graph reads it.
     */
    BluetoothFactory locationModule;

    /**
     * Non-static inner class, so the subcomponent it builds can reach the outer providers. The
     * dispatcher calls seedInstance and then build.
     */
    private final class MainMenuActivitySubcomponentBuilder extends MainMenuModule.MainMenuSubcomponent.MainMenuBuilder {
        private MainMenuActivity mainMenuActivity;

        @Override
        public AndroidInjector<MainMenuActivity> build() {
            // Without a seeded activity, build throws IllegalStateException naming
            // MainMenuActivity. The seeded activity is only checked for presence; the subcomponent
            // receives the instance again through inject.
            if(this.mainMenuActivity != null) {
                return new WelriRaComponent.MainMenuActivitySubcomponent();
            } else {
                throw new IllegalStateException(MainMenuActivity.class.getCanonicalName() + " must be set");
            }
        }

        @Override
        public void seedInstance(MainMenuActivity instance) {
            // checkNotNull throws NullPointerException on a null activity, so build's presence
            // check never sees a null seed.
            mainMenuActivity = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Holds no state of its own; each injection reads the outer component's providers.
     */
    private final class MainMenuActivitySubcomponent  implements MainMenuModule.MainMenuSubcomponent {

        @Override
        public void inject(MainMenuActivity instance) {
            injectMainMenuActivity(instance);
        }

        private MainMenuActivity injectMainMenuActivity(MainMenuActivity instance) {
            // Reads the application-wide ContextController, so every MainMenuActivity instance
            // shares one controller. The first get() anywhere in the application creates it.
            MainMenuMembersInjector.injectContext(instance, WelriRaComponent.this.contextProvider.get());
            return instance;
        }
    }

    /**
     * Returns a new builder on each get(), so seeded state never carries over from one activity
     * instance to the next.
     */
    private Provider<MainMenuModule.MainMenuSubcomponent.MainMenuBuilder> mainMenuBuilderProvider = new Provider<MainMenuModule.MainMenuSubcomponent.MainMenuBuilder>() {
        @Override
        public MainMenuModule.MainMenuSubcomponent.MainMenuBuilder get() {
            return new WelriRaComponent.MainMenuActivitySubcomponentBuilder();
        }
    };

    /**
     * Same seed-then-build contract as the other activity builders, for MapViewActivity.
     */
    private final class MapViewActivitySubcomponentBuilder extends MapViewModule.MapViewSubcomponent.MapViewBuilder {

        @Override
        public AndroidInjector<MapViewActivity> build() {
            // build throws IllegalStateException naming MapViewActivity when seedInstance was
            // never called.
            if(this.mapViewActivity != null) {
                return new WelriRaComponent.MapViewActivitySubcomponent();
            } else {
                throw new IllegalStateException(MapViewActivity.class.getCanonicalName() + " must be set");
            }
        }

        @Override
        public void seedInstance(MapViewActivity instance) {
            // A null activity throws NullPointerException here, before build runs.
            mapViewActivity = Preconditions.checkNotNull(instance);
        }

        private MapViewActivity mapViewActivity;
    }

    /**
     * Stateless; each injection pulls from the outer component.
     */
    private final class MapViewActivitySubcomponent implements MapViewModule.MapViewSubcomponent {
        @Override
        public void inject(MapViewActivity instance) {
            injectMapViewActivity(instance);
        }

        private MapViewActivity injectMapViewActivity(MapViewActivity instance) {
            // Every MapViewActivity receives the single application-wide ActiveStateToggle, the
            // same object the ContextService map controller and activity recognition providers are
            // built with.
            MapViewActivityMembersInjector.injectDependency(instance, WelriRaComponent.this.fileStoreProvider.get());
            return instance;
        }
    }

    /**
     * Hands out a fresh builder per injection, so each MapViewActivity is seeded independently.
     */
    private Provider<MapViewModule.MapViewSubcomponent.MapViewBuilder> mapViewBuilderProvider = new Provider<MapViewModule.MapViewSubcomponent.MapViewBuilder>() {
        @Override
        public MapViewModule.MapViewSubcomponent.MapViewBuilder get() {
            return new WelriRaComponent.MapViewActivitySubcomponentBuilder();
        }
    };

    /**
     * Seed-then-build builder for MainEntryActivity, the third entry in the activity map.
     */
    private final class CoreActivitySubcomponentBuilder extends CoreActivityModule.CoreActivitySubcomponent.CoreActivityBuilder {

        @Override
        public AndroidInjector<MainEntryActivity> build() {
            // build throws IllegalStateException naming MainEntryActivity when no instance was
            // seeded.
            if(this.coreActivity != null) {
                return new WelriRaComponent.CoreActivitySubcomponent();
            } else {
                throw new IllegalStateException(MainEntryActivity.class.getCanonicalName() + " must be set");
            }
        }

        @Override
        public void seedInstance(MainEntryActivity instance) {
            // A null instance throws NullPointerException before build runs.
            coreActivity = Preconditions.checkNotNull(instance);
        }

        private MainEntryActivity coreActivity;
    }

    private final class CoreActivitySubcomponent implements CoreActivityModule.CoreActivitySubcomponent {

        @Override
        public void inject(MainEntryActivity instance) {

        }
    }

    /**
     * Each get() yields a new builder, so MainEntryActivity injections never share seed state.
     */
    private Provider<CoreActivityModule.CoreActivitySubcomponent.CoreActivityBuilder> coreActivityBuilderProvider = new Provider<CoreActivityModule.CoreActivitySubcomponent.CoreActivityBuilder>() {
        @Override
        public CoreActivityModule.CoreActivitySubcomponent.CoreActivityBuilder get() {
            return new WelriRaComponent.CoreActivitySubcomponentBuilder();
        }
    };

    /**
     * Seed-then-build builder for the MicroEmulator activity entry in the activity map.
     */
    private final class MicroEmulatorSubcomponentBuilder extends MicroEmulatorModule.MicroEmulatorSubcomponent.MicroEmulatorBuilder {

        @Override
        public AndroidInjector<MicroEmulator> build() {
            // build throws IllegalStateException naming MicroEmulator when no instance was seeded.
            if(this.emulator != null) {
                return new WelriRaComponent.MicroEmulatorSubcomponent();
            } else {
                throw new IllegalStateException(MicroEmulator.class.getCanonicalName() + " must be set");
            }
        }

        @Override
        public void seedInstance(MicroEmulator instance) {
            // A null instance throws NullPointerException here.
            emulator = Preconditions.checkNotNull(instance);
        }

        private MicroEmulator emulator;
    }

    private final class MicroEmulatorSubcomponent implements MicroEmulatorModule.MicroEmulatorSubcomponent {

        @Override
        public void inject(MicroEmulator instance) {

        }
    }

    /**
     * Each get() returns a new builder for one MicroEmulator injection.
     */
    private Provider<MicroEmulatorModule.MicroEmulatorSubcomponent.MicroEmulatorBuilder> microEmulatorBuilderProvider = new Provider<MicroEmulatorModule.MicroEmulatorSubcomponent.MicroEmulatorBuilder>() {
        @Override
        public MicroEmulatorModule.MicroEmulatorSubcomponent.MicroEmulatorBuilder get() {
            return new WelriRaComponent.MicroEmulatorSubcomponentBuilder();
        }
    };

    /**
     * Seed-then-build builder for ServiceCodeActivity, the last entry in the activity map.
     */
    private final class ServiceCodeActivitySubcomponentBuilder extends ServiceCodeModule.ServiceCodeSubcomponent.ServiceCodeBuilder {

        @Override
        public AndroidInjector<ServiceCodeActivity> build() {
            // build throws IllegalStateException naming ServiceCodeActivity when no instance was
            // seeded.
            if(this.serviceCodeActivity != null) {
                return new WelriRaComponent.ServiceCodeActivitySubcomponent();
            } else {
                throw new IllegalStateException(ServiceCodeActivity.class.getCanonicalName() + " must be set");
            }
        }

        @Override
        public void seedInstance(ServiceCodeActivity instance) {
            // A null activity throws NullPointerException before build runs.
            serviceCodeActivity = Preconditions.checkNotNull(instance);
        }

        private ServiceCodeActivity serviceCodeActivity;
    }

    /**
     * Stateless; each injection reads the outer ContextController provider.
     */
    private final class ServiceCodeActivitySubcomponent implements ServiceCodeModule.ServiceCodeSubcomponent {
        @Override
        public void inject(ServiceCodeActivity instance) {
            injectServiceCodeActivity(instance);
        }

        private ServiceCodeActivity injectServiceCodeActivity(ServiceCodeActivity instance) {
            // The same application-wide ContextController that MainMenuActivity and each
            // ContextService receive, so state held in it is visible to all three.
            ServiceCodeActivityMembersInjector.injectSession(instance, WelriRaComponent.this.contextProvider.get());
            return instance;
        }
    }

    /**
     * A fresh builder per injection keeps each ServiceCodeActivity's seed separate.
     */
    private Provider<ServiceCodeModule.ServiceCodeSubcomponent.ServiceCodeBuilder> serviceCodeBuilderProvider = new Provider<ServiceCodeModule.ServiceCodeSubcomponent.ServiceCodeBuilder>() {
        @Override
        public ServiceCodeModule.ServiceCodeSubcomponent.ServiceCodeBuilder get() {
            return new WelriRaComponent.ServiceCodeActivitySubcomponentBuilder();
        }
    };

    /**
     * Unlike the activity builders, this one passes itself to the subcomponent, whose constructor
     * reads serviceModule from it.
     */
    private final class ContextServiceSubcomponentBuilder extends ContextServiceModule.ContextServiceSubcomponent.ContextServiceBuilder {
        /**
         * Only build assigns this field in the shown code. The subcomponent passes it to nearly
         * every factory it creates.
         */
        private ServiceModule serviceModule;

        private ContextService contextService;

        @Override
        public AndroidInjector<ContextService> build() {
            // Defaulted before the seeded-instance check, mirroring the outer builder. Because
            // each builder is new, each ContextService graph gets its own ServiceModule.
            if (serviceModule == null) {
                serviceModule = new ServiceModule();
            }
            if (contextService != null) {
                // Creating the subcomponent wires the whole provider graph at once, but each
                // object is created only at its provider's first get().
                return new WelriRaComponent.ContextServiceSubcomponent(this);
            } else {
                throw new IllegalStateException(ContextService.class.getCanonicalName() + " must be set");
            }
        }

        @Override
        public void seedInstance(ContextService instance) {
            // checkNotNull throws NullPointerException on a null service, so build's presence
            // check only ever sees a real instance.
            contextService = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Owns the per-service provider graph. Its fields mix DoubleCheck providers, memoized within
     * this subcomponent, with plain module factories that are not memoized.
     */
    private final class ContextServiceSubcomponent implements ContextServiceModule.ContextServiceSubcomponent {

        private Provider<com.welrira.services.location.mock.MockDetector> cacheProvider;

        private Provider<com.welrira.services.core.providers.PackageProvider> coreHelperProvider;

        private Provider<com.welrira.services.core.CityHintProvider> coreServiceProvider;

        private SettingsSourceFactory configModule;

        private Provider<com.welrira.bluetooth.BluetoothNameResolver> bluetoothManagerProvider;

        private Provider<SettingsManager> settingsManagerProvider;

        private Provider<com.welrira.configuration.IconSizeProvider> configurationProvider;

        private ContextFactory jobModule;

        private Provider<com.welrira.places.PlaceCategoryIconStore> environmentProvider;

        private Provider<com.welrira.ui.DrawableFactory> uiProvider;

        private Provider<com.welrira.ui.utils.hints.HintsFactory> hintsProvider;

        private Provider<LayeredMapData> eventProvider;

        private Provider<NavigationService> stateProvider;

        private Provider<com.welrira.services.core.providers.AppInfo> coreStoreProvider;

        private Provider<com.welrira.services.core.RoamingListener> coreWatcherProvider;

        private Provider<com.welrira.services.core.ClientInfoProvider> coreKeeperProvider;

        /**
         * Copy of the builder's module, kept after construction.
         */
        private ServiceModule serviceModule;

        private Provider<RegistrationStore> sessionProvider;

        private Provider<com.welrira.services.core.logs.EventLogger> logsProvider;

        private Provider<com.welrira.services.core.providers.NamesProvider> dataProvider;

        private Provider<com.welrira.j.contracts.DataSupplier> jsonProvider;

        private Provider<Clock> threadProvider;

        /**
         * CustomFeatures provider. It shadows the outer timerProvider of type
         * JobListenerRegistrar, so an unqualified timerProvider inside this class means this
         * field.
         */
        private Provider<com.welrira.services.core.CustomFeatures> timerProvider;

        private Provider<com.welrira.services.remote.ServerCallbacks> remoteProvider;

        private Provider<com.welrira.services.remote.ConnectionHost> remoteClientProvider;

        private ProvidesJobsFactory handlerModule;

        private Provider<com.welrira.legacy.LegacyMigrator> legacyProvider;

        private LegacyFactory legacyModule;

        /**
         * First holds a DelegateFactory placeholder, then the memoized JobExecutor provider.
         * Providers created in between keep the placeholder, which forwards to the same instance
         * once it is wired.
         */
        private Provider<com.welrira.ui.utils.jobdialogs.JobExecutor> uiFactoryProvider;

        private Provider<com.welrira.services.core.providers.Refreshable> coreDispatcherProvider;

        private ConnectionDependenciesFactory remoteModule;

        private Provider<com.welrira.services.remote.ServerConnectionManager> remoteManagerProvider;

        private RemoteServiceFactory connectivityModule;

        private Provider<com.welrira.ui.model.WorkIndicatorProxy> viewModelProvider;

        private Provider<ErrorMessageModel> mapModelProvider;

        private Provider<MapWorker> mapWorkerProvider;

        private Provider<com.welrira.prefs.CryptoFactory> notifierProvider;

        private Provider<com.welrira.ui.RouteStateTracker> uiEventProvider;

        private UiBindingFactory screenModule;

        private Provider<GpsBasedActivityRecognizer> gpsRecognizerProvider;

        private Provider<com.welrira.services.location.LocationService> locationProvider;

        private ProviderPassthroughFactory navigationModule;

        private Provider<com.welrira.services.navigation.RouteNavigator> routeNavigatorProvider;

        private ProvideRoutingFactory routingModule;

        private ProvideDataModelFactory mapStateModule;

        /**
         * Two independent DiskTileCache providers built by different factories from the same
         * inputs, so each holds its own instance. Both feed mapManager, the map service and the
         * tile pipeline.
         */
        private Provider<com.welrira.services.map.DiskTileCache> mapProvider;

        private Provider<com.welrira.services.map.DiskTileCache> mapRendererProvider;

        private Provider<PercentModel> overlayProvider;

        private Provider<com.welrira.services.map.TileRequestProvider> mapLayerProvider;

        private MapAdapterFactory mapLayerModule;

        /**
         * routeProvider is built from mapProvider and the tile request adapter; routeCacheProvider
         * is built from mapRendererProvider alone. The two are separate MapController instances.
         */
        private Provider<com.welrira.j.contracts.MapController> routeProvider;

        private Provider<com.welrira.j.contracts.MapController> routeCacheProvider;

        private Provider<NightModeModel> dialogProvider;

        private Provider<com.welrira.services.navigation.UiStateEnabled> navigationEventProvider;

        private Provider<MapManager> mapManagerProvider;

        private ProvideTrackerFactory mapServiceModule;

        private Provider<com.welrira.ui.measure.Callback> toastProvider;

        private Provider<com.welrira.utils.connectivity.WiFiStatus> utilsProvider;

        private StateBindingFactory contextModule;

        private CoreAdapterFactory mapSceneModule;

        private Provider<com.welrira.ui.ArrowIconResolver> actionProvider;

        private MapFactory mapViewModule;

        private Provider<com.welrira.ui.model.autozoom.CameraSettingsModel> settingsModelProvider;

        private Provider<com.welrira.ui.model.CompassModel> menuModelProvider;

        private Provider<com.welrira.ui.model.SelectedPointModel> sensorModelProvider;

        private Provider<com.welrira.ui.location.SpeedGate> locationTrackerProvider;

        private Provider<com.welrira.ui.location.tracking.PositionSnapper> locationSourceProvider;

        private Provider<com.welrira.ui.location.snapping.SnapResultFactory> locationFilterProvider;

        private Provider<com.welrira.ui.location.tracking.RouteSnapper> locationListenerProvider;

        private Provider<com.welrira.ui.location.tracking.RouteTracker> locationSenderProvider;

        private Provider<com.welrira.ui.location.LocationDispatcher> locationManagerProvider;

        private Provider<com.welrira.ui.model.SpeedLimitData> routeModelProvider;

        private Provider<MapModel> preferenceProvider;

        private Provider<com.welrira.ui.controller.RouteState> controllerProvider;

        private Provider<com.welrira.ui.glmap.OverlayFactory> dialogHelperProvider;

        private Provider<com.welrira.utils.WeakMapAtlasListenerProxy> adsProvider;

        private Provider<com.welrira.ui.glmap.GraphicsListener> downloadProvider;

        private Provider<com.welrira.ui.model.VisibilityModel> storageProviderModel;

        private Provider<com.welrira.ui.controller.TouchAutoHider> fileProvider;

        private Provider<DistanceCalculator> sqlProvider;

        private Provider<com.welrira.opengl.api.VectorMath> streamProvider;

        private Provider<com.welrira.opengl.api.Interpolator> socketProvider;

        private Provider<com.welrira.opengl.api.GeometryOps> httpProvider;

        private Provider<com.welrira.opengl.NearestPointTracker> requestProvider;

        private Provider<com.welrira.ui.navigator.listeners.NavigatorListener> playerProvider;

        private NavigatorProviderFactory audioModule;

        private Provider<com.welrira.ui.navigator.listeners.MapNavigatorView> navigatorProvider;

        private Provider<com.welrira.crash.CrashReporterProvider> crashProvider;

        private PipelineStageFactory crashModule;

        private Provider<com.welrira.j.contracts.SegmentLoader> timeProvider;

        private Provider<RenderContext> sensorProvider;

        private ProvideDataModelAdapterFactory modelModule;

        private Provider<com.welrira.j.contracts.Predicate> bundleProvider;

        private Provider<com.welrira.datamodel.maps.compact.ColorIndexer> mapDataProvider;

        private Provider<ShieldAtlasBuilder> fontProvider;

        private Provider<com.welrira.ui.measure.Measurable> imageProvider;

        private GlMeasureFactory bitmapModule;

        private Provider<com.welrira.j.contracts.ShaderHolder> resourceProvider;

        private Provider<IconStyleCache> bitmapProvider;

        private Provider<com.welrira.j.contracts.TileLoader> viewProvider;

        private Provider<com.welrira.j.contracts.SurfaceViewHolder> jsonParserProvider;

        private GatewayFactory parserModule;

        private TileDependenciesFactory pipeline;

        private ConfigAdapterFactory pipelineModule;

        private ConnectionProviderFactory threadModule;

        private CompositeFactory executorModule;

        private Provider<com.welrira.j.contracts.Stub> networkProvider;

        private Provider<Camera> cameraProvider;

        private Provider<CameraTileFrustum> glProvider;

        private SensorTrackerFactory glModule;

        private DefaultProviderFactory shaderModule;

        private OpenGlViewFactory textureModule;

        private AssistFrameFactory meshModule;

        private RenderSceneFactory sceneModule;

        private ProvideInputFactory inputModule;

        private ProvideTouchFactory touchModule;

        private TaskStubFactory gestureModule;

        private SimpleFactory soundModule;

        private ProvideSoundManagerFactory soundManagerModule;

        private ProvideVibrationFactory vibrationModule;

        private Provider<com.welrira.j.contracts.FloatSupplier> vibratorProvider;

        private ProvideBatteryFactory batteryModule;

        private ThreeArgFactory powerModule;

        private ProvideWakeLockFactory wakeLockModule;

        private Provider<com.welrira.j.contracts.ViewBinder> alarmProvider;

        private RendererFactory displayModule;

        private ProvideSettingsServiceFactory clockModule;

        private SurfaceSourceFactory preferencesModule;

        private Provider<com.welrira.ui.glmap.BaseMapController> dialogFactoryProvider;

        private Provider<com.welrira.audio.VoiceGuidance> audioProvider;

        private Provider<com.welrira.light.BaseLightManager> lightProvider;

        private Provider<NavigationLocationTracker> assistantProvider;

        private Provider<com.welrira.ui.controller.AbstractMapController> mapControllerProvider;

        private Provider<com.welrira.configchange.ListenerRegistry> analyticsProvider;

        private Provider<com.welrira.services.useractivity.callback.UpdateCallback> activityRecognizerProvider;

        private Provider<com.welrira.services.useractivity.ActivityHistory> activityProvider;

        private MovementDetectorFactory activityModule;

        private Provider<com.welrira.services.useractivity.MovementActivityRecognizer> activityListenerProvider;

        private Provider<com.welrira.services.useractivity.ActivityTracker> activityBroadcastProvider;

        private Provider<com.welrira.bluetooth.BluetoothActivityMonitor> bluetoothProvider;

        private Provider<com.welrira.bluetooth.deviceclass.BluetoothClassFactory> bluetoothPairingProvider;

        private Provider<com.welrira.bluetooth.BluetoothStopReceiver> bluetoothConnectionProvider;

        /**
         * Each ContextService injection builds a fresh subcomponent, so every DoubleCheck provider
         * created here is a single instance per subcomponent, not per application.
         * Application-wide singletons come only from WelriRaComponent.this fields such as
         * contextProvider, contextHelperProvider, storageProvider, fileStoreProvider and
         * timerProvider. Statement order follows dependency order: each provider is created only
         * after every field passed into it. Reordering lines can pass a null field into a create
         * call.
         */
        private ContextServiceSubcomponent(ContextServiceSubcomponentBuilder builder) {
            // Every statement passes builder.serviceModule, so one ServiceModule backs the whole
            // graph. Outer factories are reached through WelriRaComponent.this.
            this.cacheProvider = DoubleCheck.provider(ContextStoreFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule));
            this.coreHelperProvider =
                    DoubleCheck.provider(ContextServiceFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule));
            this.coreServiceProvider = DoubleCheck.provider(CoreResourcesFactory.create(builder.serviceModule, WelriRaComponent.this.prefsModule));
            this.configModule = SettingsSourceFactory.create(builder.serviceModule);
            this.bluetoothManagerProvider = DoubleCheck.provider(BluetoothHelperFactory.create(builder.serviceModule));
            // SettingsManager needs coreServiceProvider, configModule and
            // bluetoothManagerProvider, all created just above. The same memoized manager later
            // feeds navigation, legacy, tile loading and audio.
            this.settingsManagerProvider = DoubleCheck.provider(ProvidesSettingsManagerFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.coreServiceProvider, this.configModule, WelriRaComponent.this.serviceModule, this.bluetoothManagerProvider));
            this.configurationProvider = DoubleCheck.provider(ProvideConfigurationFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule));
            this.jobModule = ContextFactory.create(WelriRaComponent.this.coreModule);
            // Needs jobModule from the line above; uiProvider and then hintsProvider chain on this
            // provider in turn.
            this.environmentProvider = DoubleCheck.provider(ResourcesFactory.create(builder.serviceModule, WelriRaComponent.this.prefsModule, this.jobModule));
            this.uiProvider = DoubleCheck.provider(UiFactory.create(builder.serviceModule, WelriRaComponent.this.prefsModule, this.environmentProvider));
            this.hintsProvider = DoubleCheck.provider(ProvideHintsFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.coreServiceProvider, this.uiProvider));
            this.eventProvider = DoubleCheck.provider(ElementFactory.create(builder.serviceModule));
            // NavigationService gathers the settings, configuration, resources, hints and layered
            // map data providers, so it must follow all five. ProvidesJobsFactory and
            // StateBindingFactory later wrap it.
            this.stateProvider = DoubleCheck.provider(CoreBundleFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.settingsManagerProvider, this.configurationProvider, this.environmentProvider, this.hintsProvider, this.eventProvider,
                    WelriRaComponent.this.serviceModule));
            this.coreStoreProvider = DoubleCheck.provider(ConfigurationFactory.create(builder.serviceModule));

            this.coreWatcherProvider = DoubleCheck.provider(CoreServiceFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule));
            // The core keeper takes nine inputs, among them the coreHelper, state, coreStore,
            // cache and coreWatcher providers, so it comes after each of them.
            this.coreKeeperProvider = DoubleCheck.provider(ProvideCoreKeeperFactory.create(builder.serviceModule, WelriRaComponent.this.stateModule, this.coreHelperProvider,
                    this.stateProvider, this.coreServiceProvider, this.coreStoreProvider, WelriRaComponent.this.coreModule, this.cacheProvider, this.coreWatcherProvider));
            this.serviceModule = builder.serviceModule;
            this.sessionProvider = DoubleCheck.provider(ContextStorageFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule));
            this.logsProvider = DoubleCheck.provider(LogManagerFactory.create(builder.serviceModule));
            // NamesProvider combines coreStore, coreWatcher, the registration store and the event
            // logger. The remote manager later reads it.
            this.dataProvider = DoubleCheck.provider(ProvideNamesProviderFactory.create(builder.serviceModule, WelriRaComponent.this.serviceModule, this.coreStoreProvider, this.coreWatcherProvider, this.sessionProvider, this.logsProvider));
            this.jsonProvider = DoubleCheck.provider(AccountFactory.create(builder.serviceModule, WelriRaComponent.this.serviceModule, WelriRaComponent.this.coreModule));
            this.threadProvider = DoubleCheck.provider(ProvideClockFactory.create(builder.serviceModule));
            this.timerProvider = DoubleCheck.provider(ProvideCoreFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule));
            // ServerCallbacks depend on the core keeper, the clock, the registration store and
            // this graph's CustomFeatures timer. Here the unqualified timerProvider is the inner
            // one.
            this.remoteProvider = DoubleCheck.provider(ProvideServerCallbacksFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.coreKeeperProvider, this.threadProvider, this.sessionProvider,
                    this.timerProvider, WelriRaComponent.this.serviceModule, this.coreHelperProvider));
            this.remoteClientProvider = DoubleCheck.provider(ProvideRemoteServiceFactory.create(builder.serviceModule, this.logsProvider, WelriRaComponent.this.serviceModule, this.coreWatcherProvider, WelriRaComponent.this.coreModule));
            this.handlerModule = ProvidesJobsFactory.create(builder.serviceModule, this.stateProvider);
            this.legacyProvider = DoubleCheck.provider(LegacyBridgeFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.settingsManagerProvider));
            // legacyModule wraps legacyProvider. injectMembers instead calls
            // LegacyFactory.provideLegacy on the memoized migrator directly.
            this.legacyModule = LegacyFactory.create(builder.serviceModule, this.legacyProvider);
            // Placeholder for the job executor, which depends on the remote connection built below
            this.uiFactoryProvider = new DelegateFactory<>();
            // Receives the still-empty DelegateFactory. Only the provider reference is stored, so
            // nothing is resolved until the delegate is set.
            this.coreDispatcherProvider = DoubleCheck.provider(ProvideRefreshableFactory.create(builder.serviceModule, this.uiFactoryProvider, WelriRaComponent.this.stateModule));
            // Cycle trace: remoteModule needs coreDispatcherProvider, which needs the JobExecutor.
            // The JobExecutor needs connectivityModule, which needs remoteManagerProvider, which
            // needs remoteModule. The placeholder breaks this loop.
            this.remoteModule = ConnectionDependenciesFactory.create(this.remoteProvider, this.handlerModule, this.legacyModule, this.coreDispatcherProvider);
            this.remoteManagerProvider = DoubleCheck.provider(ProvidesRemoteFactory.create(builder.serviceModule, this.remoteProvider, this.remoteClientProvider, this.logsProvider, this.dataProvider, this.remoteModule));
            this.connectivityModule = RemoteServiceFactory.create(builder.serviceModule, this.remoteManagerProvider);
            // Keeps a handle on the placeholder before the next line overwrites the field; without
            // it the delegate could not be set.
            DelegateFactory<com.welrira.ui.utils.jobdialogs.JobExecutor> factory = (DelegateFactory<com.welrira.ui.utils.jobdialogs.JobExecutor>) this.uiFactoryProvider;
            // The JobExecutor uses the outer JobListenerRegistrar, qualified explicitly because
            // this class has its own timerProvider.
            this.uiFactoryProvider = DoubleCheck.provider(UtilsFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.connectivityModule, WelriRaComponent.this.timerProvider));
            // DelegateFactory accepts one delegate; a second set, or a get() before this call,
            // throws IllegalStateException. Afterwards coreDispatcherProvider and the field
            // resolve to one memoized JobExecutor.
            factory.setDelegatedProvider(this.uiFactoryProvider);
            this.viewModelProvider = DoubleCheck.provider(ProvideModelFactory.create(builder.serviceModule));
            this.mapModelProvider = DoubleCheck.provider(ResourcesModelFactory.create(builder.serviceModule, WelriRaComponent.this.prefsModule));
            // Built after the swap, so it holds the memoized JobExecutor provider directly rather
            // than the placeholder.
            this.mapWorkerProvider = DoubleCheck.provider(MapWorkerFactory.create(builder.serviceModule, this.uiFactoryProvider, this.viewModelProvider, this.mapModelProvider));
            this.notifierProvider = DoubleCheck.provider(ProvideCryptoFactory.create(builder.serviceModule, this.sessionProvider, WelriRaComponent.this.coreModule));
            this.uiEventProvider = DoubleCheck.provider(SettingsUiFactory.create(builder.serviceModule, WelriRaComponent.this.serviceModule));
            this.screenModule = UiBindingFactory.create(builder.serviceModule, this.uiEventProvider);
            this.gpsRecognizerProvider = DoubleCheck.provider(GpsRecognizerFactory.create(builder.serviceModule));
            // LocationService combines the settings UI binding, the crypto factory and the GPS
            // recognizer. navigationModule and routeNavigatorProvider pass it on.
            this.locationProvider = DoubleCheck.provider(ActivityRecognizerFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.screenModule, this.notifierProvider, this.gpsRecognizerProvider));
            this.navigationModule = ProviderPassthroughFactory.create(builder.serviceModule, this.locationProvider);
            this.routeNavigatorProvider = DoubleCheck.provider(NavigationFactory.create(builder.serviceModule, this.navigationModule));
            // This routing factory feeds mapManager; injectMembers obtains its routing value
            // through a separate static provideRouting call.
            this.routingModule = ProvideRoutingFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.uiFactoryProvider);
            this.mapStateModule = ProvideDataModelFactory.create(builder.serviceModule, this.coreWatcherProvider, this.threadProvider);
            // This line and the next take identical inputs, yet each DoubleCheck memoizes its own
            // cache.
            this.mapProvider = DoubleCheck.provider(ProvideDiskTileCacheFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.mapStateModule, this.threadProvider));
            this.mapRendererProvider = DoubleCheck.provider(MapLayerFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.mapStateModule, this.threadProvider));
            this.overlayProvider = DoubleCheck.provider(DefaultModelFactory.create(builder.serviceModule));
            // The tile request provider needs the worker, both tile caches and the percent model,
            // so it follows all four.
            this.mapLayerProvider =
                    DoubleCheck.provider(ProvidesMapFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, WelriRaComponent.this.serviceModule, this.coreWatcherProvider, this.mapWorkerProvider,
                            this.mapRendererProvider, this.mapProvider, this.overlayProvider));
            this.mapLayerModule = MapAdapterFactory.create(builder.serviceModule, this.mapLayerProvider);
            this.routeProvider = DoubleCheck.provider(ProvideMapControllerFactory.create(builder.serviceModule, WelriRaComponent.this.serviceModule, this.mapProvider, this.mapLayerModule));
            this.routeCacheProvider = DoubleCheck.provider(MapRouteFactory.create(builder.serviceModule, WelriRaComponent.this.serviceModule, this.mapRendererProvider));
            this.dialogProvider = DoubleCheck.provider(ProvideNightModeModelFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule));
            this.navigationEventProvider = DoubleCheck.provider(NavigationServiceFactory.create(builder.serviceModule, this.dialogProvider));
            // MapManager takes sixteen arguments. It must follow every map, routing and navigation
            // provider above, and the location, navigator and map view providers below depend on
            // it.
            this.mapManagerProvider =
                    DoubleCheck.provider(MapManagerFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, WelriRaComponent.this.serviceModule, this.notifierProvider, this.coreWatcherProvider,
                            this.mapWorkerProvider, this.routeNavigatorProvider, this.navigationModule, this.routingModule, this.mapProvider, this.mapRendererProvider, this.routeProvider, this.routeCacheProvider, this.overlayProvider,
                            this.mapLayerProvider, this.navigationEventProvider));
            // Uses the outer applicationProvider, the only place this graph reads the raw
            // Application provider.
            this.mapServiceModule = ProvideTrackerFactory.create(builder.serviceModule, WelriRaComponent.this.applicationProvider);
            this.toastProvider = DoubleCheck.provider(TrackerFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.mapServiceModule));
            this.utilsProvider = DoubleCheck.provider(ContextHelperFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule));
            this.contextModule = StateBindingFactory.create(builder.serviceModule, this.stateProvider);
            this.mapSceneModule = CoreAdapterFactory.create(builder.serviceModule, this.contextModule);
            this.actionProvider = DoubleCheck.provider(ProvideUiControllerFactory.create(builder.serviceModule));
            // mapViewModule wraps mapManagerProvider and is passed to the location source,
            // location controller, navigator, presenter and tracker providers.
            this.mapViewModule = MapFactory.create(builder.serviceModule, this.mapManagerProvider);
            this.settingsModelProvider = DoubleCheck.provider(SettingsModelFactory.create(builder.serviceModule, WelriRaComponent.this.serviceModule));
            this.menuModelProvider = DoubleCheck.provider(ViewModelFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, WelriRaComponent.this.serviceModule));
            this.sensorModelProvider = DoubleCheck.provider(TripModelFactory.create(builder.serviceModule, this.jsonProvider));

            this.locationTrackerProvider = DoubleCheck.provider(LocationModelFactory.create(builder.serviceModule, this.mapManagerProvider));
            this.locationSourceProvider = DoubleCheck.provider(LocationSourceFactory.create(builder.serviceModule, this.mapViewModule));
            this.locationFilterProvider = DoubleCheck.provider(ProvidesLocationFactory.create(builder.serviceModule));
            this.locationListenerProvider = DoubleCheck.provider(ProvideRouteSnapperFactory.create(builder.serviceModule, WelriRaComponent.this.serviceModule));
            this.locationSenderProvider = DoubleCheck.provider(LocationFactory.create(builder.serviceModule, this.mapManagerProvider));
            // The location dispatcher needs the five location providers created just above, plus
            // the map manager and map view module.
            this.locationManagerProvider = DoubleCheck.provider(LocationControllerFactory.create(builder.serviceModule, this.mapManagerProvider, this.mapViewModule, WelriRaComponent.this.coreModule, WelriRaComponent.this.serviceModule,
                    this.locationTrackerProvider, this.locationSourceProvider, this.locationFilterProvider, this.locationListenerProvider, this.locationSenderProvider));
            this.routeModelProvider = DoubleCheck.provider(ModelFactory.create(builder.serviceModule));
            this.preferenceProvider = DoubleCheck.provider(StateModelFactory.create(builder.serviceModule));
            // RouteState combines the trip model, location dispatcher, speed limit data and
            // MapModel with the outer resources factory and the state binding.
            this.controllerProvider =
                    DoubleCheck.provider(PanelControllerFactory.create(builder.serviceModule, this.sensorModelProvider, this.locationManagerProvider, this.routeModelProvider, this.preferenceProvider, WelriRaComponent.this.prefsModule,
                            this.contextModule));
            this.dialogHelperProvider = DoubleCheck.provider(UiControllerFactory.create(builder.serviceModule));
            this.adsProvider = DoubleCheck.provider(ProvideUtilsFactory.create(builder.serviceModule));
            this.downloadProvider = DoubleCheck.provider(ControllerFactory.create(builder.serviceModule, this.adsProvider));
            this.storageProviderModel = DoubleCheck.provider(MapModelFactory.create(builder.serviceModule));
            this.fileProvider = DoubleCheck.provider(ScreenControllerFactory.create(builder.serviceModule, this.storageProviderModel));
            this.sqlProvider = DoubleCheck.provider(ProvideDistanceCalculatorFactory.create(builder.serviceModule));
            this.streamProvider = DoubleCheck.provider(RendererProviderFactory.create(builder.serviceModule));
            this.socketProvider = DoubleCheck.provider(ProvideOpenGlFactory.create(builder.serviceModule));
            // Geometry ops need vector math, interpolator and distance calculator. The nearest
            // point tracker on the next line then needs both the distance calculator and geometry
            // ops.
            this.httpProvider = DoubleCheck.provider(GeometricalUtilsFactory.create(builder.serviceModule, this.streamProvider, this.socketProvider, this.sqlProvider));
            this.requestProvider = DoubleCheck.provider(PairFactory.create(builder.serviceModule, this.sqlProvider, this.httpProvider));
            this.playerProvider = DoubleCheck.provider(NavigatorFactory.create(builder.serviceModule, this.mapViewModule, this.locationSenderProvider));
            this.audioModule = NavigatorProviderFactory.create(builder.serviceModule, this.playerProvider);
            // The navigator view needs the map manager, the nearest point tracker and the listener
            // adapter built just above.
            this.navigatorProvider = DoubleCheck.provider(ProvidesNavigatorFactory.create(builder.serviceModule, this.mapManagerProvider, this.requestProvider, this.audioModule));
            this.crashProvider = DoubleCheck.provider(ProvideCrashReporterFactory.create(builder.serviceModule));
            this.crashModule = PipelineStageFactory.create(builder.serviceModule);
            this.timeProvider = DoubleCheck.provider(MapServiceFactory.create(builder.serviceModule, this.mapWorkerProvider, this.mapProvider, this.mapRendererProvider));
            this.sensorProvider = DoubleCheck.provider(GlRendererFactory.create(builder.serviceModule));
            this.modelModule = ProvideDataModelAdapterFactory.create(builder.serviceModule, this.eventProvider);
            this.bundleProvider = DoubleCheck.provider(ProvidePredicateFactory.create(builder.serviceModule));
            this.mapDataProvider = DoubleCheck.provider(CompactDataFactory.create(builder.serviceModule, this.bundleProvider));
            this.fontProvider = DoubleCheck.provider(ProvidesGlFactory.create(builder.serviceModule, WelriRaComponent.this.prefsModule));
            this.imageProvider = DoubleCheck.provider(ProvideUiFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, WelriRaComponent.this.serviceModule));
            this.bitmapModule = GlMeasureFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.imageProvider);
            this.resourceProvider = DoubleCheck.provider(ProvideShaderHolderFactory.create(builder.serviceModule, this.bitmapModule, WelriRaComponent.this.coreModule, this.fontProvider));
            this.bitmapProvider = DoubleCheck.provider(ComposeFactory.create(builder.serviceModule, this.bitmapModule, this.environmentProvider));
            // The tile loader needs eight providers from across the graph, including
            // settingsManager and routeCache. It is one of the inputs to the tile pipeline.
            this.viewProvider = DoubleCheck.provider(GlDataSourceFactory.create(builder.serviceModule, this.sensorProvider, this.modelModule, this.mapDataProvider, this.fontProvider, this.resourceProvider, this.routeCacheProvider,
                    this.settingsManagerProvider, this.bitmapProvider));
            this.jsonParserProvider = DoubleCheck.provider(EmptyFactory.create(builder.serviceModule));
            this.parserModule = GatewayFactory.create(builder.serviceModule, this.jsonParserProvider);
            // The tile pipeline factory takes no ServiceModule. It joins both tile caches, the
            // crash stage, map service, tile loader, gateway and route cache, and is then wrapped
            // by ConfigAdapterFactory.
            this.pipeline = TileDependenciesFactory.create(this.mapProvider, this.mapRendererProvider, this.crashModule, this.timeProvider, this.viewProvider, this.parserModule, this.routeCacheProvider);
            this.pipelineModule = ConfigAdapterFactory.create(builder.serviceModule, this.pipeline);
            this.threadModule = ConnectionProviderFactory.create(builder.serviceModule, this.threadProvider);
            // The executor composite needs the crash stage, the wrapped tile pipeline and the
            // clock-backed connection provider.
            this.executorModule = CompositeFactory.create(builder.serviceModule, this.crashModule, this.pipelineModule, this.threadModule);
            this.networkProvider = DoubleCheck.provider(DefaultTaskFactory.create(builder.serviceModule));
            // From here statements assign fields without this. coreModule and prefsModule resolve
            // to the outer component's fields because this class declares neither.
            cameraProvider = DoubleCheck.provider(CameraFactory.create(builder.serviceModule, prefsModule, jsonProvider, settingsModelProvider));
            glProvider = DoubleCheck.provider(GlStateFactory.create(builder.serviceModule));
            glModule = SensorTrackerFactory.create(builder.serviceModule, networkProvider, cameraProvider, glProvider, routeCacheProvider);
            shaderModule = DefaultProviderFactory.create(builder.serviceModule);
            textureModule = OpenGlViewFactory.create(builder.serviceModule);
            meshModule = AssistFrameFactory.create(builder.serviceModule, prefsModule);
            // TextureFactoryProvider.getInstance() is evaluated once, while this graph is wired,
            // not on each scene creation.
            sceneModule = RenderSceneFactory.create(builder.serviceModule, executorModule, glModule, shaderModule, cameraProvider, bitmapModule, coreModule, textureModule, sensorProvider, meshModule, glProvider,
                    TextureFactoryProvider.getInstance(), resourceProvider);
            inputModule = ProvideInputFactory.create(builder.serviceModule);
            touchModule = ProvideTouchFactory.create(builder.serviceModule);
            gestureModule = TaskStubFactory.create(builder.serviceModule);
            soundModule = SimpleFactory.create(builder.serviceModule);
            soundManagerModule = ProvideSoundManagerFactory.create(builder.serviceModule, soundModule);
            vibrationModule = ProvideVibrationFactory.create(builder.serviceModule);
            vibratorProvider = DoubleCheck.provider(DefaultFactory.create(builder.serviceModule));
            batteryModule = ProvideBatteryFactory.create(builder.serviceModule);
            // The power binding combines the vibration module, the FloatSupplier and the battery
            // module.
            powerModule = ThreeArgFactory.create(builder.serviceModule, vibrationModule, vibratorProvider, batteryModule);
            wakeLockModule = ProvideWakeLockFactory.create(builder.serviceModule);
            alarmProvider = DoubleCheck.provider(ProvideViewBinderFactory.create(builder.serviceModule));
            // The renderer factory takes sixteen arguments. vibrationModule is passed both
            // directly and inside powerModule, and soundModule both directly and inside
            // soundManagerModule.
            displayModule = RendererFactory.create(builder.serviceModule, sceneModule, inputModule, touchModule, gestureModule, soundManagerModule, networkProvider, cameraProvider, powerModule, wakeLockModule, vibrationModule,
                    sensorProvider, alarmProvider, glProvider, resourceProvider, soundModule);
            clockModule = ProvideSettingsServiceFactory.create(builder.serviceModule, WelriRaComponent.this.serviceModule);
            preferencesModule = SurfaceSourceFactory.create(builder.serviceModule, jsonParserProvider, bundleProvider);
            // The BaseMapController presenter gathers the UI, model, GL and renderer bindings. It
            // must follow displayModule and preferencesModule, which are built just above.
            this.dialogFactoryProvider = DoubleCheck.provider(ActivityPresenterFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, WelriRaComponent.this.serviceModule, this.uiProvider, this.mapSceneModule,
                    this.actionProvider, this.mapViewModule, this.mapModelProvider, this.settingsModelProvider, this.dialogProvider, this.menuModelProvider, this.sensorModelProvider, this.controllerProvider, this.dialogHelperProvider,
                    this.downloadProvider, this.storageProviderModel, this.fileProvider, this.navigatorProvider, this.crashProvider, this.displayModule, this.vibratorProvider, this.networkProvider, this.cameraProvider, this.clockModule,
                    this.alarmProvider, this.jsonParserProvider, this.preferencesModule, this.imageProvider));
            this.audioProvider = DoubleCheck.provider(ProvidesAudioFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.settingsManagerProvider));
            this.lightProvider = DoubleCheck.provider(LightServiceFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, WelriRaComponent.this.serviceModule));
            this.assistantProvider = DoubleCheck.provider(NavigationLocationTrackerFactory.create(builder.serviceModule, this.mapViewModule, this.locationSenderProvider));
            // AbstractMapController is the widest consumer and is built near the end, because it
            // needs the presenter, audio, light and tracker providers. It also takes the outer
            // fileStoreProvider.
            this.mapControllerProvider =
                    DoubleCheck.provider(ControllerModuleFactory.create(builder.serviceModule, this.uiFactoryProvider, WelriRaComponent.this.coreModule, WelriRaComponent.this.prefsModule, WelriRaComponent.this.serviceModule,
                            this.contextModule, this.uiProvider, this.jsonProvider, this.routeNavigatorProvider, this.mapManagerProvider, this.mapWorkerProvider, this.uiEventProvider, this.viewModelProvider, this.dialogFactoryProvider,
                            this.settingsModelProvider, this.mapModelProvider, this.dialogProvider, this.menuModelProvider, this.sensorModelProvider, this.controllerProvider, this.locationSenderProvider,
                            this.locationManagerProvider, this.storageProviderModel, this.fileProvider, this.playerProvider, this.navigatorProvider, this.adsProvider, this.cacheProvider, this.locationProvider,
                            this.audioProvider, this.lightProvider, this.assistantProvider, WelriRaComponent.this.fileStoreProvider));
            this.analyticsProvider = DoubleCheck.provider(NetworkClientFactory.create(builder.serviceModule));
            // Activity recognition mixes outer application-wide providers (ActiveStateToggle,
            // ForegroundCallbacks, JobListenerRegistrar and stateModule) with this graph's
            // location, GPS and remote manager providers.
            this.activityRecognizerProvider =
                    DoubleCheck
                            .provider(ActivityRecognitionFactory.create(builder.serviceModule, this.locationProvider, WelriRaComponent.this.fileStoreProvider, WelriRaComponent.this.storageProvider,
                            WelriRaComponent.this.timerProvider, this.gpsRecognizerProvider, this.remoteManagerProvider, WelriRaComponent.this.stateModule));
            this.activityProvider = DoubleCheck.provider(ProvideUserActivityFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.notifierProvider));
            this.activityModule = MovementDetectorFactory.create(builder.serviceModule);
            this.activityListenerProvider = DoubleCheck.provider(ProvidesUserActivityFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.activityModule));
            // The activity tracker needs both the activity history and the movement recognizer
            // created on the lines above.
            this.activityBroadcastProvider = DoubleCheck.provider(UserActivityFactory.create(builder.serviceModule, WelriRaComponent.this.coreModule, this.activityProvider, this.activityListenerProvider));
            // The Bluetooth monitor reads the outer ForegroundCallbacks and networkModule together
            // with this graph's GPS recognizer.
            this.bluetoothProvider = DoubleCheck.provider(BluetoothManagerFactory.create(builder.serviceModule, WelriRaComponent.this.storageProvider, WelriRaComponent.this.serviceModule, WelriRaComponent.this.coreModule, WelriRaComponent.this.networkModule, this.gpsRecognizerProvider));
            this.bluetoothPairingProvider = DoubleCheck.provider(BluetoothAdapterFactory.create(builder.serviceModule));
            // The Bluetooth stop receiver needs the monitor and class factory above, plus the
            // outer serviceModule, stateModule, locationModule and networkModule.
            this.bluetoothConnectionProvider = DoubleCheck.provider(BluetoothServiceFactory.create(builder.serviceModule, this.bluetoothProvider, this.bluetoothPairingProvider, WelriRaComponent.this.serviceModule, WelriRaComponent.this.stateModule, WelriRaComponent.this.locationModule, WelriRaComponent.this.networkModule));
        }

        /**
         * Called by the dispatcher right after build, with the same ContextService that was
         * seeded.
         */
        @Override
        public void inject(ContextService instance) {
            injectMembers(instance);
        }

        /**
         * Each get() on a DoubleCheck provider creates its object on first use, so the first
         * injection creates the graph lazily in the order of these calls. Repeated gets return the
         * same instances.
         */
        private void injectMembers(ContextService instance) {
            CoreMembersInjector.setMockDetector(instance, this.cacheProvider.get());
            CoreMembersInjector.setCoreKeeper(instance, this.coreKeeperProvider.get());
            // Bypasses every provider. ServiceCoreFactory.create and provideContext are called again on
            // each injection, so no instance is held in this subcomponent.
            CoreMembersInjector.setServiceCore(instance, ServiceCoreFactory.create(ProvideContextFactory.provideContext(WelriRaComponent.this.application)));
            CoreMembersInjector.setRoamingListener(instance, this.coreWatcherProvider.get());
            CoreMembersInjector.setNamesProvider(instance, this.dataProvider.get());
            CoreMembersInjector.setDataSupplier(instance, this.jsonProvider.get());
            CoreMembersInjector.setSettingsManager(instance, this.settingsManagerProvider.get());
            // Fetched through the outer helper rather than a provider, so it is recomputed on each
            // injection.
            CoreMembersInjector.setDefaultSettingsStore(instance, WelriRaComponent.this.provideSettings());
            CoreMembersInjector.setMapWorker(instance, this.mapWorkerProvider.get());
            // provideRouting is called with the context and the memoized JobExecutor. The value
            // comes from this direct static call, not from routingModule.
            CoreMembersInjector.setRouting(instance,
                    ProvideRoutingFactory.provideRouting(ProvideContextFactory.provideContext(WelriRaComponent.this.application), this.uiFactoryProvider.get()));
            CoreMembersInjector.setRegistrationStore(instance, this.sessionProvider.get());
            CoreMembersInjector.setCryptoFactory(instance, this.notifierProvider.get());
            CoreMembersInjector.setLocationService(instance, this.locationProvider.get());
            CoreMembersInjector.setRouteNavigator(instance, this.routeNavigatorProvider.get());
            CoreMembersInjector.setMapManager(instance, this.mapManagerProvider.get());
            CoreMembersInjector.setDrawableFactory(instance, this.uiProvider.get());
            CoreMembersInjector.setNavigationService(instance, this.stateProvider.get());
            CoreMembersInjector.setMeasureCallback(instance, this.toastProvider.get());
            CoreMembersInjector.setWiFiStatus(instance, this.utilsProvider.get());
            CoreMembersInjector.setMapController(instance, this.mapControllerProvider.get());
            CoreMembersInjector.setVoiceGuidance(instance, this.audioProvider.get());
            // The same JobExecutor that coreDispatcherProvider reaches through the placeholder.
            CoreMembersInjector.setJobExecutor(instance, this.uiFactoryProvider.get());
            CoreMembersInjector.setServerCallbacks(instance, this.remoteProvider.get());
            CoreMembersInjector.setServerConnectionManager(instance, this.remoteManagerProvider.get());
            CoreMembersInjector.setCoreTimer(instance, this.timerProvider.get());
            // Fetched through the outer helper, like the default settings store above, rather than
            // from a provider.
            CoreMembersInjector.setPersistentSettingsStore(instance, WelriRaComponent.this.provideLocalSettings());
            CoreMembersInjector.setLightManager(instance, this.lightProvider.get());
            CoreMembersInjector.setConnectionHost(instance, this.remoteClientProvider.get());
            // LegacyFactory.provideLegacy wraps the memoized migrator on each injection;
            // injectLegacyManager below receives that migrator itself.
            CoreMembersInjector.setLegacy(instance, LegacyFactory.provideLegacy(this.legacyProvider.get()));
            CoreMembersInjector.setListenerRegistry(instance, this.analyticsProvider.get());
            CoreMembersInjector.setMeasurable(instance, this.imageProvider.get());
            CoreMembersInjector.setUpdateCallback(instance, this.activityRecognizerProvider.get());
            CoreMembersInjector.setActivityTracker(instance, this.activityBroadcastProvider.get());
            CoreMembersInjector.setActivityRecognizer(instance, this.gpsRecognizerProvider.get());
            // The same memoized LegacyMigrator that was wrapped for setLegacy above.
            ContextServiceInjector.injectLegacyManager(instance, this.legacyProvider.get());
            ContextServiceInjector.injectBluetooth(instance, this.bluetoothConnectionProvider.get());
            // Both controllers come from the outer component, so every ContextService shares them
            // with the activities and the application.
            ContextServiceInjector.injectContextController(instance, WelriRaComponent.this.contextProvider.get());
            ContextServiceInjector.injectNotificationController(instance, WelriRaComponent.this.contextHelperProvider.get());
        }
    }

    /**
     * Each get() yields a new builder with no ServiceModule, so each injection creates a new
     * ServiceModule and a new subcomponent.
     */
    private Provider<ContextServiceModule.ContextServiceSubcomponent.ContextServiceBuilder> contextServiceBuilderProvider =
            new Provider<ContextServiceModule.ContextServiceSubcomponent.ContextServiceBuilder>() {
        @Override
        public ContextServiceModule.ContextServiceSubcomponent.ContextServiceBuilder get() {
            return new ContextServiceSubcomponentBuilder();
        }
    };

    /**
     * Seed-then-build builder for BluetoothAutostartReceiver.
     */
    private final class BluetoothReceiverSubcomponentBuilder extends BluetoothAutostartModule.BluetoothAutostartSubcomponent.BluetoothAutostartBuilder {
        private BluetoothAutostartReceiver receiver;

        @Override public AndroidInjector<BluetoothAutostartReceiver> build() {
            // build throws IllegalStateException naming the receiver class when no instance was
            // seeded.
            if(this.receiver != null) {
                return new BluetoothReceiverSubcomponent();
            } else {
                throw new IllegalStateException(BluetoothAutostartReceiver.class.getCanonicalName() + " must be set");
            }
        }

        @Override public void seedInstance(BluetoothAutostartReceiver instance) {
            // A null receiver throws NullPointerException here, before build runs.
            receiver = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Not memoized: every call re-runs provideContext and ProvideRegistryFactory.provideSettings.
     * It is called by the ContextService injector and three times per receiver injection.
     */
    final com.welrira.settings.DefaultSettingsStore provideSettings() {
        return ProvideRegistryFactory.provideSettings(ProvideContextFactory.provideContext(this.application));
    }

    /**
     * Not memoized either. The PersistentSettingsStore comes from
     * ProvideSettingsFactory.provideRegistry, while the DefaultSettingsStore above comes from
     * ProvideRegistryFactory.
     */
    final com.welrira.settings.PersistentSettingsStore provideLocalSettings() {
        return ProvideSettingsFactory.provideRegistry(ProvideContextFactory.provideContext(this.application));
    }

    /**
     * Uses only the two settings helpers and static provide methods, so receiver injection touches
     * no memoized provider.
     */
    private final class BluetoothReceiverSubcomponent  implements BluetoothAutostartModule.BluetoothAutostartSubcomponent {

        @Override public void inject(BluetoothAutostartReceiver instance) {
            injectBluetoothAutostartReceiver(instance);
        }

        private BluetoothAutostartReceiver injectBluetoothAutostartReceiver(BluetoothAutostartReceiver instance) {
            // The settings and persistent settings come from separate helper calls, not from one
            // cached pair.
            BluetoothReceiverMembersInjector.injectSettings(instance, provideSettings());
            BluetoothReceiverMembersInjector.injectPersistentSettings(instance, provideLocalSettings());
            // The device store is derived from settings at injection time, not from the
            // application-level networkModule field.
            BluetoothReceiverMembersInjector.injectDeviceStore(instance, BluetoothDeviceFactory.provideBluetoothDevice(provideSettings()));
            // The condition takes both stores, and each argument is a fresh helper call.
            BluetoothReceiverMembersInjector.injectCondition(instance, BluetoothFactory.provideBluetooth(provideSettings(), provideLocalSettings()));
            return instance;
        }
    }

    /**
     * A new builder per get(), so each receiver broadcast injection is seeded independently.
     */
    private Provider<BluetoothAutostartModule.BluetoothAutostartSubcomponent.BluetoothAutostartBuilder> bluetoothReceiverBuilderProvider = new Provider<BluetoothAutostartModule.BluetoothAutostartSubcomponent.BluetoothAutostartBuilder>() {
        @Override public BluetoothAutostartModule.BluetoothAutostartSubcomponent.BluetoothAutostartBuilder get() {
            return new BluetoothReceiverSubcomponentBuilder();
        }
    };

    /**
     * Exposes the shared ForegroundCallbacks. The first call, from here or from a ContextService
     * graph, creates it.
     */
    @Override public final com.welrira.lifecycle.callbacks.ForegroundCallbacks logger() {
        return storageProvider.get();
    }
}
