/*
 * Holds a MessageSet prompt fetched by a request job, persists it as JSON in settings and reports
 * it to StateListeners. setDispatcher attaches the job executor, restores the persisted prompt and
 * runs any request deferred while no executor existed. Reads through currentState, queryState and
 * getAccountKey start a new request once the cached prompt is older than 30 minutes, unless one is
 * pending. The listener from getListener handles outcomes: onResult stores the prompt and clears
 * loading, while onSuccess and onFailure set loading and zero the timestamp so the next read
 * requests again.
 */
package com.welrira.services.context;

import com.google.gson.Gson;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.DefaultRequestJob;
import com.welrira.net.protocol.errors.PromptRequest;
import com.welrira.net.protocol.objects.MessageSet;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.ui.utils.jobdialogs.NoOpJobListener;
import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.List;

public final class TryOrBuyPromptCache implements ContextController, JobClient {
   /**
    * Notifications iterate an array copy, so a listener may add or remove listeners from inside
    * its callback.
    */
   final List<StateListener> listeners = new ArrayList<StateListener>();
   private final DefaultRequestJob job = new DefaultRequestJob();
   private final Gson gson = new Gson();
   private final DefaultSettingsStore settings;
   /**
    * When true, getAccountKey returns vagueMsg instead of notifyMsg and new listeners receive
    * false.
    */
   volatile boolean loading;
   /**
    * Set when a request could not start; honored on the next setDispatcher.
    */
   private volatile boolean retryPending;
   /**
    * True while a request accepted by the executor is outstanding; blocks stale-triggered requests
    * but not refresh.
    */
   volatile boolean requestPending;
   private JobExecutor loader;
   private volatile MessageSet cachedPrompt;
   /**
    * Starting at -1 makes the first stale check request at once; 0 likewise always counts as
    * stale.
    */
   private volatile long cacheTimestamp = -1L;

   public TryOrBuyPromptCache(DefaultSettingsStore settings) {
      this.settings = settings;
   }

   @Override
   public final <V, T extends CancelableJob<V>> void showProgress(String text, boolean overwriteExistingProgressDialog, T job) {
   }

