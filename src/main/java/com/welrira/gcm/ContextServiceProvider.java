/*
 * Declares the one accessor through which GcmService hands its bound ContextService to the
 * notification classes.
 */
package com.welrira.gcm;

import com.welrira.services.context.ContextService;

public interface ContextServiceProvider {

	ContextService getContextService();
}
