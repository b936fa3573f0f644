/*
 * Extends Locatable with access to an associated Warning protocol object.
 */
package com.welrira.datamodel.maps;

import com.welrira.net.protocol.objects.Warning;

public interface ProtoLocatable extends Locatable {
	Warning getProtoData();
}
