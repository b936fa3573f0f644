/*
 * Runs a single sign-on step inside a WebView and returns the outcome to the caller as an activity
 * result. When the service binds, a missing URL starts SsoStatusJob; otherwise Wi-Fi disabling is
 * requested, and the answer under request 2049 builds the login URL with user and device
 * parameters and loads it. Page loads, APK downloads, job callbacks and the back key all set
 * resultParams. Each then either re-enables Wi-Fi, answered under 2050, or calls finishWithResult
 * directly. wifiRestore, resultParams and activityParams are kept in the instance state so a
 * recreated activity still delivers the same outcome.
 */
package com.welrira.ui.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.SsoStatusJob;
import com.welrira.net.protocol.errors.SsoStatusResponse;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.RegistrationStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.WiFiControlSupportActivity;
import com.welrira.ui.activity.misc.UrlParamsParser;
import com.welrira.ui.utils.SsoData;
import com.welrira.ui.utils.jobdialogs.JobCallback;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.DataChunkParcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import static com.welrira.utils.GeoUtils.equalsNullSafe;
import static com.welrira.utils.Formatter.isNotBlank;

public class SSOLoginActivity extends BaseActivity implements JobClient
{
  /**
   * Turns a page outcome into resultParams. A non-null token is stored in preferences and the
   * saved credentials are cleared, giving RETURN_WITH_DATA. A null token gives RETURN_WITH_MESSAGE
   * with the given error, or the network-connection text when error is also null. Nothing happens
   * once back has been pressed, so a late page event cannot replace the outcome chosen by
   * onBackPressed.
   */
  private static void applyResult(final SSOLoginActivity activity, final String token, final String error)
  {
    if (! activity.backPressed) {
      if (token == null) {
        activity.resultParams = new SsoResultParams(SsoResultParams.RETURN_WITH_MESSAGE,
            error != null ? error : activity.getString(R.string.error_network_connection));
      } else {
        activity.getPreferences().putString(RegistryKeys.SSO_TOKEN, token);
        final ContextService service = activity.getContextService();
        if (service != null) {
          final RegistrationStore registrationStore = new RegistrationStore(service);
          registrationStore.restore();
          registrationStore.clearCredentials();
          activity.resultParams = new SsoResultParams(SsoResultParams.RETURN_WITH_DATA, null);
        } else {
          activity.resultParams = new SsoResultParams(SsoResultParams.RETURN_WITH_MESSAGE,
              activity.getString(R.string.cs_registration_error));
        }
      }
      // If Wi-Fi was switched off for this screen it is switched on first; finishing then happens
      // when request 2050 returns to onActivityResultPostService.
      if (activity.wifiRestore)
        WiFiControlSupportActivity.enableWiFi(activity, 2050);
      else
        activity.finishWithResult();
    }
  }

  /**
   * True only when the Wi-Fi request under 2049 came back RESULT_OK; every exit path checks it
   * before finishing.
   */
  private volatile boolean wifiRestore;
  /**
   * Set only by onBackPressed; afterwards applyResult ignores page outcomes.
   */
  private boolean backPressed;
  /**
   * Replaces the intent's params once applyData or onRestoreInstanceState sets it; null until
   * then.
   */
  private SsoActivityParams activityParams;
  /**
   * Read by finishWithResult; null there means the caller gets RESULT_CANCELED.
   */
  private SsoResultParams resultParams;

  @SuppressWarnings("deprecation")
  private WebView getWebView()
  {
    return ((WebView) this.findViewById(R.id.website));
  }

  /**
   * Prefers the in-memory params and falls back to the params extra, which start and
   * startForPendingService always put on the intent.
   */
  private SsoActivityParams getActivityParams()
  {
    if (activityParams != null)
      return activityParams;
    return getIntent().getParcelableExtra("params"); 
  }

  /**
   * The WebView is configured on every bind, with the user agent from params, JavaScript and both
   * listeners, even when the service is disabled; only an enabled service goes on to start the
   * flow.
   */
  @Override
  protected void onServiceBound(boolean enabled, final ContextService service)
  {
    super.onServiceBound(enabled, service);
    this.getJobExecutor().resumeFor(this, false);
    ((TextView) findViewById(R.id.wait_message)).setText(R.string.please_wait);
    @SuppressWarnings("deprecation")
    final WebView webView = this.getWebView();
    final String userAgent = getActivityParams().userAgent;
    if (isNotBlank(userAgent)) {
      webView.getSettings().setUserAgentString(userAgent);
    }
    webView.getSettings().setJavaScriptEnabled(true);

    webView.setDownloadListener(downloadListener);
    webView.setWebViewClient(webViewClient);

    if (!enabled)
      return;

    // With no URL the SSO status is fetched first, using the stored secret and token, and its
    // result reaches applyData through getListener. With a URL, the page load waits for the Wi-Fi
    // request to return.
    final boolean hasUrl = getActivityParams().url != null;
    if (!hasUrl) {
      getJobExecutor().executeForWithDialog(
        new SsoStatusJob(service.getClientConfig(), service.registrationStore.secret, service.registrationStore.token), this, this);
      return;
    }

    WiFiControlSupportActivity.requestWiFiDisable(this, getString(R.string.do_wifi_disabled));
  }

