/*
 * Declares one contract for turning objects into bytes, text or streams and back, and for
 * converting one object into another type. Callers can switch between the JSON, FST and XML
 * implementations, which are held here as constants.
 */
package welvevio.marshaller;

import java.io.InputStream;
import java.io.OutputStream;

import welvevio.lang.Typer;
import welvevio.marshaller.fst.FstMarshaller;
import welvevio.marshaller.json.JacksonJsonMarshaller;
import welvevio.marshaller.xml.JacksonXmlMarshaller;

/**
 * 对象序列化/反序列化工具对应的接口。
 *
 */
public interface WelvevioMarshaller {

    /**
     * Each constant is its implementation's shared singleton, so all users of the interface share
     * one lazily built mapper per format.
     */
    WelvevioMarshaller JSON = JacksonJsonMarshaller.getInstance();
    WelvevioMarshaller FST = FstMarshaller.getInstance();
    WelvevioMarshaller XML = JacksonXmlMarshaller.getInstance();

    <T> T unmarshall(byte[] e, Typer<T> typer);

    <T> T unmarshall(byte[] e, Class<T> klass);

    <T> T unmarshall(String e, Typer<T> typer);

    <T> T unmarshall(String e, Class<T> klass);

    <T> T unmarshall(InputStream e, Class<T> klass);

    <T> T unmarshall(InputStream e, Typer<T> typer);

    <T> byte[] marshall(T e);

    <T> String stringify(T e);

    <T> T convert(Object e, Class<T> klass);

    <T> T convert(Object e, Typer<T> typer);

    <T> void marshall(T e, OutputStream out);
}
