/*
 * Value type for a content reference: an optional id and revision plus a digest byte array. It can
 * be read from a property bag, written back with toBag, or built by fromObjects, which SHA-1
 * hashes the serialized bags of other providers. equals and hashCode both compare the digest by
 * content, and toString prints it as upper-case hex.
 */
package com.welrira.net.protocol.objects;

import com.welrira.io.Sha1OutputStream;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.model.storage.StorageWriter;
import java.io.IOException;
import java.util.Arrays;

/**
 * Image reference identified by an optional id and revision plus a required SHA-1 digest, which
 * may be empty.
 */
public final class ContentHash implements PropertyBagProvider {
	/**
	 * Boxed so that a missing id stays null, and toBag then omits the key.
	 */
	public final Long id;
	public final Integer revision;
	/**
	 * Stored as passed in, without copying; equals and hashCode read its contents.
	 */
	public final byte[] sha1;
	
	/**
	 * Empty digest; with a null id and revision, all such refs are equal to one another.
	 */
	public ContentHash() {
		this(new byte[0]);
	}

	public ContentHash(byte[] sha1) {
		this(null, null, sha1);
	}

	public ContentHash(Long id, Integer revision, byte[] sha1) {
		// Only the digest is required, and a null id or revision is allowed.
		if (sha1 == null) throw new NullPointerException();
		this.id = id;
		this.revision = revision;
		this.sha1 = sha1;
	}
	
	public ContentHash(PropertyBag bag) {
		// Reads all three values from the bag; if getBytes yields null, the main constructor
		// throws.
		this(bag.getLong("id"), bag.getInt("revision"), bag.getBytes("sha1"));
	}
	
	/**
	 * The digest covers the serialized bags of all the attributes in order, so reordering them
	 * changes the ref.
	 */
	public static ContentHash fromObjects(PropertyBagProvider... attributes) {
		// The resulting ref has no id or revision, only the digest.
		ContentHash ref = new ContentHash(ContentHash.serialize(attributes));
		return ref;
	}
	
	private static byte[] serialize(PropertyBagProvider... attributes) {
		try {
			Sha1OutputStream sha1 = new Sha1OutputStream();
			// StorageWriter is layered on the hashing stream, so each bag is serialized straight
			// into the digest computation.
			StorageWriter stream = new StorageWriter(sha1);
			// Attributes are written one after another with nothing added between them here, and
			// an empty argument list hashes zero bytes.
			for (PropertyBagProvider attribute : attributes) {
				stream.write(attribute.toBag());
			}
			// Finishing the writer and then closing the hash stream must come before reading the
			// digest, or the bytes may be incomplete.
			stream.flush();
			sha1.close();
			return sha1.digest;
		} catch (IOException e) {
			// The stream only hashes in memory, so the checked exception is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Appends two upper-case hex digits per byte, so a 20-byte digest gives 40 characters and an
	 * empty one adds nothing.
	 */
	private static StringBuffer appendHex(StringBuffer buffer, final byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF avoids sign extension; for example byte -1 becomes "FF" and 10
			// becomes "0A" through the padding below.
			String hex = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();
			if (hex.length() < 2) {
				buffer.append('0');
			}
			buffer.append(hex);
		}
		return buffer;
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		// An absent id or revision is left out of the bag entirely, while sha1 is always written,
		// even when it is empty.
		if (this.id != null) {
			bag.putLong("id", this.id);
		}
		if (this.revision != null) {
			bag.putInt("revision", this.revision);
		}
		bag.putObject("sha1", this.sha1);
		return bag;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((revision == null) ? 0 : revision.hashCode());
		// Arrays.hashCode hashes by content, matching the element comparison in equals, so equal
		// digests give equal hashes; a null id or revision contributes 0.
		result = prime * result + Arrays.hashCode(this.sha1);
		return result;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		// instanceof also rejects null.
		if (!(o instanceof ContentHash)) return false;
		ContentHash r = (ContentHash) o;
		// A null id matches only a null id, and the revision check below works the same way.
		if (this.id == null) {
			if (r.id != null) return false;
		} else if (!this.id.equals(r.id)) return false;
		if (this.revision == null) {
			if (r.revision != null) return false;
		} else if (!this.revision.equals(r.revision)) return false;
		
		// The arrays are compared by content; the reference check skips the loop when both share
		// one array.
		if (this.sha1 != r.sha1) {
			if (r.sha1.length != this.sha1.length) return false;
			for (int i = 0; i < this.sha1.length; i++) {
				if (this.sha1[i] != r.sha1[i]) return false;
			}	
		}
		return true;
	}

	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		// Example: id 5, revision 2 and digest bytes {10, -1} print as [id=5, rev=2, digest=0AFF].
		if (this.id != null) buffer.append("id=").append(this.id).append(", ");
		if (this.revision != null) buffer.append("rev=").append(this.revision).append(", ");
		buffer.append("digest=");
		appendHex(buffer, this.sha1);
		buffer.append("]");
		return buffer.toString();
	}
	
   	public static ContentHash fromStorage(BagHolder holder) {
   		// A null holder gives null rather than an empty ref.
   		return holder != null ? new ContentHash(holder.getBag()) : null;
   	}
}
