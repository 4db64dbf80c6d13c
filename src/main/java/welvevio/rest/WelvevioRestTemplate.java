package welvevio.rest;

import welvevio.http.HttpOperation;
import welvevio.lang.Typer;

/**
 * JSON-typed shortcuts over the HTTP operations; each call sends the request and maps the response
 * body to the requested type.
 */
public interface WelvevioRestTemplate extends HttpOperation {

    // DELETE json class
    // DELETE json typer
    <T> T delete(String url, Class<T> clazz);

    <T> T delete(String url, Object object, Class<T> clazz);

    <T> T delete(String url, Object object, Typer<T> typer);

    // GET json class
    // GET json typer
    <T> T get(String url, Class<T> clazz);

    <T> T get(String url, Typer<T> typer);

    // HEAD json class
    // HEAD json typer
    <T> T head(String url, Class<T> clazz);

    <T> T head(String url, Typer<T> typer);

    // PATCH json class
    // PATCH json typer
    <T> T patch(String url, Object object, Class<T> clazz);

    <T> T patch(String url, Object object, Typer<T> typer);

    // POST json class
    // POST json typer
    <T> T post(String url, Object object, Class<T> clazz);

    <T> T post(String url, Object object, Typer<T> typer);

    // PUT json class
    // PUT json typer
    <T> T put(String url, Object object, Class<T> clazz);

    <T> T put(String url, Object object, Typer<T> typer);
}
