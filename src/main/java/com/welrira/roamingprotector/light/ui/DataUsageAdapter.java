/*
 * Turns per-uid traffic records into the two groups of an expandable list, a group of large
 * roaming users and a group with everything else. setUsages and reset change the shared uid tables
 * while holding the adapter's lock, and every data change runs the Filter. performFiltering builds
 * UsageItem rows from selectedUids, appsByUid and usagesByUid, sorts them and splits them into the
 * two group lists, and publishResults swaps those lists in and redraws. getChildView then draws
 * each row through a cached ViewHolder. Rows appear only after appsByUid is set, because uids with
 * no package collection are skipped.
 */
package com.welrira.roamingprotector.light.ui;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.roamingprotector.light.data.UidTraffic;
import com.welrira.roamingprotector.light.util.NotificationHelper;
import com.welrira.utils.IntSortedSet;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class DataUsageAdapter extends BaseExpandableListAdapter implements Filterable {
	
	private final PackageManager packageManager;
	private final DateFormat dateFormat = DateFormat.getDateTimeInstance();
	private final Activity activity;
	/**
	 * Each index matches the same index in groups: position 0 is the large-transfer group and
	 * position 1 is the small-transfer group.
	 */
	private final int[] groupTitles = new int[] { R.string.large_transfer, R.string.small_transfer };
	/**
	 * Only publishResults refills these lists. The count and row methods read them, so between
	 * filter runs they hold the last published result.
	 */
	private final List<UsageItem>[] groups = new List[] { new ArrayList(), new ArrayList() };
	/**
	 * setUsages fills this table and selectedUids together. Both are read by performFiltering on
	 * the filter thread, so they are only touched while holding the adapter's monitor.
	 */
	final SparseArray<UidTraffic> usagesByUid = new SparseArray<UidTraffic>();
	private final IntSortedSet selectedUids = new IntSortedSet();
	private SearchQuery query = new SearchQuery();
	private Filter cachedFilter;
    /**
     * Stays null until something outside this class sets it. While it is null every uid is skipped
     * and both groups stay empty.
     */
    SparseArray<Collection<ApplicationInfo>> appsByUid;
    /**
     * A uid that is in this set gets its small flag set, which shows the recent-data badge on its
     * row.
     */
    IntSortedSet uidOrder = new IntSortedSet();

    @Override
    public final Object getChild(int g, int c) {
        return getChildItem(g, c);
    }

    @Override
    public final Object getGroup(int i) {
        return groups[i];
    }

    public DataUsageAdapter(Activity activity) {
		this.activity = activity;
		this.packageManager = activity.getPackageManager();
	}

	/**
	 * Empties the traffic table and the uid set, then goes through notifyDataSetChanged so that a
	 * filter run publishes two empty groups.
	 */
	public synchronized void reset() {
		usagesByUid.clear();
		selectedUids.values = new int[0];
		notifyDataSetChanged();
	}

	@Override
	public final int getGroupCount() {
		return groups.length;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return groups[groupPosition].size();
	}
	
	private UsageItem getChildItem(int groupPosition, int childPosition) {
		return groups[groupPosition].get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs the group into the high 32 bits and the child into the low bits. For example,
		// group 1 and child 3 give 4294967296 + 3 = 4294967299.
		return (((long)groupPosition) << 32) | childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from list positions, and every filter run re-sorts the rows, so the same id can
		// name a different row after a refresh.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			 view = activity.getLayoutInflater().inflate(R.layout.uid_group_view, null);
		}
		((TextView)view.findViewById(R.id.name)).setText(groupTitles[groupPosition]);
		return view;
	}

	@Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        ViewHolder holder;

        // A new view is inflated once and its child views are looked up once into a holder kept as
        // the tag. A recycled view reuses that holder and skips the lookups.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.uid_child_view, null);
            view.setBackgroundColor(0xFFFFFFFF);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.lastActivityView = (TextView) view.findViewById(R.id.lastActivity);
            holder.mobileTotalView = (TextView) view.findViewById(R.id.mobile_total);
            holder.mobileSupervisedView = (TextView) view.findViewById(R.id.mobile_supervised);
            holder.mobileTotalParent = view.findViewById(R.id.mobile_total_parent);
            holder.mobileSupervisedParent = view.findViewById(R.id.mobile_supervised_parent);
            holder.iconView = (ImageView) view.findViewById(com.facebook.R.id.icon);
            holder.bigDataView = (ImageView)view.findViewById(R.id.big_data);
            holder.recentDataView = (ImageView)view.findViewById(R.id.recent_data);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        UsageItem item = getChildItem(groupPosition, childPosition);
        // A uid shared by several packages is shown with the many-apps text followed by the count,
        // for example "(3)" for three packages, and with the platform's default app icon.
        if (item.packages.length == 1) {
            ApplicationInfo info = item.packages[0];
            holder.nameView.setText(NotificationHelper.getAppLabel(packageManager, info));
            holder.iconView.setImageDrawable(packageManager.getApplicationIcon(info));
        } else {
            holder.nameView.setText(new StringBuilder().append(activity.getString(R.string.many_apps)).append(" (")
                    .append(item.packages.length).append(")").toString());
            holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        // The icon view carries the row's package array as its tag, so code that handles the icon
        // can find the packages without knowing the position.
        holder.iconView.setTag(item.packages);
        holder.lastActivityView.setVisibility(item.hasUsage() ? View.VISIBLE : View.GONE);
        holder.bigDataView.setVisibility(item.large ? View.VISIBLE : View.INVISIBLE);
        holder.recentDataView.setVisibility(item.small ? View.VISIBLE : View.INVISIBLE);

        if (item.hasUsage()) {
            UidTraffic usage = item.usage;
            long lastActivity = usage.lastTotal;
            // A lastTotal of 0 hides the timestamp. Any other value is formatted with the device's
            // default date and time format.
            holder.lastActivityView.setVisibility(lastActivity != 0L ? View.VISIBLE : View.GONE);
            holder.lastActivityView.setText(this.dateFormat.format(new Date(lastActivity)));
            holder.mobileTotalView.setText(NotificationHelper.formatBytes(usage.getAllBytes()));
            holder.mobileSupervisedView.setText(NotificationHelper.formatBytes(usage.getRoamBytes()));
        } else {
            // Rows with no traffic record hide both byte totals.
            holder.mobileTotalParent.setVisibility(View.GONE);
            holder.mobileSupervisedParent.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
	public Filter getFilter() {
		// The filter object is built once and reused by every filter call.
		if (cachedFilter != null) {
			return cachedFilter;
		} else {
            cachedFilter = new Filter() {

                // Orders rows with traffic before rows without it. Rows with traffic sort by
                // roaming bytes from largest to smallest, then by total bytes from largest to
                // smallest. For example, 2 MB of roaming comes before 500 KB, and two rows with
                // equal roaming bytes are ordered by their totals.
                private Comparator<UsageItem> comparator = new Comparator() {
                    @Override
                    public final int compare(Object o, Object o2) {
                        UsageItem item1 = (UsageItem)o;
                        UsageItem item2 = (UsageItem)o2;

                        int result;
                        if (!item1.hasUsage() && item2.hasUsage()) {
                            result = 1;
                        } else if (item1.hasUsage() && !item2.hasUsage()) {
                            result = -1;
                        } else if (!item1.hasUsage() || !item2.hasUsage()) {
                            // Rows without traffic sort by uid from lowest to highest.
                            result = item1.uid - item2.uid;
                        } else {
                            UidTraffic usage1 = item1.usage;
                            UidTraffic usage2 = item2.usage;
                            // The byte counts are compared as longs, so large gaps keep their sign.
                            result = Long.valueOf(usage2.getRoamBytes()).compareTo(usage1.getRoamBytes());
                            if (result == 0) {
                                result = Long.valueOf(usage2.getAllBytes()).compareTo(usage1.getAllBytes());
                            }
                        }
                        return result;
                    }
                };

                @Override
                protected final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                    // Both lists are cleared first, so a run with no results leaves both groups
                    // empty.
                    groups[0].clear();
                    groups[1].clear();

                    if (filterResults != null) {
                        if (filterResults.count > 0) {
                            groups[0].addAll(((Collection[])filterResults.values)[0]);
                            groups[1].addAll(((Collection[])filterResults.values)[1]);
                        }
                    }

                    // Calls the superclass method on purpose. This adapter's own
                    // notifyDataSetChanged starts another filter run, so calling it here would
                    // filter again and again without end.
                    DataUsageAdapter.super.notifyDataSetChanged();
                }

                @Override
                protected final Filter.FilterResults performFiltering(CharSequence charSequence) {
                    // A null constraint is treated as empty, and matchesFilter keeps every row for
                    // an empty constraint.
                    charSequence = charSequence == null ? "" : charSequence;
                    List<UsageItem> sortedItems = new ArrayList<UsageItem>();
                    // Holds the adapter's lock while reading the uid tables, so setUsages or reset
                    // cannot change them halfway through a run.
                    synchronized (DataUsageAdapter.this) {
                    for (int uid : selectedUids.toArray()) {
                        Collection<ApplicationInfo> packages = appsByUid == null ? null : appsByUid.get(uid);
                        UidTraffic usage = usagesByUid.get(uid);

                        // A uid with no entry in appsByUid is dropped even when it has traffic.
                        if (packages != null && this.matchesFilter(charSequence.toString(), usage, packages)) {
                            // Large means more than 1048576 bytes (1024 × 1024) of roaming
                            // traffic.
                            sortedItems.add(new UsageItem(uid, usage, packages != null ? packages.toArray(new ApplicationInfo[packages.size()]) : new ApplicationInfo[0], usage.getRoamBytes() > 1048576L, uidOrder.contains(uid)));
                        }
                    }
                    }
                    Collections.sort(sortedItems, comparator);

                    Filter.FilterResults filterResult = new Filter.FilterResults();
                    filterResult.count = sortedItems.size();
                    filterResult.values = new List[2];
                    List<UsageItem> bigUsageList = new ArrayList<UsageItem>();

                    // up to five leading items above 100 KB of roaming traffic form the first group
                    int bigUsageCount = Math.min(5, sortedItems.size());
                    // Each pass looks only at the head of the sorted list. Because roaming bytes
                    // are sorted in falling order, the first head at or below 102400 bytes ends
                    // the moves. For example, with 3 MB, 200 KB and 50 KB the first two move and
                    // the 50 KB row stays in group 1.
                    for (int i = 0; i < bigUsageCount; ++i) {
                        if (sortedItems.get(0).usage.getRoamBytes() > 102400L) {
                            bigUsageList.add(sortedItems.remove(0));
                        }
                    }

                    ((List[]) filterResult.values)[0] = bigUsageList;
                    ((List[]) filterResult.values)[1] = sortedItems;
                    return filterResult;
                }

                private boolean matchesFilter(CharSequence constraint, UidTraffic usage, Collection<ApplicationInfo> packages) {
                    boolean foundMatch;
                    // An empty constraint matches every row. Otherwise a case-sensitive substring
                    // check runs, first against the traffic record's package name and then against
                    // each package.
                    if ("".equals(constraint)) {
                        foundMatch = true;
                    } else {
                        if (usage == null || !usage.descriptor.packageName.contains(constraint)) {
                            boolean hasLabelMatch = false;

                            for (ApplicationInfo info : packages) {
                                String label = null;
                                CharSequence appLabel = packageManager.getApplicationLabel(info);
                                if (appLabel != null) {
                                    label = appLabel.toString();
                                }

                                // A package matches on its package name or on its label, so a
                                // constraint of "map" would keep a package named "com.x.maps".
                                if (info.packageName.contains(constraint) || label != null && label.contains(constraint)) {
                                    hasLabelMatch = true;
                                    break;
                                }
                            }

                            foundMatch = hasLabelMatch;
                        } else {
                            foundMatch = true;
                        }
                    }
                    return foundMatch;
                }
            };
            return cachedFilter;
        }
	}

	/**
	 * Adds or replaces one record per uid, so a later record for the same uid overwrites the
	 * earlier one. Uids are only added to the set here and are removed only by reset.
	 */
	public synchronized void setUsages(Collection<UidTraffic> usages) {
		for (UidTraffic usage : usages) {
            usagesByUid.put(usage.descriptor.uid, usage);
            selectedUids.add(usage.descriptor.uid);
        }

		// Starts a filter run with the current query text. The notifyDataSetChanged call on the
		// next line starts another run with the same text.
		getFilter().filter(query.text);
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Every data change re-filters and re-sorts the rows, and the redraw happens later in
		// publishResults.
		getFilter().filter(query.text);
	}

    private final class SearchQuery {
        String text = "";
    }

    /**
     * One immutable list row. The flags are fixed when the row is built during filtering.
     */
    private static final class UsageItem {
        final int uid;
        final UidTraffic usage;
        final ApplicationInfo[] packages;
        final boolean large;
        final boolean small;

        public UsageItem(int uid, UidTraffic usage, ApplicationInfo[] packages, boolean large, boolean small) {
            this.uid = uid;
            this.usage = usage;
            this.packages = packages;
            // Rows for the package named here never show the big-data or recent-data badge,
            // whatever flags were passed in.
            this.large = isOwnApp(usage) ? false : large;
            this.small = !isOwnApp(usage) ? small : false;
        }

        private static boolean isOwnApp(UidTraffic usage) {
            boolean isOurs;
            if ("com.welrira.Orange".equals(usage.descriptor.packageName)) {
                isOurs = true;
            } else {
                isOurs = false;
            }
            return isOurs;
        }

        /**
         * True only when the row has a traffic record. The comparator and getChildView both branch
         * on this.
         */
        public final boolean hasUsage() {
            return usage != null;
        }
    }

    /**
     * Holds the child views found when a row view is first inflated. getChildView stores it as the
     * view's tag.
     */
    private final class ViewHolder {
        TextView nameView;
        TextView lastActivityView;
        TextView mobileTotalView;
        TextView mobileSupervisedView;
        View mobileTotalParent;
        View mobileSupervisedParent;
        ImageView iconView;
        ImageView bigDataView;
        ImageView recentDataView;
    }
}
