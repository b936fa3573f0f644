/*
 * Handles the results of the login exchange with the server and builds the device registration
 * request. On success, onAuthorized records the login answer, saves credentials and adjusts the
 * clock offset. It then posts a task to the main looper that hands server messages to the listener
 * and writes server list, account, update, variant, log and feature settings into the default,
 * persistent and custom-feature stores. An error response logs the session out, and a login error
 * forwards its errno to the RegistrationStore.
 */
package com.welrira.services.core;

import android.content.Context;
import android.os.Handler;

import com.welrira.Clock;
import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.errors.LoginResponse;
import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.objects.MessageList;
import com.welrira.net.protocol.objects.SsoTokens;
import com.welrira.net.protocol.objects.UpdateInfo;
import com.welrira.net.protocol.objects.UserPermissions;
import com.welrira.net.protocol.request.DeviceRegistrationRequest;
import com.welrira.net.xcg.XcgInvoker;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.messages.NotificationMessages;
import com.welrira.services.remote.ServerCallbacks;
import com.welrira.settings.CustomFeatureRegistryKeys;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.utils.Formatter;
import com.welrira.utils.UrlFilter;
import com.welrira.utils.connectivity.ConnectivityMonitor;

import java.io.IOException;

public abstract class ServerResponseHandler implements ServerCallbacks {
   private final DefaultSettingsStore registry;
   private final EventLogger logger;
   private final PersistentSettingsStore persistentRegistry;
   private final RegistrationStore session;
   private final ClientInfoProvider requestSource;
   private NotificationMessages listener;
   private final Handler mainHandler;
   private final Clock timeSync;
   private final boolean verbose;
   private final Context appContext;
   private final CustomFeatures features;

   public ServerResponseHandler(Context context, ClientInfoProvider requestSource, Clock timeSync, RegistrationStore session, CustomFeatures features) {
      // Posted tasks run on the main looper of the given context.
      this.mainHandler = new Handler(context.getMainLooper());
      this.registry = new DefaultSettingsStore(context);
      this.logger = ClientEventLogger.getInstance();
      this.persistentRegistry = new PersistentSettingsStore(context);
      this.requestSource = requestSource;
      this.timeSync = timeSync;
      this.session = session;
      // verbose is always false here; it is passed to UrlFilter.selectUrls.
      this.verbose = false;
      this.features = features;
      this.appContext = context;
   }

   @Override
   public final boolean isAuthorized() {
      return this.session.isOnline();
   }

   private ClientConfig getSyncState() {
      return this.requestSource.getDefaultClientInfo();
   }

   /**
    * Any error response logs out, whatever the error code and tokens; subclasses may override
    * this.
    */
   @Override
   public void onErrorResponse(Integer errcode, SsoTokens tokens) {
      this.session.logout(true);
   }

   @Override
   public final void onLoginError(int errno) {
      this.session.onLoginAnswer(errno);
   }

