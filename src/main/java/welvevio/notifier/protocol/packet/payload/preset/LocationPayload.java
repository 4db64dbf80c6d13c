/*
 * A location payload holding a type tag and a latitude and longitude pair, which marshall turns
 * into JSON through the shared JSON marshaller.
 */
package welvevio.notifier.protocol.packet.payload.preset;

import welvevio.marshaller.WelvevioMarshaller;
import welvevio.notifier.protocol.packet.payload.Payload;

public class LocationPayload implements Payload {

    private String type;
    /**
     * These are primitive doubles, so an unset coordinate stays 0.0 rather than null and cannot be
     * told apart from a real zero.
     */
    private double latitude;
    private double longitude;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String marshall() {
        return WelvevioMarshaller.JSON.stringify(this);
    }

}
