/*
 * Serializes objects with FST, using a binary configuration for byte arrays and streams and a JSON
 * configuration for strings; conversion is delegated to the Jackson JSON marshaller. Each helper
 * is built by its getter on first use, and every method goes through the getters rather than the
 * fields. Data must be read back through the pairing it was written with: marshall with a byte or
 * stream unmarshall, and stringify with unmarshall(String).
 */
package welvevio.marshaller.fst;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.nustaq.serialization.FSTConfiguration;

import welvevio.lang.Typer;
import welvevio.lang.Typers;
import welvevio.lang.helper.Streams;
import welvevio.marshaller.WelvevioMarshaller;
import welvevio.marshaller.WelvevioMarshallerException;
import welvevio.marshaller.json.JacksonJsonMarshaller;

/**
 * 基于FST来实现的序列化/反序列化的工具实现。
 *
 */
public class FstMarshaller implements WelvevioMarshaller {

    private static final FstMarshaller INSTANCE = new FstMarshaller();
    private FSTConfiguration _byteArray;
    private JacksonJsonMarshaller _jackson;
    private FSTConfiguration _json;

    public static FstMarshaller getInstance() {
        return INSTANCE;
    }

    protected FSTConfiguration getByteArray() {
        if (_byteArray == null) {
            _byteArray = FSTConfiguration.createDefaultConfiguration();
        }
        return _byteArray;
    }

    protected FSTConfiguration getJson() {
        if (_json == null) {
            _json = FSTConfiguration.createJsonConfiguration(true, true);
        }
        return _json;
    }

    protected JacksonJsonMarshaller getJackson() {
        if (_jackson == null) {
            _jackson = JacksonJsonMarshaller.getInstance();
        }
        return _jackson;
    }

    @Override
    public <T> T unmarshall(byte[] in, Typer<T> typer) {
        // The Typer is not consulted, because the class to build comes from the encoded bytes. The
        // cast is unchecked, so a type mismatch shows up as a ClassCastException where the caller
        // assigns the result.
        return (T) getByteArray().asObject(in);
    }

    @Override
    public <T> T unmarshall(byte[] in, Class<T> klass) {
        return unmarshall(in, Typers.type(klass));
    }

    @Override
    public <T> T unmarshall(String in, Typer<T> typer) {
        // The text is encoded as UTF-8 and read with the JSON configuration, the counterpart of
        // stringify; the Typer is unused here as well.
        return (T) getJson().asObject(in.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public <T> T unmarshall(String in, Class<T> klass) {
        return unmarshall(in, Typers.type(klass));
    }

    @Override
    public <T> T unmarshall(InputStream in, Typer<T> typer) {
        try {
            // The whole stream is read into memory before it is decoded as a byte array.
            byte[] result = Streams.toByteArray(in);
            return unmarshall(result, typer);
        } catch (IOException e) {
            throw new WelvevioMarshallerException("FST反序列化失败", e);
        }
    }

    @Override
    public <T> T unmarshall(InputStream in, Class<T> klass) {
        return unmarshall(in, Typers.type(klass));
    }

    @Override
    public <T> byte[] marshall(T e) {
        return getByteArray().asByteArray(e);
    }

    @Override
    public <T> String stringify(T e) {
        return getJson().asJsonString(e);
    }

    @Override
    public <T> T convert(Object e, Class<T> klass) {
        // FST has no conversion of its own, so both convert methods use the shared Jackson JSON
        // marshaller and its configured mapper.
        return getJackson().convert(e, klass);
    }

    @Override
    public <T> T convert(Object e, Typer<T> typer) {
        return getJackson().convert(e, typer);
    }

    @Override
    public <T> void marshall(T e, OutputStream out) {
        // The value is serialized before the stream is touched, so a serialization failure leaves
        // out unwritten; only write errors are wrapped.
        byte[] data = marshall(e);
        try {
            Streams.write(data, out);
        } catch (IOException ex) {
            throw new WelvevioMarshallerException("FST序列化失败", ex);
        }
    }

}
