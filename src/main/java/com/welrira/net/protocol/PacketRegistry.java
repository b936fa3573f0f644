/*
 * Maps message headers to packet classes so collected records become typed packets. At class load
 * one prototype of each packet type is built, all are put into a single PacketGroup with id 3, and
 * one registry over that group is stored under version 3 for getInstance. createPacket picks the
 * group by header version and the class by message id, creates a new instance with the no-argument
 * constructor and fills it from the records.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.Packet.MessageHeader;
import com.welrira.net.protocol.request.*;
import com.welrira.net.protocol.request.facebook.*;
import com.welrira.net.protocol.request.session.*;
import com.welrira.net.protocol.errors.*;
import com.welrira.net.protocol.errors.messages.*;
import com.welrira.net.protocol.errors.extended.*;

import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * Only the prototypes' classes and header message ids are kept; a message id listed twice makes
 * class initialisation fail with the IllegalArgumentException from PacketGroup.
 */
public final class PacketRegistry implements PacketFactory {
	/// One prototype instance per known packet type.
	private static final Packet[] packetPrototypes = {
		new HelloMessage(), new HelloPacket(),
		new RegistrationRequest(), new com.welrira.net.protocol.errors.AccountRegistrationResponse(),
		new com.welrira.net.protocol.request.LoginRequest(), new LoginCertResponse(),
		new DeviceRegistrationRequest(), new LoginResponse(),
		new VersionCheckRequest(), new UpdateCheckResponse(),
		new ResourceManifestRequest(), new ResourceManifestResponse(),
		new com.welrira.net.protocol.request.RouteRequest(), new StatusResponse(),
		new RouteDclRequest(), new RouteAlternativesResponse(),
		new PlaceDetailsRequest(), new PlaceDetailsResponse(),
		new SearchRequest(), new FlagResponse(),
		new MapTilesRequest(), new MapTilesResponse(),
		new ConnectionInfoRequest(), new PackagesRequest(),
		new CodeRequest(), new PopupRequest(),
		new VoiceFileRequest(), new LocationReportResponse(),
		new HeartbeatResponse(),
		new EulaRequest(), new EulaResponse(),
		new MarketingConsentRequest(), new MarketingConsentResponse(),
		new FavoritesSyncRequest(), new FavoritesSyncResponse(),
		new MarketJsonRequest(), new JsonResponse(),
		new SyncResponse(),
		new SyncStatusResponse(),
		new UserDataSyncRequest(), new NavigationDataResponse(),
		new PasswordRecoveryRequest(), new PasswordRecoveryResponse(),
		new PromptAnswerRequest(), new PromptAnswerResponse(),
		new KeepAliveResponse(),
		new VoiceSampleHashRequest(), new SamplesResponse(),
		new IdRequest(), new SoundResponse(),
		new ConfigResponse(),
		new LegacyResponse(),
		new UserIdRequest(), new com.welrira.net.protocol.errors.StatusRequest(),
		new VariantTypeRequest(), new ProfileResponse(),
		new RankingRequest(), new RankingResponse(),
		new UserProfileRequest(), new com.welrira.net.protocol.errors.UserProfileResponse(),
		new RouteOptionsRequest(), new RouteInfoResponse(),
		new EulaFilesRequest(), new UrlsResponse(),
		new ErrorResponse(),
		new RegulationsAcceptedRequest(), new RegulationsAcceptedResponse(),
		new ResignationRequest(), new BaseResponse(),
		new com.welrira.net.protocol.request.NicknameQueryRequest(), new NicknameQueryResponse(),
		new com.welrira.net.protocol.request.SetFacebookIdentifierRequest(), new FacebookIdentifierResponse(),
		new ClientInfoRequest(), new SyncRequest(),
		new AppVariantRequest(), new AppVariantResponse(),
		new StatsConfigRequest(), new StatsConfigResponse(),
		new PushTokenRequest(), new com.welrira.net.protocol.errors.PushTokenResponse(),
		new NotificationsRequest(), new NotificationResponse(),
		new ServerStatusRequest(), new LogoutRequest(),
		new ProductRequest(), new InfoMessageRequest(),
		new GpsAgreementRequest(), new GpsAgreementResponse(),
		new SsoStatusRequest(), new SsoStatusResponse(),
		new ParkingRequest(), new ParkingResponse(),
		new EulaUrlRequest(), new EulaUrlResponse(),
		new AcceptEulaRequest(), new AcceptEulaResponse(),
		new OauthUrlRequest(), new OauthUrlResponse(),
		new ThanksRequest(), new ThanksResponse(),
		new UserNicknameRequest(), new UserNicknameResponse(),
		new TwitterTrafficRequest(), new TwitterTrafficResponse(),
		new PoiReportRequest(), new PoiReportResponse(),
		new AddressRequest(), new AddressResponse(),
		new PasswordReminderRequest(), new PasswordReminderResponse(),
		new NotificationReportRequest(), new NotificationReportResponse(),
		new ShareTextRequest(), new ContentResponse(),
		new ClearRequest(),
		new com.welrira.net.protocol.request.LandmarkRequest(), new LandmarkResponse(),
		new MessageAnswerRequest(), new MessageAnswerResponse(),
		new EmptyRequest(),
		new LiveRoutesRequest(), new LiveRoutesResponse(),
		new FavoriteLocationOperationsRequest(), new HashResponse(),
		new UBIStatsRequest(), new UBIStatsResponse(),
		new LocationDescriptorRequest(), new InfoResponse(),
		new PzuStatsRequest(), new PzuStatsResponse(),
		new com.welrira.net.protocol.request.StatusRequest(), new PromptRequest(),
		new PolicyRequest(), new PolicyResponse(),
		new FacebookRequestP(), new Message1179649(),
		new FacebookRequestA(), new Message1179651(),
		new FacebookRequestO(), new Message1179653(),
		new FacebookRequestM(), new Message1179654(),
		new FacebookRequestB(), new Message1179658(),
		new FacebookRequestBase(), new Message1179661(),
		new FacebookRequestI(), new Message1179671(),
		new FacebookRequestC(), new Message1179679(),
		new MediaUpdateRequest(), new MediaUpdateResponse(),
		new FacebookRequestT(), new Message1179680(),
		new FacebookRequestR(), new Message1179681(),
		new FacebookRequestQ(), new Message1179682(),
		new FacebookRequestJ(), new Message1179683(),
		new FacebookRequestG(), new Message1179688(),
		new com.welrira.net.protocol.request.facebook.SetFacebookIdentifierRequest(), new Message1179689(),
		new FacebookRequestF(), new Message1179690(),
		new FacebookRequestD(), new Message1179692(),
		new FacebookRequestS(), new Message1179693(),
		new FacebookRequestN(), new Message1179694(),
		new FacebookRequestE(), new Message1179696(),
		new FacebookRequestU(), new Message1179698(),
		new FacebookRequestL(), new Message1179715(),
		new SessionRequestG(), new ExtendedResponse220001(),
		new SessionRequestA(), new ExtendedResponse220003(),
		new SessionRequestF(), new ExtendedResponse220005(),
		new SessionRequestE(), new ExtendedResponse220006(),
		new SessionRequestC(), new ExtendedResponse22000A(),
		new SessionRequestD(), new ExtendedResponse22000D(),
		new SessionRequestB(), new ExtendedResponse220031(),
	};

