/*
 * Reads and writes XML through a Jackson XmlMapper, handling empty input and null values as the
 * JSON marshaller does and wrapping failures in WelvevioMarshallerException. getMapper creates the
 * mapper on first use from the module that createModule returns, and every operation, including
 * convert, goes through it. Unlike the JSON marshaller, no deserialization or parser features are
 * changed, so Jackson's defaults apply, such as failing on unknown elements.
 */
package welvevio.marshaller.xml;

import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import welvevio.lang.Typer;
import welvevio.lang.Typers;
import welvevio.lang.helper.Arrays;
import welvevio.lang.helper.Strings;
import welvevio.lang.helper.Validates;
import welvevio.marshaller.WelvevioMarshaller;
import welvevio.marshaller.WelvevioMarshallerException;

/**
 * 基于Jackson的XML序列化工具。
 *
 */
public class JacksonXmlMarshaller implements WelvevioMarshaller {

    private static final JacksonXmlMarshaller INSTANCE = new JacksonXmlMarshaller();
    private XmlMapper _mapper;

    public static JacksonXmlMarshaller getInstance() {
        return INSTANCE;
    }

    @Override
    public <T> T unmarshall(byte[] in, Typer<T> typer) {
        if (Arrays.isEmpty(in)) {
            return null;
        }

        try {
            // The whole array is read from offset 0, and the Typer becomes a Jackson type so a
            // generic target such as List<Foo> keeps its element type.
            return getMapper().readValue(in, 0, in.length, TypeFactory.defaultInstance().constructType(typer.asType()));
        } catch (IOException e) {
            throw new WelvevioMarshallerException("XML数据读取对象异常:" + e.getMessage(), e);
        }
    }

    @Override
    public <T> T unmarshall(String in, Typer<T> typer) {
        if (Strings.isBlank(in)) {
            return null;
        }

        try {
            return getMapper().readValue(in, TypeFactory.defaultInstance().constructType(typer.asType()));
        } catch (IOException e) {
            throw new WelvevioMarshallerException("XML数据读取对象异常:" + e.getMessage(), e);
        }
    }

    @Override
    public <T> T unmarshall(byte[] in, Class<T> klass) {
        return unmarshall(in, Typers.type(klass));
    }

    @Override
    public <T> T unmarshall(String in, Class<T> klass) {
        return unmarshall(in, Typers.type(klass));
    }

    @Override
    public <T> T unmarshall(InputStream in, Class<T> klass) {
        return unmarshall(in, Typers.type(klass));
    }

    @Override
    public <T> T unmarshall(InputStream in, Typer<T> typer) {
        if (in == null) {
            return null;
        }

        try {
            return getMapper().readValue(in, TypeFactory.defaultInstance().constructType(typer.asType()));
        } catch (IOException e) {
            throw new WelvevioMarshallerException("XML数据读取对象异常:" + e.getMessage(), e);
        }
    }

    @Override
    public <T> byte[] marshall(T e) {
        if (e == null) {
            return Arrays.EMPTY_BYTE_ARRAY;
        }

        try {
            return getMapper().writeValueAsBytes(e);
        } catch (Exception ex) {
            // Every Exception is caught, so any write failure, not only an I/O one, reaches the
            // caller wrapped.
            throw new WelvevioMarshallerException("XML数据写入对象异常:" + ex.getMessage(), ex);
        }
    }

    @Override
    public <T> String stringify(T e) {
        if (e == null) {
            return "";
        }

        try {
            return getMapper().writeValueAsString(e);
        } catch (Exception ex) {
            throw new WelvevioMarshallerException("XML数据写入对象异常:" + ex.getMessage(), ex);
        }
    }

    @Override
    public <T> T convert(Object e, Class<T> klass) {
        // The conversion uses the XML mapper's settings, although no XML text is produced.
        return getMapper().convertValue(e, klass);
    }

    @Override
    public <T> T convert(Object e, Typer<T> typer) {
        return getMapper().convertValue(e, TypeFactory.defaultInstance().constructType(typer.asType()));
    }

    @Override
    public <T> void marshall(T e, OutputStream out) {
        Validates.notNull(out, "目标输出流不允许为null");

        try {
            getMapper().writeValue(out, e);
        } catch (IOException ex) {
            throw new WelvevioMarshallerException("XML数据写入对象异常:" + ex.getMessage(), ex);
        }
    }

    protected XmlMapper getMapper() {
        if (_mapper == null) {
            // createModule is called only here, once, when the mapper is first needed.
            _mapper = new XmlMapper(this.createModule());
        }

        return _mapper;
    }

    protected JacksonXmlModule createModule() {
        JacksonXmlModule module = new JacksonXmlModule();
        // Collections are written inside a wrapping element and expected that way on read, so a
        // List property tags holding a and b becomes <tags><tags>a</tags><tags>b</tags></tags>.
        module.setDefaultUseWrapper(true);
        return module;
    }

}
