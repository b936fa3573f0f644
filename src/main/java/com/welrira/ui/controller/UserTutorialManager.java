/*
 * Decides whether one-time tutorials and inline hints are shown. Each shown key is recorded in one
 * persistent list, stored as key names each followed by a semicolon. Every check reads that list
 * again through loadShown. Every change appends a key and writes the whole list back through
 * saveShown, so the stored string is the only shared state. Activity tutorials launch a separate
 * tutorial screen on first visit. Hint views are filled and shown, then collapsed by an animation
 * that records them. After an update with no saved list, checkVersionUpgrade records the activity
 * tutorials and non-dismissable hints as already shown.
 */
package com.welrira.ui.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.menus.fragments.TripPlannerActivity;
import com.welrira.ui.activity.misc.UserTutorialActivity;
import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class UserTutorialManager {

	private static final PersistentRegistryKeys shownTutorialsKey = PersistentRegistryKeys.SHOWN_TUTORIALS_LIST;

	/**
	 * Shared key type, so activity tutorials and hint types live in one stored list. key() returns
	 * the text that is persisted for each entry.
	 */
	interface TutorialKey {
		String key();
	}

	/**
	 * Inline hints; textRes is the hint text. Dismissable hints are the only ones
	 * checkVersionUpgrade does not mark as shown in advance.
	 */
	public static enum Type implements TutorialKey {
		PARKINGS_DETAILS(R.string.tutorial_parkings_in_the_area, true),
		PARKINGS_ROUTE(R.string.tutorial_parkings_in_the_area_route_description, true),
		SMART_POINTS(R.string.tutorial_smart_points, false),
		MAP_MENU_HINT(R.string.tutorial_map_menu, false),
		MAP_SELECT_POINT(R.string.select_point_hint, false),
		;

		final int textRes;
		private final boolean dismissable;

		private Type(int textRes, boolean slideOutOnClick) {
			this.textRes = textRes;
			this.dismissable = slideOutOnClick;
		}

		@Override
		public final String key() {
			return this.name();
		}

		/**
		 * Linear lookup by constant name. It returns null for any unknown name, and loadShown then
		 * drops that name.
		 */
		public static Type fromName(String name) {
			for (Type value : values()) {
				if (value.name().equals(name)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * Full-screen tutorials tied to an activity class. Matching uses Class.equals, so a subclass
	 * of a listed activity does not match.
	 */
	private enum Tutorial implements TutorialKey {
		MAIN_MENU(MainMenuActivity.class),
		TRIP_PLANNER(TripPlannerActivity.class),
		;

		private Tutorial(Class<? extends Activity> activityClass) {
			this.activityClass = activityClass;
		}

		@Override
		public final String key() {
			return this.name();
		}

		private Class<? extends Activity> activityClass;

		static Tutorial findByActivity(Class<? extends Activity> klass) {
			for (Tutorial value : values()) {
				if (value.activityClass.equals(klass)) {
					return value;
				}
			}
			return null;
		}

		static Tutorial fromName(String name) {
			for (Tutorial value : values()) {
				if (value.name().equals(name)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * Returns true only when the activity has a tutorial that is not yet recorded. The key is
	 * saved before the launch, so the tutorial is launched once even if the user leaves it early.
	 */
	public static boolean showForActivity(Activity activity) {
		Tutorial activityTutorial = Tutorial.findByActivity(activity.getClass());
		if(activityTutorial == null) {
			return false;
		}
		PersistentSettingsStore settingsStore = new PersistentSettingsStore(activity);
		List<TutorialKey> shown = loadShown(settingsStore);
		
		if (!shown.contains(activityTutorial)) {
			int[] layouts;
			switch (activityTutorial) {
				case MAIN_MENU:
					layouts = new int[] { R.layout.tutorial_main_menu, };
					break;
				case TRIP_PLANNER:
					layouts = new int[] { R.layout.tutorial_planner, };
					break;
				// Reached only by a Tutorial constant with no layout case; such a tutorial is
				// neither recorded nor launched.
				default:
					return false;
			}
			
			shown.add(activityTutorial);
			saveShown(settingsStore, shown);
			UserTutorialActivity.launch(activity, layouts);
			return true;
		}
		return false;
	}

	/**
	 * Splitting "MAIN_MENU;SMART_POINTS;" gives two names, because split drops the trailing empty
	 * string. Tutorial names are tried before Type names, and unknown names are skipped. The
	 * result may be empty but is never null, and repeated names stay repeated.
	 */
	private static List<TutorialKey> loadShown(PersistentSettingsStore settingsStore) {
		List<TutorialKey> shown = new ArrayList<>();
		if (settingsStore.hasValue(shownTutorialsKey)) {
			String shownRaw = settingsStore.getString(shownTutorialsKey);
			for (String string : shownRaw.split(";")) {
				TutorialKey tutorialKy = Tutorial.fromName(string);
				if (tutorialKy == null) {
					tutorialKy = Type.fromName(string);
				}
				if (tutorialKy != null) {
					shown.add(tutorialKy);
				}
			}
		}
		return shown;
	}

	/**
	 * Each key is followed by a semicolon, so two tutorials are written as
	 * MAIN_MENU;TRIP_PLANNER;.
	 */
	private static void saveShown(PersistentSettingsStore settingsStore,
			List<TutorialKey> shown) {
		StringBuilder persisted = new StringBuilder();
		for (TutorialKey tutorial : shown) {
			persisted.append(tutorial.key()).append(";");
		}
		settingsStore.putString(shownTutorialsKey, persisted.toString());
	}
	
	/**
	 * Detects an application update. On an update with no saved tutorial list, all activity
	 * tutorials and the non-dismissable hints are marked as shown. Requests the "what's new"
	 * dialog when an updated app has a higher version code than the one last stored.
	 */
	public static void checkVersionUpgrade(Context context) {
		try {
			PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			PersistentSettingsStore tutorialStore = new PersistentSettingsStore(context);
			DefaultSettingsStore prefs = new DefaultSettingsStore(context);
			
			// An update counts only when lastUpdateTime is later than firstInstallTime. A blank
			// stored list is treated the same as a missing one.
			if (isUpdated(pkg) && (!tutorialStore.hasValue(shownTutorialsKey)
					|| Formatter.isBlank(tutorialStore.getString(shownTutorialsKey)))) {
				List<TutorialKey> shown = new ArrayList<>(Arrays.asList(Tutorial.values()));
				for (Type key : Type.values()) {
					if (!key.dismissable) {
						shown.add(key);
					}
				}
				saveShown(tutorialStore, shown);
			}
			
			int lastVersion = prefs.getInt(RegistryKeys.APP_LAST_VERSION_CODE);
			// Needs both a higher current version code and a positive stored code. For example,
			// stored 40 with current 41 sets the flag, while a stored 0 never does.
			if (pkg.versionCode > lastVersion && isUpdated(pkg) && prefs.getInt(RegistryKeys.APP_LAST_VERSION_CODE) > 0) {
				prefs.putBoolean(RegistryKeys.SHOW_WHATS_NEW_DIALOG, true);
			}

			// Written on every run that gets this far, so the next comparison is against this
			// version.
			prefs.putInt(RegistryKeys.APP_LAST_VERSION_CODE, pkg.versionCode);
		} catch (PackageManager.NameNotFoundException | RuntimeException ignore) {}
	}
	
	private static boolean isUpdated(PackageInfo pkg) {
		// A fresh install has equal install and update times, so it is not treated as an update.
		return pkg.lastUpdateTime > pkg.firstInstallTime;
	}
	
	/**
	 * Collapses the hint at once and records it as shown. The view's earlier height is put back
	 * once the animation ends.
	 */
	public static void dismissWithAnimation(final View tutorialView, final Type key, final Runnable listener) {
		final PersistentSettingsStore settingsStore = new PersistentSettingsStore(tutorialView.getContext());
		collapseAndDismiss(settingsStore, key, tutorialView, listener, false);
	}

	/**
	 * Records the hint without showing it. The isPending check keeps the key from being appended
	 * again.
	 */
	public static void markShown(Type key, Context context) {
		final PersistentSettingsStore settingsStore = new PersistentSettingsStore(context);
		if (isPending(key, context)) {
			List<TutorialKey> shown = loadShown(settingsStore);
			shown.add(key);
			saveShown(settingsStore, shown);
		}
	}

	/**
	 * Same as showWithCallback with no listener.
	 */
	public static boolean show(final View tutorialView, final Type key) {
		return showWithCallback(tutorialView, key, null);
	}

	/**
	 * Shows the hint with its indicator hidden and no listener.
	 */
	public static boolean showOnce(final View tutorialView, final Type key) {
		return display(tutorialView, key, null, false, 0L, false);
	}

	/**
	 * Dismisses itself after 20000 ms, which is 20 seconds, unless it is closed earlier.
	 */
	public static boolean showAutoDismiss(final View tutorialView, final Type key, final Runnable listener) {
		return display(tutorialView, key, listener, false, 20000L, true);
	}

	public static boolean showWithCallback(final View tutorialView, final Type key, final Runnable listener) {
		return display(tutorialView, key, listener, false, 0L, true);
	}

	/**
	 * A persistent hint stays at zero height after dismissal instead of getting its height back.
	 */
	public static boolean showPersistent(final View tutorialView, final Type key, final Runnable listener) {
		return display(tutorialView, key, listener, true, 0L, true);
	}

	/**
	 * Shows the hint only when its key is not yet recorded; otherwise hides the view and returns
	 * false. The view must contain tutorial_content and tutorial_close, while tutorial_indicator
	 * is optional. Nothing is recorded until the hint is dismissed.
	 */
	private static boolean display(
			final View tutorialView, final Type key, final Runnable listener,
			final boolean persistentPreference, final long longTimeToAutoDismissInMilliseconds,
			final boolean showIndicator
	) {
		final PersistentSettingsStore settingsStore = new PersistentSettingsStore(tutorialView.getContext());
		List<TutorialKey> shown = loadShown(settingsStore);
		if (!shown.contains(key)) {
			((TextView) tutorialView.findViewById(R.id.tutorial_content)).setText(key.textRes);
			View tutorialIndicator = tutorialView.findViewById(R.id.tutorial_indicator);
			if (tutorialIndicator != null) {
				tutorialIndicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
			}
			tutorialView.setVisibility(View.VISIBLE);

			// new Handler() binds to the calling thread's looper, so this must run on a thread
			// that has one, such as the UI thread.
			final Handler autoDismissHandler = new Handler();
			final Runnable autoDismiss = new Runnable() {
				@Override
				public void run() {
					collapseAndDismiss(settingsStore, key, tutorialView, listener, persistentPreference);
				}
			};

			tutorialView.findViewById(R.id.tutorial_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					autoDismissHandler.removeCallbacks(autoDismiss);
					collapseAndDismiss(settingsStore, key, tutorialView, listener, persistentPreference);
				}
			});

			// Closing the hint cancels the delayed dismissal, so it runs at most once.
			if (longTimeToAutoDismissInMilliseconds > 0L) {
				autoDismissHandler.postDelayed(autoDismiss, longTimeToAutoDismissInMilliseconds);
			}
			return true;
		} else {
			tutorialView.setVisibility(View.GONE);
			return false;
		}
	}

	/**
	 * Records the key first, then animates the layout height from the measured height down to 0
	 * over one second. The view is set INVISIBLE at once, so the collapse frees its space without
	 * drawing its content.
	 */
	private static void collapseAndDismiss(
			PersistentSettingsStore settingsStore, Type key, 
			final View tutorialView, final Runnable listener,
			final boolean persistentPreference
	) {
		List<TutorialKey> shown = loadShown(settingsStore);
		// Appended without a contains check; repeated keys are stored, and contains-based reads
		// still work with them.
		shown.add(key);
		saveShown(settingsStore, shown);
		final int height = tutorialView.getHeight();
		tutorialView.setVisibility(View.INVISIBLE);
		ValueAnimator animator = ValueAnimator.ofInt(tutorialView.getMeasuredHeight(), 0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Integer value = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = tutorialView.getLayoutParams();
				layoutParams.height = value;
				tutorialView.setLayoutParams(layoutParams);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// On end or cancel, the view goes GONE and the listener runs. Unless persistent, the
			// height from before the animation comes back as a fixed pixel value; a view that was
			// 120 px tall shrinks to 0 and then gets height 120 while hidden.
			@Override
			public void onAnimationEnd(Animator animation) {
				tutorialView.setVisibility(View.GONE);
				if (listener != null) {
					listener.run();
				}
				if (!persistentPreference) {
					ViewGroup.LayoutParams layoutParams = tutorialView.getLayoutParams();
					layoutParams.height = height;
					tutorialView.setLayoutParams(layoutParams);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				tutorialView.setVisibility(View.GONE);
				if (listener != null) {
					listener.run();
				}
				if (!persistentPreference) {
					ViewGroup.LayoutParams layoutParams = tutorialView.getLayoutParams();
					layoutParams.height = height;
					tutorialView.setLayoutParams(layoutParams);
				}
			}
		});
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(1000L);
		animator.start();
	}

	/**
	 * True while the key is absent from the stored list.
	 */
	public static boolean isPending(Type key, Context context) {
		final PersistentSettingsStore settingsStore = new PersistentSettingsStore(context);
		List<TutorialKey> shown = loadShown(settingsStore);
		return !shown.contains(key);
	}
}
