/*
 * Holds thirteen ResourceVersion slots, resource1 to resource13, as final fields. A nested builder
 * exposes the same thirteen slots as mutable public fields. The public constructor takes the
 * thirteen values plus a trailing byte and delegates to the private one, which assigns each
 * argument to its field in order.
 */
package com.welrira.net.protocol.objects;

public final class ResourceManifest {
	/**
	 * Each slot starts as null and can be set independently. Nothing here checks that any slot was
	 * filled.
	 */
	public final static class ResourceManifestBuilder {
		public ResourceVersion resource1;
		public ResourceVersion resource2;
		public ResourceVersion resource3;
		public ResourceVersion resource4;
		public ResourceVersion resource5;
		public ResourceVersion resource6;
		public ResourceVersion resource7;
		public ResourceVersion resource8;
		public ResourceVersion resource9;
		public ResourceVersion resource10;
		public ResourceVersion resource11;
		public ResourceVersion resource12;
		public ResourceVersion resource13;
	}
	
	public final ResourceVersion resource1;
	public final ResourceVersion resource2;
	public final ResourceVersion resource3;
	public final ResourceVersion resource4;
	public final ResourceVersion resource5;
	public final ResourceVersion resource6;
	public final ResourceVersion resource7;
	public final ResourceVersion resource8;
	public final ResourceVersion resource9;
	public final ResourceVersion resource10;
	public final ResourceVersion resource11;
	public final ResourceVersion resource12;
	public final ResourceVersion resource13;
	
	private ResourceManifest(
			ResourceVersion resource1,
			ResourceVersion resource2,
			ResourceVersion resource3,
			ResourceVersion services,
			ResourceVersion resource5,
			ResourceVersion resource6,
			ResourceVersion resource7,
			ResourceVersion resource8,
			ResourceVersion resource9,
			ResourceVersion resource10,
			ResourceVersion resource11,
			
			ResourceVersion resource12,
			ResourceVersion resource13) {
		
		this.resource1 = resource1;
		this.resource2 = resource2;
		this.resource3 = resource3;
		// The fourth parameter is named services but fills resource4, so argument position, not
		// name, decides the slot.
		this.resource4 = services;
		this.resource5 = resource5;
		this.resource6 = resource6;
		this.resource7 = resource7;
		this.resource8 = resource8;
		this.resource9 = resource9;
		this.resource10 = resource10;
		this.resource11 = resource11;
		
		this.resource12 = resource12;
		this.resource13 = resource13;
	}

	public ResourceManifest(
			ResourceVersion resource1,
			ResourceVersion resource2,
			ResourceVersion resource3,
			ResourceVersion services,
			ResourceVersion resource5,
			ResourceVersion resource6,
			ResourceVersion resource7,
			ResourceVersion resource8,
			ResourceVersion resource9,
			ResourceVersion resource10,
			ResourceVersion resource11,
			
			ResourceVersion resource12,
			ResourceVersion resource13,
			byte dummy) {
		// The byte is never stored. It only gives this constructor a signature distinct from the
		// private thirteen-argument one, so both can exist.
		this(resource1, resource2, resource3, services, resource5, resource6, resource7, resource8, resource9, resource10, resource11, resource12, resource13);
	}
}
