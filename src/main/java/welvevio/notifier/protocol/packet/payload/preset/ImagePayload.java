/*
 * Payload pointing to a stored image and its thumbnail by id, with the image's MIME type and a
 * type string. marshall passes the whole object to the shared JSON marshaller.
 */
package welvevio.notifier.protocol.packet.payload.preset;

import welvevio.marshaller.WelvevioMarshaller;
import welvevio.notifier.protocol.packet.payload.Payload;

public class ImagePayload implements Payload {

    /**
     * A type string the caller sets; nothing here fills it.
     */
    private String type;
    private String mediaId;
    private String mimeType;
    /**
     * A separate stored id for the thumbnail, distinct from mediaId.
     */
    private String thumbnailId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(String thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    @Override
    public String marshall() {
        return WelvevioMarshaller.JSON.stringify(this);
    }

}
