/*
 * Decides whether a web address may be opened directly or must be routed through an error page.
 * buildErrorPageUrl returns the address unchanged when isTrustedHost accepts its host. Otherwise
 * it picks an error-page base for the configured environment and appends the encoded original
 * address, the current user's token and a check flag as query parameters. isTrustedHost parses the
 * host and tests it against each entry of a fixed host list through matchesHost.
 */
package com.ixravel.teacherhelp;

import com.ixravel.commons.AppConfig;
import com.ixravel.logic.entity.Myself;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class ErrorPageUrls {
    /**
     * Each entry matches a host exactly or as a parent domain. The numeric entry also matches as
     * the leading octets of an IP address.
     */
    private static List<String> TRUSTED_HOSTS = Arrays.asList(new String[]{"classapp.example", "system.eduyun.cn", "192.168", "localhost"});

    public static String buildErrorPageUrl(String url) {
        if (isTrustedHost(url)) {
            return url;
        }

        String errorPageUrl = "";
        // Any environment other than the three named ones falls to the default base.
        switch (AppConfig.instance.environment()) {
            case DEBUG:
                errorPageUrl = errorPageUrl + "https://test-web.classapp.example/h5/#/error-page";
                break;
            case PRE:
                errorPageUrl = errorPageUrl + "https://pre-web.classapp.example/h5/#/error-page";
                break;
            case DEV:
                errorPageUrl = errorPageUrl + "https://dev-web.classapp.example/h5/#/error-page";
                break;
            default:
                errorPageUrl = errorPageUrl + "https://web.classapp.example/h5/#/error-page";
                break;
        }
        // The one-argument URLEncoder.encode uses the platform default charset. The token is
        // appended as it is, without encoding.
        return errorPageUrl + "?jump=" + URLEncoder.encode(url) + "&token=" + Myself.get().getToken() + "&check=need";
    }

    public static boolean isTrustedHost(String url) {
        try {
            // An address that cannot be parsed counts as untrusted, so buildErrorPageUrl routes it
            // through the error page.
            String host = new URL(url).getHost();
            for (String trustedHost : TRUSTED_HOSTS) {
                if (matchesHost(host, trustedHost)) {
                    return true;
                }
            }
            return false;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean matchesHost(String host, String trustedHost) {
        // Covers an exact match or a subdomain. With the entry classapp.example, the host
        // a.classapp.example passes by its suffix.
        if (host.equals(trustedHost) || host.endsWith("." + trustedHost)) {
            return true;
        }
        return host.startsWith(trustedHost + ".") && host.matches("[0-9.]+");
    }

}
