/*
 * Static factories for preset content payloads and extension event payloads. Each one creates the
 * object and stamps a fixed string, through setType for content kinds or setEvent for events. It
 * then copies its arguments into the matching fields. Callers get objects whose type or event
 * string always matches their class.
 */
package welvevio.notifier.protocol.packet.payload;

import welvevio.notifier.protocol.model.Device;
import welvevio.notifier.protocol.packet.payload.extension.MultiSignOnEvent;
import welvevio.notifier.protocol.packet.payload.extension.OnlineEvent;
import welvevio.notifier.protocol.packet.payload.extension.SubscribeEvent;
import welvevio.notifier.protocol.packet.payload.extension.UnSubscribeEvent;
import welvevio.notifier.protocol.packet.payload.preset.AudioPayload;
import welvevio.notifier.protocol.packet.payload.preset.ImagePayload;
import welvevio.notifier.protocol.packet.payload.preset.LinkPayload;
import welvevio.notifier.protocol.packet.payload.preset.LocationPayload;
import welvevio.notifier.protocol.packet.payload.preset.TextPayload;
import welvevio.notifier.protocol.packet.payload.preset.VideoPayload;

public class Payloads {

	/**
	 * The argument order is mimeType then mediaId, the reverse of the setter calls. image and
	 * video use the same order.
	 */
	public static AudioPayload audio(String mimeType, String mediaId) {
		AudioPayload payload = new AudioPayload();
		payload.setType("audio");
		payload.setMediaId(mediaId);
		payload.setMimeType(mimeType);

		return payload;
	}

	public static ImagePayload image(String mimeType, String mediaId) {
		ImagePayload payload = new ImagePayload();
		payload.setType("image");
		payload.setMediaId(mediaId);
		payload.setMimeType(mimeType);

		return payload;
	}

	/**
	 * Reuses the two-argument image() so that type, media id and mime type are set the same way,
	 * then adds the thumbnail id.
	 */
	public static ImagePayload image(String mimeType, String mediaId, String thumbnailMediaId) {
		ImagePayload payload = Payloads.image(mimeType, mediaId);
		payload.setThumbnailId(thumbnailMediaId);

		return payload;
	}

	public static LinkPayload link(String title, String url) {
		LinkPayload payload = new LinkPayload();
		payload.setType("link");
		payload.setTitle(title);
		payload.setUrl(url);

		return payload;
	}

	/**
	 * lat goes to latitude and lng to longitude, with no range check, so 91.0 is stored as given.
	 */
	public static LocationPayload location(double lat, double lng) {
		LocationPayload payload = new LocationPayload();
		payload.setType("location");
		payload.setLatitude(lat);
		payload.setLongitude(lng);

		return payload;
	}

	/**
	 * The memberId argument is stored through setUserId, together with the device the event
	 * concerns.
	 */
	public static MultiSignOnEvent multiSignOn(String memberId, Device device) {
		MultiSignOnEvent event = new MultiSignOnEvent();
		event.setEvent("multi-sign-on");
		event.setUserId(memberId);
		event.setDevice(device);

		return event;
	}

	/**
	 * Stores memberId as the user id and the online flag as given, true or false.
	 */
	public static OnlineEvent onlineEvent(String memberId, boolean online) {
		OnlineEvent event = new OnlineEvent();
		event.setEvent("online");
		event.setUserId(memberId);
		event.setOnline(online);

		return event;
	}

	/**
	 * isDiscussion is stored through setDiscussion; unsubscribe fills the same fields and differs
	 * only in its event string.
	 */
	public static SubscribeEvent subscribe(String topicId, String memberId, boolean isDiscussion) {
		SubscribeEvent event = new SubscribeEvent();
		event.setEvent("subscribe");
		event.setTopicId(topicId);
		event.setMemberId(memberId);
		event.setDiscussion(isDiscussion);

		return event;
	}

	/**
	 * Stores the text unchanged through setValue.
	 */
	public static TextPayload text(String text) {
		TextPayload payload = new TextPayload();
		payload.setType("text");
		payload.setValue(text);

		return payload;
	}

	/**
	 * Mirror of subscribe, writing "unsubscribe" as the event name.
	 */
	public static UnSubscribeEvent unsubscribe(String topicId, String memberId, boolean isDiscussion) {
		UnSubscribeEvent event = new UnSubscribeEvent();
		event.setEvent("unsubscribe");
		event.setTopicId(topicId);
		event.setMemberId(memberId);
		event.setDiscussion(isDiscussion);

		return event;
	}

	/**
	 * Same shape as audio and image, with the type string "video".
	 */
	public static VideoPayload video(String mimeType, String mediaId) {
		VideoPayload payload = new VideoPayload();
		payload.setType("video");
		payload.setMediaId(mediaId);
		payload.setMimeType(mimeType);

		return payload;
	}

}
