package com.dalrolia.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * All HTTP of the SDK. Static and blocking: call it from a background thread.
 * The text calls return the body, or "" when nothing came back (network error, timeout, empty
 * answer); never null.
 * Setting: when the System property "sdk.server" is set (e.g. "http://127.0.0.1:8080"), the scheme,
 * host and port of every request are replaced by it, path and query kept. Unset, URLs are used as
 * written.
 */
public class ServiceHelper {
    /**
     * Applies to connecting and separately to each read, so a slow but steady answer can take
     * longer than 15 s in total.
     */
    private static final int TIMEOUT = 15000;
    private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    /** POSTs params (k=v&k=v) as a form body. The body comes back for any HTTP status. */
    public static String post(String url, String params) {
        return post(url, params, null);
    }

    /** post with an Authorization header (none when authorization is null). */
    public static String post(String url, String params, String authorization) {
        return text(request("POST", url, params == null ? "" : params, true,
                "Content-Type", CONTENT_TYPE_FORM, "Authorization", authorization));
    }

    /** GETs url followed by params (callers end url with "?"). The body comes back for any HTTP status. */
    public static String get(String url, String params, String contentType) {
        return get(url, params, contentType, null);
    }

    /** get with an Authorization header (none when authorization is null). */
    public static String get(String url, String params, String contentType, String authorization) {
        return text(request("GET", join(url, params), null, true,
                "Content-Type", contentType, "Authorization", authorization));
    }

    /**
     * SOAP 1.1 call: POSTs to website an envelope whose operation is the last path segment of url
     * (namespace: the rest of url), each k=v of params becoming one child element, with url as
     * SOAPAction. Only a 2xx answer's body comes back.
     */
    public static String PostSoap(String website, String url, String params) {
        int slash = url.lastIndexOf('/');
        String operation = url.substring(slash + 1);
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append('<').append(operation).append(" xmlns=\"").append(escape(url.substring(0, slash + 1))).append("\">");
        try {
            for (String pair : (params == null ? "" : params).split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                // Values are URL-decoded and then XML-escaped. A pair with no '=' becomes an empty
                // element.
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
            }
        } catch (Exception e) {
            // A malformed percent-escape in params ends the call with "" before anything is sent.
            return "";
        }
        xml.append("</").append(operation).append("></soap:Body></soap:Envelope>");
        // Errors are not accepted, so a SOAP fault sent with a non-2xx status comes back as ""
        // instead of its body.
        return text(request("POST", website, xml.toString(), false,
                "Content-Type", "text/xml; charset=utf-8", "SOAPAction", "\"" + url + "\""));
    }

    /** GETs url followed by params as raw bytes (images); null when no 2xx answer came back. */
    public static byte[] getBytes(String url, String params) {
        // Error bodies are refused here, so a server error page is never handed to BitmapFactory.
        return request("GET", join(url, params), null, false);
    }

    /** Applies the "sdk.server" setting to url. */
    private static String target(String url) {
        String server = System.getProperty("sdk.server");
        int hostStart = url.indexOf("://");
        if (server == null || server.length() == 0 || hostStart < 0) {
            return url;
        }
        int pathStart = hostStart + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        // One trailing slash is removed so the path's own leading '/' is not doubled.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(pathStart);
    }

    /**
     * Sends one request (headers as name, value pairs; a null value is left out) and returns the
     * body, or null when there is none. acceptErrors: also return the body of a non-2xx answer.
     */
    private static byte[] request(String method, String url, String body, boolean acceptErrors, String... headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target(url)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            for (int i = 0; i + 1 < headers.length; i += 2) {
                if (headers[i + 1] != null && headers[i + 1].length() > 0) {
                    connection.setRequestProperty(headers[i], headers[i + 1]);
                }
            }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // Sends a Content-Length equal to the UTF-8 byte count instead of buffering or
                // chunking the body.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            if (!ok && !acceptErrors) {
                return null;
            }
            // getErrorStream can be null for an error answer with no body; that counts as no body.
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                result.write(buffer, 0, read);
            }
            in.close();
            return result.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String join(String url, String params) {
        return params == null ? url : url + params;
    }

    private static String text(byte[] body) {
        if (body == null) {
            return "";
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    private static String escape(String value) {
        // & is replaced first so the entities added after it are not escaped twice.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