	/**
	 * Groups are registered by id, and every PacketGroup takes id 3, so a second group here would
	 * collide.
	 */
	private static final PacketGroup[] groups = {
		new PacketGroup(packetPrototypes),
	};
	/**
	 * Static initialisers run in textual order, so this table exists before the block below fills
	 * it; only version 3 is ever put.
	 */
	private static final Hashtable instances = new Hashtable();

	static {
	    // Hashtable.put returns the previous value, so a non-null result means version 3 was
	    // already taken.
	    if (instances.put(new Integer(3), new PacketRegistry(groups)) != null)
			throw new IllegalArgumentException("Duplicate:" + 3);
	}

	public static PacketRegistry getInstance() {
		final Integer version = new Integer(3);
		// Integer keys compare by value, so a fresh box finds the registry stored at load time.
		final PacketRegistry result = (PacketRegistry) instances.get(version);
		// Reached only if no registry is stored; the message is just "3".
		if (result == null)
			throw new NoSuchElementException(version.toString());
		return result;
	}

	/**
	 * Filled once in the constructor and only read by createPacket afterwards.
	 */
	private final Hashtable groupsById = new Hashtable();

	private PacketRegistry(PacketGroup[] gTmp) {
		for (int i = 0; i < gTmp.length; ++i) {
			final PacketGroup g = gTmp[i];
			// A repeated group id throws, leaving the registry unbuilt.
			if (groupsById.put(new Integer(g.id), g) != null)
				throw new IllegalArgumentException("Duplicate:" + g);
		}
	}

	@Override
	public final Packet createPacket(
		final MessageHeader handle, final RecordSet storage)
	{
		// Any header version other than 3 finds no group; version 4, for example, throws
		// "Mismatch:" plus the header text.
		final PacketGroup g = (PacketGroup) groupsById.get(new Integer(handle.version));
		if (g == null)
			throw new RuntimeException("Mismatch:" + handle);

		// The message id then selects the class recorded from its prototype; an id no prototype
		// carries gives "Unknown packet".
		final Class clazz = (Class) g.classesById.get(new Integer(handle.messageId));
		if (clazz == null)
			throw new RuntimeException("Unknown packet: " + handle);

		// Each call gets a new instance, not the prototype, and copyFrom loads the collected
		// records into it.
		Packet result = PacketGroup.instantiate(clazz);
		result.copyFrom(storage);
		return result;
	}

	/**
	 * Message-id-to-class table for one protocol version.
	 */
	protected static final class PacketGroup {
		final int id;
		final Hashtable classesById = new Hashtable();

		PacketGroup(Packet[] product) {
			// Fixed at 3 whatever prototypes are passed, matching the version the registry is
			// stored under.
			this.id = 3;

			for (int i = 0; i < product.length; ++i) {
				final Packet packet = product[i];
				// Each prototype contributes only its header's message id and its class.
				final Integer messageId = new Integer(packet.header.messageId);
				if (classesById.containsKey(messageId))
					throw new IllegalArgumentException("Duplicate: " + messageId);
				// Instantiating once more makes a packet class without a usable no-argument
				// constructor fail here at class load, not later in createPacket; the stored class
				// equals the prototype's class.
				classesById.put(messageId, instantiate(packet.getClass()).getClass());
			}
		}

		static Packet instantiate(Class clazz) {
			try {
				// Class.newInstance needs an accessible no-argument constructor; any failure
				// becomes a RuntimeException carrying only the original exception's text.
				return (Packet) clazz.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
		}
	}

}
