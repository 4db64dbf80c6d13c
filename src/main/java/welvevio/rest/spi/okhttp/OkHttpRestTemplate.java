/*
 * Adds JSON convenience calls on top of the inherited OkHttp-based HTTP template. Each Class-based
 * overload wraps the class with Typers.type and forwards to its Typer overload. That overload
 * builds the request through the inherited verb method, sends it with execute, and decodes the
 * response body as JSON into the requested type. The constructor puts JSON Content-Type and Accept
 * entries into the default headers, so requests built afterwards carry them.
 */
package welvevio.rest.spi.okhttp;

import welvevio.http.HttpBodyRequest;
import welvevio.http.HttpConstants;
import welvevio.http.spi.okhttp.OkHttpTemplate;
import welvevio.lang.Typer;
import welvevio.lang.Typers;
import welvevio.rest.WelvevioRestTemplate;

public class OkHttpRestTemplate extends OkHttpTemplate implements HttpConstants, WelvevioRestTemplate {

    public OkHttpRestTemplate() {
        getDefaultHeaders().put("Content-Type", "application/json; charset=utf-8");
        getDefaultHeaders().put("Accept", "application/json; charset=utf-8");
    }

    /**
     * Passing null as the payload makes the three-argument overload send no JSON body.
     */
    public <T> T delete(String url, Class<T> clazz) {
        return delete(url, null, clazz);
    }

    public <T> T delete(String url, Object object, Class<T> clazz) {
        return delete(url, object, Typers.type(clazz));
    }

    public <T> T delete(String url, Object object, Typer<T> typer) {
        // DELETE is given a body request only so that an optional JSON payload can be attached;
        // with a null object nothing is written into it before execute.
        HttpBodyRequest bodyRequest = delete(url).body();

        if (object != null) {
            bodyRequest.json(object);
        }

        return bodyRequest.execute().body().json(typer);
    }

    public <T> T get(String url, Class<T> clazz) {
        return get(url, Typers.type(clazz));
    }

    public <T> T get(String url, Typer<T> typer) {
        return get(url).execute().body().json(typer);
    }

    public <T> T head(String url, Class<T> clazz) {
        return head(url, Typers.type(clazz));
    }

    public <T> T head(String url, Typer<T> typer) {
        return head(url).execute().body().json(typer);
    }

    public <T> T patch(String url, Object object, Class<T> clazz) {
        return patch(url, object, Typers.type(clazz));
    }

    public <T> T patch(String url, Object object, Typer<T> typer) {
        return patch(url).body().json(object).execute().body().json(typer);
    }

    public <T> T post(String url, Object object, Class<T> clazz) {
        return post(url, object, Typers.type(clazz));
    }

    public <T> T post(String url, Object object, Typer<T> typer) {
        return post(url).body().json(object).execute().body().json(typer);
    }

    public <T> T put(String url, Object object, Class<T> clazz) {
        return put(url, object, Typers.type(clazz));
    }

    public <T> T put(String url, Object object, Typer<T> typer) {
        return put(url).body().json(object).execute().body().json(typer);
    }
}
