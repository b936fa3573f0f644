package com.welrira.net.protocol;

import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.Message2.MessageHeader;
import com.welrira.net.protocol.request.*;
import com.welrira.net.protocol.request.additional.*;
import com.welrira.net.protocol.request.extended.*;
import com.welrira.net.protocol.response.*;
import com.welrira.net.protocol.response.additional.*;
import com.welrira.net.protocol.response.extended.*;

import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * Maps a received message header to a fresh packet instance. A single registry exists, created in
 * the static initializer and keyed by protocol version 3.
 */
public final class PacketRegistry implements PacketFactory {
	/// One prototype instance per known packet type.
	private static final Message2[] packetPrototypes = {
		new ControlPacket(), new HelloPacket(),
		new Request01(), new Response01(),
		new Request02(), new Response02(),
		new Request03(), new Response03(),
		new Request04(), new Response04(),
		new Request05(), new Response05(),
		new Request06(), new Response06(),
		new Request07(), new Response07(),
		new Request08(), new Response08(),
		new Request09(), new Response09(),
		new Request10(), new Response10(),
		new Request11(), new Response11(),
		new Request12(), new Response12(),
		new Request13(), new Response13(),
		new Request14(), new Response14(),
		new Request15(), new Response15(),
		new Request16(), new Response16(),
		new Request17(), new Response17(),
		new Request18(), new Response18(),
		new Request19(), new Response19(),
		new Request20(), new Response20(),
		new Request21(), new Response21(),
		new Request22(), new Response22(),
		new Request23(), new Response23(),
		new Request24(), new Response24(),
		new Request25(), new Response25(),
		new Request26(), new Response26(),
		new Request27(), new Response27(),
		new Request28(), new Response28(),
		new Request29(), new Response29(),
		new Request30(), new Response30(),
		new Request31(), new Response31(),
		new Request32(), new Response32(),
		new Request33(), new Response33(),
		new Request34(), new Response34(),
		new ExtraResponse(),
		new Request35(), new Response35(),
		new Request36(), new Response36(),
		new Request37(), new Response37(),
		new Request38(), new Response38(),
		new Request39(), new Response39(),
		new Request40(), new Response40(),
		new Request41(), new Response41(),
		new Request42(), new Response42(),
		new Request43(), new Response43(),
		new Request44(), new Response44(),
		new Request45(), new Response45(),
		new Request46(), new Response46(),
		new Request47(), new Response47(),
		new Request48(), new Response48(),
		new Request49(), new Response49(),
		new Request50(), new Response50(),
		new Request51(), new Response51(),
		new Request52(), new Response52(),
		new Request53(), new Response53(),
		new Request54(), new Response54(),
		new Request55(), new Response55(),
		new Request56(), new Response56(),
		new Request57(), new Response57(),
		new Request58(), new Response58(),
		new Request59(), new Response59(),
		new Request60(), new Response60(),
		new Request61(), new Response61(),
		new Request62(), new Response62(),
		new Request63(), new Response63(),
		new Request64(), new Response64(),
		new Request65(), new Response65(),
		new Request66(), new Response66(),
		new Request67(), new Response67(),
		new Request68(), new Response68(),
		new Request69(), new Response69(),
		new Request70(), new Response70(),
		new Request71(), new Response71(),
		new Request72(), new Response72(),
		new Request73(), new Response73(),
		new Request74(), new Response74(),
		new Request75(), new Response75(),
		new Request76(), new Response76(),
		new Request77(), new Response77(),
		new Request78(), new Response78(),
		new MediaUpdateRequest(), new MediaUpdateResponse(),
		new Request80(), new Response80(),
		new Request81(), new Response81(),
		new Request82(), new Response82(),
		new Request83(), new Response83(),
		new Request84(), new Response84(),
		new Request85(), new Response85(),
		new Request86(), new Response86(),
		new Request87(), new Response87(),
		new Request88(), new Response88(),
		new Request89(), new Response89(),
		new Request90(), new Response90(),
		new Request91(), new Response91(),
		new Request92(), new Response92(),
		new Request93(), new Response93(),
		new Request94(), new Response94(),
		new Request95(), new Response95(),
		new Request96(), new Response96(),
		new Request97(), new Response97(),
		new Request98(), new Response98(),
		new Request99(), new Response99(),
	};

	/**
	 * Only one group is registered. Its id is fixed at 3, so a second group here would fail with a
	 * duplicate-id exception.
	 */
	private static final PacketGroup[] groups = {
		new PacketGroup(packetPrototypes),
	};
	private static final Hashtable instances = new Hashtable();

	static {
	    // The registry is built during class initialization, so a duplicate message id in the
	    // prototypes fails class loading rather than failing at first use.
	    if (instances.put(new Integer(3), new PacketRegistry(groups)) != null)
			throw new IllegalArgumentException("Duplicate:" + 3);
	}

	/**
	 * Always looks up version 3. The exception can only be thrown if the static initializer did
	 * not store that entry.
	 */
	public static PacketRegistry getInstance() {
		final Integer version = new Integer(3);
		final PacketRegistry result = (PacketRegistry) instances.get(version);
		if (result == null)
			throw new NoSuchElementException(version.toString());
		return result;
	}

	private final Hashtable groupsById = new Hashtable();

	/**
	 * Indexes groups by id. A repeated id throws, so that one group cannot silently replace
	 * another.
	 */
	private PacketRegistry(PacketGroup[] gTmp) {
		for (int i = 0; i < gTmp.length; ++i) {
			final PacketGroup g = gTmp[i];
			if (groupsById.put(new Integer(g.id), g) != null)
				throw new IllegalArgumentException("Duplicate:" + g);
		}
	}

	@Override
	public final Message2 createPacket(
		final MessageHeader handle, final RecordSet storage)
	{
		// The header's version selects the group. Any version other than 3 has no group and is
		// rejected as a mismatch.
		final PacketGroup g = (PacketGroup) groupsById.get(new Integer(handle.version));
		if (g == null)
			throw new RuntimeException("Mismatch:" + handle);

		// The message id selects the concrete class. An id that is not among the prototypes fails
		// here rather than yielding an empty packet.
		final Class clazz = (Class) g.classesById.get(new Integer(handle.messageId));
		if (clazz == null)
			throw new RuntimeException("Unknown packet: " + handle);

		// A new instance is created for every message, so packets never share field state. The
		// record set is then copied into it.
		Message2 result = PacketGroup.instantiate(clazz);
		result.copyFrom(storage);
		return result;
	}

	protected static final class PacketGroup {
		final int id;
		final Hashtable classesById = new Hashtable();

		/**
		 * Every prototype's header.messageId must be unique within the group. The first repeat
		 * aborts construction.
		 */
		PacketGroup(Message2[] product) {
			this.id = 3;

			for (int i = 0; i < product.length; ++i) {
				final Message2 packet = product[i];
				final Integer messageId = new Integer(packet.header.messageId);
				if (classesById.containsKey(messageId))
					throw new IllegalArgumentException("Duplicate: " + messageId);
				// Stores the class, not the prototype. Instantiating it once here checks that a
				// public no-argument constructor works before any traffic arrives.
				classesById.put(messageId, instantiate(packet.getClass()).getClass());
			}
		}

		/**
		 * Wraps any reflection failure, checked or not, in an unchecked exception. Only the
		 * exception's text is kept.
		 */
		static Message2 instantiate(Class clazz) {
			try {
				return (Message2) clazz.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
		}
	}

}
