/*
 * Gathers SIM serial numbers and operator codes from TelephonyManager into two lists. Each uses
 * the plain getter and, when reflection finds one, a per-slot variant taking an int slot index,
 * queried for slots 0 and 1. collectSerials() ends by calling collectOperators(), which subclasses
 * may override, so refresh() clears both lists and refills them in one pass. Values pass through
 * sets, so duplicates are removed and list order is not defined.
 */
package com.welrira.services.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welrira.utils.Formatter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SimInfoCollector {
	private static final String LOG_TAG;
	protected List<String> serials;
	protected List<String> operators;

	static {
		LOG_TAG = SimInfoCollector.class.getSimpleName();
	}

	public SimInfoCollector() {
		this.serials = new ArrayList();
		this.operators = new ArrayList();
	}

	final void collectSerials(final Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
		final Set<String> serialSet = new HashSet();
		final String serial = tm.getSimSerialNumber();
		if (Formatter.isNotBlank(serial)) {
			serialSet.add(serial);
		}
		try {
			final Class clazz = Class.forName(tm.getClass().getName());
			final Class<Integer> arg = Integer.TYPE;
			final Method[] declaredMethods;
			int length = (declaredMethods = clazz.getMethods()).length;
			int i = 0;
			Method method;
			// look up a per-slot variant taking the SIM slot index
			while (true) {
				if (i < length) {
					method = declaredMethods[i];
					// Takes the first public method whose name contains getSimSerialNumber and
					// whose first parameter is an int.
					if (method.getName().contains("getSimSerialNumber") && method.getParameterTypes().length > 0
							&& method.getParameterTypes()[0].equals(arg)) {
						break;
					}
					i++;
				} else {
					method = null;
					break;
				}
			}
			if (method != null) {
				for (int c = 0; c < 2; ++c) {
					final String newSerial = (String) method.invoke(tm, new Object[]{c});
					// An empty or null per-slot answer is stored as an empty string, so an empty
					// slot can add one blank entry to serials.
					serialSet.add(Formatter.isEmpty(newSerial) ? "" : newSerial);
				}
			}
		} catch (final ClassNotFoundException e) {
		} catch (final InvocationTargetException e2) {
		} catch (final IllegalAccessException e3) {
		}
		// Exceptions from the reflective lookup and calls are swallowed, so the plain serial
		// collected earlier is still added.
		this.serials.addAll(serialSet);
		collectOperators(context);
	}

	protected void collectOperators(final Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
		final Set<String> operatorSet = new HashSet();
		String operator = null;
		if (Formatter.isNotBlank(tm.getSimOperator())) {
			// Drops the first three characters of the MCC+MNC string, keeping the network code.
			operator = tm.getSimOperator().substring(3);
		}
		// A null is added when there is no operator; removeEmptyOperators takes it out later.
		operatorSet.add(operator);
		try {
			final Class clazz = Class.forName(tm.getClass().getName());
			final Class<Integer> arg = Integer.TYPE;
			final Method[] declaredMethods;
			int length = (declaredMethods = clazz.getMethods()).length;
			int i = 0;
			Method method;
			while (true) {
				if (i < length) {
					method = declaredMethods[i];
					// Names containing "name" are excluded so the getSimOperatorName variants are
					// not picked.
					if (method.getName().contains("getSimOperator") && !method.getName().toLowerCase().contains("name")
							&& method.getParameterTypes().length > 0 && method.getParameterTypes()[0].equals(arg)) {
						break;
					}
					i++;
				} else {
					method = null;
					break;
				}
			}
			if (method != null) {
				for (int c = 0; c < 2; ++c) {
					final String newOperator = (String) method.invoke(tm, new Object[]{ c });
					operator = null;
					if (Formatter.isNotEmpty(newOperator)) {
						operator = newOperator.substring(3);
					}
					operatorSet.add(operator);
				}
			}
		} catch (final ClassNotFoundException e) {
		} catch (final InvocationTargetException e2) {
		} catch (final IllegalAccessException e3) {
		}
		this.operators.addAll(operatorSet);
		// Runs also when the reflective lookup throws, so the default operator is kept.
		this.removeEmptyOperators();
	}

	/**
	 * Rebuilds operators without null or blank entries; if none remain, a single null is stored so
	 * the list is never empty.
	 */
	private void removeEmptyOperators() {
		final List<String> oldOperators = new ArrayList(this.operators);
		final List<String> nonEmptyOpertors = new ArrayList();
		final Iterator it = oldOperators.iterator();
		while (it.hasNext()) {
			final String operator = (String) it.next();
			if (Formatter.isNotBlank(operator)) {
				nonEmptyOpertors.add(operator);
			}
		}
		this.operators.clear();
		if (nonEmptyOpertors.isEmpty()) {
			this.operators.add(null);
		} else {
			this.operators.addAll(nonEmptyOpertors);
		}
	}

	@Deprecated
	public final String getOperatorsString() {
		final StringBuilder operatorsString = new StringBuilder();
		for (final String operator : this.operators) {
			if (operatorsString.length() > 0) {
				operatorsString.append(',');
			}
			operatorsString.append(operator);
		}
		// Entries are joined with commas, so a list holding only null gives the string "null".
		return (this.operators.size() > 0) ? operatorsString.toString() : null;
	}

	public final List<String> getOperators() {
		return this.operators;
	}

	public final List<String> getSerials() {
		return this.serials;
	}

	/**
	 * Both lists are cleared first because the collect methods only add to them.
	 */
	public final void refresh(final Context context) {
		this.operators.clear();
		this.serials.clear();
		this.collectSerials(context);
	}
}
