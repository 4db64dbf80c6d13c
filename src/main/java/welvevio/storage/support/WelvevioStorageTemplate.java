package welvevio.storage.support;

/**
 * Addresses of the storage service: storageUrl takes uploads, volumeUrl serves the stored files.
 */
public class WelvevioStorageTemplate {

    private String storageUrl;
    private String volumeUrl;

    public void setStorageUrl(String storageUrl) {
        this.storageUrl = storageUrl;
    }

    public void setVolumeUrl(String volumeUrl) {
        this.volumeUrl = volumeUrl;
    }
}