   @Override
   public void onAuthorized(final long timeout, final LoginResponse response) {
      RegistrationStore registration = this.session;
      // Success passes null to onLoginAnswer, where onLoginError passes its errno.
      registration.onLoginAnswer(null);
      registration.token = response.getCert();

      // A failed save is ignored; the new token is still held in memory.
      try {
         registration.saveCredentials();
      } catch (IOException ignored) {
      }

      // The offset is the server time minus timeout; a server time of 1000500 with timeout 1000000
      // gives 500.
      this.timeSync.setOffset(response.getTime() - timeout);
      // Settings and the message listener are updated on the main looper. onServerEvent
      // must have been called first, or listener is null here.
      this.mainHandler.post(new Runnable() {
         @Override
         public final void run() {
            MessageList messageList = response.getMessageList();
            // A missing message list is passed on as MessageList.EMPTY.
            ServerResponseHandler.this.listener.addMessages(messageList == null?MessageList.EMPTY:messageList);
            String[] serversList = response.getServers();
            StringBuffer serversStrBuf;
            int i;
            String serversStr;
            // A non-empty server list is filtered by UrlFilter and joined with commas, so "a" and
            // "b" become "a,b". The setting is written only if something survives, so an empty or
            // fully filtered list keeps the stored one.
            if(serversList.length != 0) {
               serversList = UrlFilter.selectUrls(serversList, false, ServerResponseHandler.this.verbose, ServerResponseHandler.this.logger);
               if(serversList.length == 0) {
                  serversStr = "";
               } else {
                  serversStrBuf = new StringBuffer();
                  serversStrBuf.append(serversList[0].toString());
                  if(serversList.length > 1) {
                     for(i = 1; i < serversList.length; ++i) {
                        serversStrBuf.append(',');
                        serversStrBuf.append(serversList[i].toString());
                     }
                  }

                  serversStr = serversStrBuf.toString();
               }

               if(serversStr.length() > 0) {
                  ServerResponseHandler.this.registry.putString(RegistryKeys.SERVERS_LIST_KEY, serversStr);
               }
            }

            // serversStr is reused to hold the email, which is stored only when
            // Formatter.isNotBlank accepts it.
            serversStr = response.getEmail();
            Boolean marketingConsentAgreement = response.getMarketingConsent();
            Boolean emailValidated = response.getValidEmail();
            if(Formatter.isNotBlank(serversStr)) {
               if(serversStr != null) {
                  ServerResponseHandler.this.registry.putString(RegistryKeys.STORED_EMAIL, serversStr);
               } else {
                  ServerResponseHandler.this.registry.remove(RegistryKeys.STORED_EMAIL);
               }
            }

            // Null Booleans leave the stored marketing consent and email verification untouched.
            if(marketingConsentAgreement != null) {
               ServerResponseHandler.this.registry.putBoolean(RegistryKeys.MARKETING_ACK, marketingConsentAgreement.booleanValue());
            }

            if(emailValidated != null) {
               ServerResponseHandler.this.registry.putBoolean(RegistryKeys.STORED_EMAIL_VERIFIED, emailValidated.booleanValue());
            }

            String xcgPattern = response.getXcgUrl();
            // The XCG URL pattern is invoked only when it is not blank.
            if(Formatter.isNotBlank(xcgPattern)) {
               XcgInvoker.invoke(xcgPattern);
            }

            UpdateInfo updateInfo = response.getUpdate();
            // The update URL and message are stored together with the client version that received
            // them, taken from the default client info.
            if(updateInfo != null) {
                ServerResponseHandler.this.registry.putString(RegistryKeys.NEW_VERSION_URL, updateInfo.url);
                ServerResponseHandler.this.registry.putString(RegistryKeys.NEW_VERSION_CHECKED_VERSION, ServerResponseHandler.this.getSyncState().version);
                ServerResponseHandler.this.registry.putString(RegistryKeys.NEW_VERSION_MESSAGE, updateInfo.description);
            }

            if(DebugLog.isEnabled()) {
               ;
            }

            String appVariant = response.getVariant();
            // Unlike the other values, a missing variant removes the stored one, so the setting
            // follows the last login.
            if(appVariant != null) {
                ServerResponseHandler.this.persistentRegistry.putString(PersistentRegistryKeys.APP_VARIANT, appVariant);
            } else {
                ServerResponseHandler.this.persistentRegistry.remove(PersistentRegistryKeys.APP_VARIANT);
            }

            // A missing log line count keeps the previous value.
            if(response.getLastLogLines() != null) {
                ServerResponseHandler.this.persistentRegistry.putInt(PersistentRegistryKeys.LAST_LOGS_LINES, response.getLastLogLines().intValue());
            }

            UserPermissions userPermissions = response.getFeatureCustomization();
            // With feature customization present, THROW_EXCEPTION is set from canThrowExceptions,
            // or false when that is null; without it, all custom feature settings are cleared.
            if(userPermissions != null) {
               CustomFeatures c = ServerResponseHandler.this.features;
               CustomFeatureRegistryKeys key = CustomFeatureRegistryKeys.THROW_EXCEPTION;
               boolean permitted = userPermissions.canThrowExceptions != null?userPermissions.canThrowExceptions.booleanValue():false;
               if(DebugLog.isEnabled()) {
                  ;
               }

               c.settings.putBoolean(key, permitted);
            } else {
               ServerResponseHandler.this.features.settings.clear();
            }

         }
      });
   }

   @Override
   public final DeviceRegistrationRequest createRequest() {
      // The force flag is sent as Boolean.TRUE when set and as null otherwise, never as false.
      boolean gcmForceRegistration = this.registry.getBoolean(RegistryKeys.GCM_FORCE_REGISTRATION);
      return new DeviceRegistrationRequest(this.session.secret, this.session.token, this.getSyncState(), gcmForceRegistration?Boolean.valueOf(gcmForceRegistration):null, ConnectivityMonitor.getActiveConnectionType(this.appContext));
   }

   @Override
   public final void onServerEvent(NotificationMessages listener) {
      // Stores the listener that the task posted by onAuthorized hands messages to.
      this.listener = listener;
   }
}