  @Override
  protected void onPause()
  {
    // The executor can be null here; onServiceBound registers this client again through resumeFor.
    final JobExecutor jobExecutor = getJobExecutor();
    if (jobExecutor != null)
      jobExecutor.unregister(this);
    super.onPause();
  }

  @SuppressWarnings("unchecked")
  @Override
  public final <V, T extends CancelableJob<V>> JobListener<V, T> getListener(final T job)
  {
    // Only SsoStatusJob gets a listener. An error is passed to applyData as null data, which
    // reports the service as unavailable; any other job gets null.
    if (job instanceof SsoStatusJob) {
      return (JobListener<V, T>) (JobListener) new com.welrira.ui.utils.jobdialogs.JobCallback<SsoStatusResponse, CancelableJob<SsoStatusResponse>>()
      {
        @Override
        public final void onError(final CancelableJob<SsoStatusResponse> job, final JobException exception)
        {
          applyData(SSOLoginActivity.this, null);
        }

        @Override
        public final void onSuccess(final CancelableJob<SsoStatusResponse> job, final SsoStatusResponse data)
        {
          applyData(SSOLoginActivity.this, new SsoData(data));
        }
      };
    }
    return null;
  }

  @Override
  public final <V, T extends CancelableJob<V>> void showProgress(final String message, final boolean allowCancel, final T job)
  {
  }