   @Override
   public final <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
      return (JobListener<V, T>)(JobListener)new NoOpJobListener() {
         @Override
         public final void onSuccess(CancelableJob job) {
            super.onSuccess((DefaultRequestJob)job);
            TryOrBuyPromptCache.this.requestPending = false;
            TryOrBuyPromptCache.this.loading = true;
            TryOrBuyPromptCache.this.cacheTimestamp = 0L;
            StateListener[] listeners = (StateListener[])TryOrBuyPromptCache.this.listeners.toArray(new StateListener[TryOrBuyPromptCache.this.listeners.size()]);

            for(StateListener l : listeners) {
               // Listeners receive whatever prompt is cached, with false.
               l.onStateChanged(TryOrBuyPromptCache.this.cachedPrompt, false);
            }

         }

         @Override
         public final void onResult(CancelableJob job, Object result) {
            DefaultRequestJob requestJob = (DefaultRequestJob)job;
            PromptRequest promptRequest = (PromptRequest)result;
            super.onResult(requestJob, promptRequest);
            // Locks the anonymous listener, not the cache; storePrompt takes the cache's own lock.
            synchronized(this) {
               TryOrBuyPromptCache.this.loading = false;
               TryOrBuyPromptCache.this.requestPending = false;
               MessageSet prompt = promptRequest.getPrompt();
               // A null prompt removes the persisted copy and leaves cacheTimestamp unchanged, so
               // the cache stays stale.
               TryOrBuyPromptCache.this.storePrompt(prompt);
               TryOrBuyPromptCache cache = TryOrBuyPromptCache.this;
               // No listener is told about a null result.
               if(prompt != null) {
                  StateListener[] listeners = (StateListener[])cache.listeners.toArray(new StateListener[cache.listeners.size()]);

                  for(StateListener l : listeners) {
                     l.onStateChanged(prompt, true);
                  }
               }

            }
         }

         @Override
         public final void onFailure(CancelableJob job, JobException exception) {
            super.onFailure((DefaultRequestJob)job, exception);
            TryOrBuyPromptCache.this.requestPending = false;
            TryOrBuyPromptCache.this.loading = true;
            TryOrBuyPromptCache.this.cacheTimestamp = 0L;
            StateListener[] listeners = (StateListener[])TryOrBuyPromptCache.this.listeners.toArray(new StateListener[TryOrBuyPromptCache.this.listeners.size()]);

            for(StateListener l : listeners) {
               l.onStateChanged(TryOrBuyPromptCache.this.cachedPrompt, false);
            }

         }
      };
   }

   @Override
   public final void setDispatcher(JobExecutor loader) {
      this.loader = loader;
      this.loader.resumeFor(this, true);
      // Runs after the loader is set, so a deferred request goes to this loader.
      this.loadCachedPrompt();
   }

   @Override
   public final void reset() {
      // After detaching, requests are deferred through retryPending until a new dispatcher
      // arrives.
      if(this.loader != null) {
         this.loader.unregister(this);
         this.loader = null;
      }

   }

   @Override
   public final void addStateListener(StateListener listener) {
      // Duplicates are ignored; a new listener immediately receives the current prompt, with true
      // unless loading.
      if(!this.listeners.contains(listener)) {
         this.listeners.add(listener);
         listener.onStateChanged(this.cachedPrompt, !this.loading);
      }

   }

   @Override
   public final void removeStateListener(StateListener listener) {
      this.listeners.remove(listener);
   }

   @Override
   public final synchronized MessageSet currentState() {
      return this.queryState(true);
   }

   @Override
   public final MessageSet queryState(boolean refreshIfStale) {
      if(refreshIfStale) {
         this.refreshIfStale();
      }

      return this.cachedPrompt;
   }

   @Override
   public final synchronized String getAccountKey() {
      this.refreshIfStale();
      // Null when nothing is cached; otherwise vagueMsg while loading, notifyMsg after a stored
      // result.
      return this.cachedPrompt == null? null : (this.loading?this.cachedPrompt.vagueMsg:this.cachedPrompt.notifyMsg);
   }

   @Override
   public final void refresh() {
      // Forces a request even if one is pending, since startRequest does not check requestPending.
      this.cacheTimestamp = 0L;
      this.startRequest();
   }

   // re-request the prompt once the cached one is older than 30 minutes
   private synchronized void refreshIfStale() {
      // Stored at 1000000 ms and now 2800001 ms gives 1800001 > 1800000, so a request starts
      // unless one is pending.
      if(System.currentTimeMillis() - this.cacheTimestamp > 1800000L && !this.requestPending) {
         this.startRequest();
      }

   }

   final synchronized void storePrompt(MessageSet prompt) {
      if(prompt != null) {
         String json = this.gson.toJson(prompt);
         this.settings.putString(RegistryKeys.CACHED_TRY_OR_BUY_PROMPT, json);
         // Only a non-null prompt refreshes the timestamp.
         this.cacheTimestamp = System.currentTimeMillis();
      } else {
         this.settings.remove(RegistryKeys.CACHED_TRY_OR_BUY_PROMPT);
      }

      this.cachedPrompt = prompt;
   }

   private synchronized void loadCachedPrompt() {
      String cached = this.settings.getString(RegistryKeys.CACHED_TRY_OR_BUY_PROMPT, (String)null);
      // The persisted copy is used only when nothing is in memory; a null or empty string is
      // skipped.
      if(this.cachedPrompt == null && Formatter.isNotEmpty((CharSequence)cached)) {
         this.cachedPrompt = (MessageSet)this.gson.fromJson(cached, MessageSet.class);
      }

      if(this.retryPending) {
         this.startRequest();
      }

   }

   // without a dispatcher the request is deferred until one is set
   private void startRequest() {
      if(this.loader == null) {
         this.retryPending = true;
      } else {
         // executeFor reports whether the job was accepted; if not, retryPending makes the next
         // setDispatcher try again.
         this.requestPending = this.loader.executeFor(this.job, this);
         this.retryPending = !this.requestPending;
      }

   }
}
