/*
 * Contract for storage: upload named content from a file, a stream or nothing, download by id into
 * a stream, remove one or many ids, and expose storage and volume URLs.
 */
package welvevio.storage;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface WelvevioStorageOperations {

    public boolean download(String id, OutputStream stream);

    public String getStorageUrl();

    public String getVolumeUrl();

    public boolean remove(String id);

    public boolean remove(String[] ids);

    public Storage upload(String name);

    public Storage upload(String name, File file);

    public Storage upload(String name, InputStream input);

    public Storage upload(String name, InputStream input, long length);
}
