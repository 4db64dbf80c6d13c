/*
 * Reads and writes JSON through one Jackson ObjectMapper, which getObjectMapper builds on first
 * use and configures before sharing it. Reading methods turn a Typer into a Jackson type, and the
 * Class overloads wrap the class in a Typer. Empty or missing input reads as null, and a null
 * value writes as an empty array or string, so marshall(null) passed back to unmarshall gives
 * null. Jackson I/O failures are rethrown with the original message appended.
 */
package welvevio.marshaller.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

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
 * 这是基于Jackson完成JSON序列化和反序列化操作的工具对象。
 *
 */
public class JacksonJsonMarshaller implements WelvevioMarshaller {

    private static final JacksonJsonMarshaller INSTANCE = new JacksonJsonMarshaller();
    private volatile ObjectMapper _mapper;

    public static JacksonJsonMarshaller getInstance() {
        return INSTANCE;
    }

    /**
     * Writes omit null properties. Reads ignore unknown or ignored properties and invalid
     * subtypes, and a JSON null for a primitive becomes its default, such as 0 or false. Single
     * quotes are accepted but field names must be quoted, so {'id':1} parses and {id:1} fails. An
     * override replaces all of this unless it calls super.
     */
    protected void configure(ObjectMapper mapper) {
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.disable(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE);
        mapper.disable(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES);
        mapper.disable(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES);

        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, false);
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
    }

    @Override
    public <T> T unmarshall(byte[] in, Typer<T> typer) {
        if (Arrays.isEmpty(in)) {
            return null;
        }

        try {
            return getObjectMapper().readValue(in, 0, in.length, TypeFactory.defaultInstance().constructType(typer.asType()));
        } catch (IOException e) {
            throw new WelvevioMarshallerException("JSON数据读取对象异常:" + e.getMessage(), e);
        }
    }

    @Override
    public <T> T unmarshall(String in, Typer<T> typer) {
        // Blank text, as Strings.isBlank judges it, returns null instead of a parse error.
        if (Strings.isBlank(in)) {
            return null;
        }

        try {
            return getObjectMapper().readValue(in, TypeFactory.defaultInstance().constructType(typer.asType()));
        } catch (IOException e) {
            throw new WelvevioMarshallerException("JSON数据读取对象异常:" + e.getMessage(), e);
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
        // Only a null stream short-circuits; an empty stream still reaches Jackson, which reports
        // the missing content as an error that is wrapped below.
        if (in == null) {
            return null;
        }

        try {
            return getObjectMapper().readValue(in, TypeFactory.defaultInstance().constructType(typer.asType()));
        } catch (IOException e) {
            throw new WelvevioMarshallerException("JSON数据读取对象异常:" + e.getMessage(), e);
        }
    }

    @Override
    public <T> byte[] marshall(T e) {
        if (e == null) {
            return Arrays.EMPTY_BYTE_ARRAY;
        }
        try {
            return getObjectMapper().writeValueAsBytes(e);
        } catch (Exception ex) {
            throw new WelvevioMarshallerException("JSON数据写入对象异常:" + ex.getMessage(), ex);
        }
    }

    @Override
    public <T> String stringify(T e) {
        if (e == null) {
            return "";
        }
        try {
            return getObjectMapper().writeValueAsString(e);
        } catch (Exception ex) {
            throw new WelvevioMarshallerException("JSON数据写入对象异常:" + ex.getMessage(), ex);
        }
    }

    @Override
    public <T> T convert(Object e, Class<T> klass) {
        // The conversion runs in memory through the same configured mapper, so a Map with an extra
        // key still converts to a bean that lacks that property.
        return getObjectMapper().convertValue(e, klass);
    }

    @Override
    public <T> T convert(Object e, Typer<T> typer) {
        return getObjectMapper().convertValue(e, TypeFactory.defaultInstance().constructType(typer.asType()));
    }

    @Override
    public <T> void marshall(T e, OutputStream out) {
        Validates.notNull(out, "目标输出流不允许为null");

        try {
            // Unlike marshall(T), this method does not special-case a null value and hands it to
            // Jackson as is.
            getObjectMapper().writeValue(out, e);
        } catch (IOException ex) {
            throw new WelvevioMarshallerException("JSON数据写入对象异常:" + ex.getMessage(), ex);
        }
    }

    protected ObjectMapper getObjectMapper() {
        // The volatile field is read once into a local, and the mapper is fully configured before
        // it is published, so other threads never see a half-configured one. Concurrent first
        // calls may each build a mapper.
        ObjectMapper mapper = _mapper;
        if (mapper == null) {
            mapper = new ObjectMapper();
            this.configure(mapper);
            _mapper = mapper;
        }

        return mapper;
    }

}