  @Override
  protected void onActivityResultPostService(int requestCode, int resultCode, final Intent data)
  {
    switch (requestCode) {
      // Builds the login URL: '?' is added when the base has none, so needAmp starts false; e.g.
      // base becomes base?usr=…&dev=…, while base?a=1 becomes base?a=1&usr=…&dev=….
      case 2049: {
        wifiRestore = resultCode == RESULT_OK;
        @SuppressWarnings("deprecation")
        final WebView webView = getWebView();
        final String url = getActivityParams().url;
        final StringBuffer sb = new StringBuffer(url);
        if (url.indexOf((int) '?') == -1) {
          sb.append('?');
        }
        boolean needAmp = sb.charAt(sb.length() - 1) != '?';
        final RegistrationStore reg = getContextService().registrationStore;
        if (reg.isOnline()) { // If user is not logged in for any reason, he just won't be authenticated
          String usr = reg.secret;
          // Because of |=, needAmp stays true after any write, and an encoding failure leaves it
          // as it was.
          needAmp |= appendEncodedParam(sb, needAmp, "usr", usr);
        }
        final CoreService service = getContextService();
        // dev collects device properties through CoreService.appendParam and is then URL-encoded
        // as one value, so its own separators stay inside the single dev parameter.
        StringBuffer dev = new StringBuffer();
        CoreService.appendParam(dev, "DEVICE_CODE", 917505);
        CoreService.appendParam(dev, "GPS_TYPE", 3);
        CoreService.appendParam(dev, "microedition.platform", CoreService.PLATFORM);
        CoreService.appendParam(dev, "freeMemory", Runtime.getRuntime().freeMemory());
        CoreService.appendParam(dev, "totalMemory", Runtime.getRuntime().totalMemory());
        CoreService.appendParam(dev, "brand", service.getBrand());
        CoreService.appendParam(dev, "welrira.locale", Locale.getDefault().toString());
        // getDeviceId can return null, and then imei is left out.
        final String imei = ((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (imei != null) {
          CoreService.appendParam(dev, "imei", imei);
        }
        CoreService.appendParam(dev, "rev.time", service.getRevisionTime());
        final LocationList history = service.locationService.getHistory();
        // The location history goes to the mock detector, and its verdict is sent as text.
        CoreService.appendParam(dev, "mock.locations", String.valueOf(service.mockDetector.detectMock(history)));
        appendEncodedParam(sb, needAmp, "dev", dev.toString());

        final String param = sb.toString();
        webView.loadUrl(param);
        break;
      }
      // Wi-Fi is back on after an outcome was chosen, so the result is delivered now.
      case 2050:
        finishWithResult();
        break;
      default:
        super.onActivityResultPostService(requestCode, resultCode, data);
        break;
    }
  }
  
  /**
   * Encodes name and value as UTF-8 form data and appends name=value, with a leading '&' when
   * needAmp is true. If encoding throws, sb is left untouched and false is returned, so the caller
   * only raises needAmp after something was written.
   */
  private static boolean appendEncodedParam(StringBuffer sb, boolean needAmp, final String name,
      final String value)
  {
    String param;
    String paramValue;
    try {
      param = URLEncoder.encode(name, "UTF-8");
      paramValue = URLEncoder.encode(value, "UTF-8");
    } catch (final UnsupportedEncodingException e) {
      return false;
    }
    if (needAmp) {
      sb.append('&');
    }
    sb.append(param).append('=').append(paramValue);
    return true;
  }

  /**
   * Only an APK download ends the flow: its URL becomes a RETURN_WITH_URL result, which
   * finishWithResult opens with ACTION_VIEW. Other downloads are ignored and the page stays open.
   */
  private final DownloadListener downloadListener = new DownloadListener()
  {
    @Override
    public final void onDownloadStart(final String urlSource, final String userAgent, final String contentDisposition,
        final String mimetype, final long contentLength)
    {
      if ("application/vnd.android.package-archive".equals(mimetype)) {
        resultParams = new SsoResultParams(SsoResultParams.RETURN_WITH_URL, urlSource, null);
        if (wifiRestore)
          WiFiControlSupportActivity.enableWiFi(SSOLoginActivity.this, 2050);
        else
          finishWithResult();
      }
    }
  };

  /**
   * Builds the reply intent. The pending-service extra from the launch intent is passed back
   * unchanged, and any SSO data goes under result.sso. RETURN_WITH_URL opens the URL and sets no
   * result. RETURN_WITH_MESSAGE returns OK with result.error_message, and RETURN_WITH_DATA returns
   * OK with only the extras. A null resultParams, for example after back with no outcome, returns
   * RESULT_CANCELED.
   */
  private void finishWithResult()
  {
    final Intent intent = new Intent();
    final Parcelable dataChunk = getIntent().getParcelableExtra("extra.pending.service");
    if (dataChunk != null) {
      intent.putExtra("extra.pending.service", dataChunk);
    }
    if (resultParams != null) {
      if (resultParams.data != null) {
        intent.putExtra("result.sso", resultParams.data);
      }
      switch (resultParams.code) {
        case SsoResultParams.RETURN_WITH_URL:
          // the download url is kept in the message slot
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resultParams.message)));
          break;
        case SsoResultParams.RETURN_WITH_MESSAGE:
          final String message = resultParams.message;
          // The "" + message concatenation turns a null message into the text null rather than a
          // missing extra.
          setResult(RESULT_OK, intent.putExtra("result.error_message", ""+message));
          break;
        case SsoResultParams.RETURN_WITH_DATA:
          setResult(RESULT_OK, intent);
          break;
        default:
          break;
      }
    } else {
      setResult(RESULT_CANCELED);
    }
    finish();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.sso_form);
  }

  @Override
  public void onBackPressed()
  {
    backPressed = true;
    if (wifiRestore)
      WiFiControlSupportActivity.enableWiFi(this, 2050);
    else
      finishWithResult();
  }

  /**
   * Launch parameters carried in the params extra. Either field may be null, and a null url sends
   * onServiceBound down the SsoStatusJob path. The Parcel constructor reads userAgent then url,
   * the same order in which writeToParcel writes them.
   */
  public static class SsoActivityParams implements Parcelable
  {
    public final String userAgent;
    public final String url;

    public SsoActivityParams(final String userAgent, final String url)
    {
      this.userAgent = userAgent;
      this.url = url;
    }

    protected SsoActivityParams(final Parcel in)
    {
      this.userAgent = in.readString();
      this.url = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
      dest.writeString(this.userAgent);
      dest.writeString(this.url);
    }

    @Override
    public int describeContents()
    {
      return 0;
    }

    public static final Parcelable.Creator<SsoActivityParams> CREATOR = new Parcelable.Creator<SsoActivityParams>()
    {
      @Override
      public SsoActivityParams createFromParcel(final Parcel in)
      {
        return new SsoActivityParams(in);
      }

      @Override
      public SsoActivityParams[] newArray(final int size)
      {
        return new SsoActivityParams[size];
      }
    };

    /**
     * Two instances are equal when both fields match under equalsNullSafe, nulls included.
     */
    @Override
    public boolean equals(final Object another)
    {
      return this == another || (another != null && another instanceof SsoActivityParams &&
          equalsNullSafe(this.userAgent, ((SsoActivityParams) another).userAgent) && equalsNullSafe(this.url,
          ((SsoActivityParams) another).url));
    }
  }

  /**
   * Launches with an explicit user agent and URL, so the page loads right after the Wi-Fi request.
   * The caller reads the outcome with getErrorMessage and getSsoData.
   */
  public static void start(final Activity activity, final int requestCode, final String userAgent, final String url)
  {
    activity.startActivityForResult(
        new Intent(activity, SSOLoginActivity.class).putExtra("params", new SsoActivityParams(userAgent, url)),
        requestCode);
  }

  /**
   * Launches with null params, which forces the status-job path, under request code 259. The
   * purchase travels as a DataChunkParcelable and comes back unchanged in the result intent.
   */
  public static void startForPendingService(final Activity activity, final PurchaseProduct pendingService)
  {
    final Intent intent = new Intent(activity, SSOLoginActivity.class).putExtra("params", new SsoActivityParams(null,
        null));
    if (pendingService != null) {
      intent.putExtra("extra.pending.service", DataChunkParcelable.fromBuilder(pendingService));
    }
    activity.startActivityForResult(intent, 259);
  }

  public static String getErrorMessage(final Intent intent)
  {
    return intent.getStringExtra("result.error_message");
  }
  
  public static SsoData getSsoData(final Intent intent)
  {
    return intent.getParcelableExtra("result.sso");
  }

  /**
   * Outcome chosen before finishing; code is one of the three RETURN_ constants. The Parcel
   * constructor must read code, url and message in the same order as writeToParcel.
   */
  public static class SsoResultParams implements Parcelable
  {
    public static final int RETURN_WITH_DATA = 2;
    public static final int RETURN_WITH_URL = 0;
    public static final int RETURN_WITH_MESSAGE = 1;

    int code;
    String url;
    String message;
    SsoData data;

    protected SsoResultParams(final Parcel in)
    {
      this.code = in.readInt();
      this.url = in.readString();
      this.message = in.readString();
    }

    /**
     * Callers pass either a download URL or a text message as the second argument, and both end up
     * in message with url left null.
     */
    protected SsoResultParams(final int code, final String url, final SsoData data)
    {
      this.code = code;
      this.url = null;
      this.message = url;
      this.data = data;
    }

    /**
     * Message-only form; data stays null.
     */
    protected SsoResultParams(final int code, final String message)
    {
      this(code, message, null);
    }

    @Override
    public int describeContents()
    {
      return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
      dest.writeInt(this.code);
      dest.writeString(this.url);
      dest.writeString(this.message);
    }

    public static final Parcelable.Creator<SsoResultParams> CREATOR = new Parcelable.Creator<SsoResultParams>()
    {
      @Override
      public SsoResultParams createFromParcel(final Parcel in)
      {
        return new SsoResultParams(in);
      }

      @Override
      public SsoResultParams[] newArray(final int size)
      {
        return new SsoResultParams[size];
      }
    };

    @Override
    public boolean equals(final Object another)
    {
      return this == another || (another != null && another instanceof SsoResultParams && this.code == ((SsoResultParams)another).code &&
          equalsNullSafe(this.message, ((SsoResultParams)another).message) && equalsNullSafe(this.data, ((SsoResultParams)another).data) &&
          equalsNullSafe(this.url, ((SsoResultParams)another).url));
    }
  }

  /**
   * Keeps the Wi-Fi flag, the chosen outcome and any replaced params, so a recreated activity
   * still re-enables Wi-Fi and returns the same result.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    outState.putBoolean("restore.wifi", wifiRestore);
    outState.putParcelable("resultParams", resultParams);
    outState.putParcelable("params", activityParams);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    wifiRestore = savedInstanceState.getBoolean("restore.wifi");
    resultParams = savedInstanceState.getParcelable("resultParams");
    activityParams = savedInstanceState.getParcelable("params");
    super.onRestoreInstanceState(savedInstanceState);
  }

  private final WebViewClient webViewClient = new WebViewClient()
  {
    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description,
        final String failingUrl)
    {
      // Timeout, I/O and connect errors are passed over here. Any other error ends the flow with
      // the network-connection message.
      switch(errorCode) {
        case WebViewClient.ERROR_TIMEOUT:
        case WebViewClient.ERROR_IO:
        case WebViewClient.ERROR_CONNECT:
          break;
        default:
          applyResult(SSOLoginActivity.this, null, getString(R.string.error_network_connection));
          break;
      }
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon)
    {
      // Shows the wait view. When the URL holds &replace_user_agent=, the user agent becomes the
      // raw text up to the next '&' or the end; e.g. …&replace_user_agent=X&y=1 gives X. The value
      // is not URL-decoded, and a match right after '?' is not found because the search needs the
      // leading '&'.
      SSOLoginActivity.this.findViewById(R.id.wait).setVisibility(View.VISIBLE);

      String userAgent = null;
      // A page may ask for another user agent through a URL parameter
      if (url != null && !url.isEmpty()) {
        int idx = url.indexOf("&replace_user_agent=");
        if (idx != -1) {
          idx += "&replace_user_agent=".length();
          int nextAmp = url.indexOf('&', idx);
          if (nextAmp == -1) {
            nextAmp = url.length();
          }
          userAgent = url.substring(idx, nextAmp);
        }
      }
      if (userAgent != null && !userAgent.isEmpty()) {
        view.getSettings().setUserAgentString(userAgent);
      }
    }

    @Override
    public final void onPageFinished(final WebView view, final String url)
    {
      // sso_status in the finished URL decides the outcome. OK passes token and sso_message to
      // applyResult, ERROR passes only sso_message, and any other value reports the service as
      // temporarily unavailable.
      SSOLoginActivity.this.findViewById(R.id.wait).setVisibility(View.GONE);
      Bundle params = UrlParamsParser.parseUrlParams(url);
      final String ssoStatus = params.getString("sso_status");
      if (ssoStatus != null) {
        if ("OK".equals(ssoStatus)) {
          applyResult(SSOLoginActivity.this, params.getString("token"), params.getString("sso_message"));
        } else if ("ERROR".equals(ssoStatus)) {
          applyResult(SSOLoginActivity.this, null, params.getString("sso_message"));
        } else {
          applyResult(SSOLoginActivity.this, null, getString(R.string.service_temporarily_unavailable));
        }
      } else {
        // Without sso_status, a page that is still on the starting URL, compared without its
        // query, means sign-in did not move on; e.g. a base of login?x=1 matches anything starting
        // with login. The message then depends on whether the registration store marks the service
        // down. Pages on other addresses are left alone.
        final String baseUrl = getActivityParams().url;
        final int paramStart = baseUrl.indexOf('?');
        if (url.startsWith(paramStart != -1 ? baseUrl.substring(0, paramStart) : baseUrl)) {
          final CoreService service = getContextService();
          final String message = (service == null || !service.registrationStore.isServiceDown())
          ? getString(R.string.making_connection_error) + "\n\n" + getString(R.string.do_wifi_manual_disabled)
          : getString(R.string.service_temporarily_unavailable);
          applyResult(SSOLoginActivity.this, null, message);
        }
      }
    }
  };

  /**
   * Maps the status reply to a result. Null data gives a service-unavailable message, and a
   * non-blank token is returned through RETURN_WITH_MESSAGE with the token as message. If remember
   * is set, activityParams is replaced and Wi-Fi disabling is requested, returning without
   * finishing so the page load continues under 2049. Otherwise a pending purchase gives its
   * failure text when verified, or the invalid-SIM text when not; with no purchase, the data
   * itself is returned.
   */
  private static void applyData(SSOLoginActivity activity, SsoData data)
  {
    if (data == null) {
      activity.resultParams = new SsoResultParams(SsoResultParams.RETURN_WITH_MESSAGE,
          activity.getString(R.string.service_temporarily_unavailable));
    } else {
      final String token = data.token;
      if (isNotBlank(token)) {
        activity.resultParams = new SsoResultParams(SsoResultParams.RETURN_WITH_MESSAGE, token);
      } else if (data.remember) {
        activity.activityParams = new SsoActivityParams(data.password, data.userName);
        WiFiControlSupportActivity.requestWiFiDisable(activity, activity.getString(R.string.do_wifi_disabled));
        return;
      } else {
        final PurchaseProduct pendingService = PurchaseProduct.fromStorage(DataChunkParcelable.readFromIntent(activity.getIntent(), "extra.pending.service"));
        if (pendingService != null) {
          final String error = data.verified ? pendingService.failure : activity.getString(R.string.force_sso_invalid_sim_card);
          activity.resultParams = new SsoResultParams(SsoResultParams.RETURN_WITH_MESSAGE, error);
        } else {
          activity.resultParams = new SsoResultParams(SsoResultParams.RETURN_WITH_DATA, null, data);
        }
      }
    }
    activity.finishWithResult();
  }
}
