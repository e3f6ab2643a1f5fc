/*
 * Sends each request as a form POST through one shared client, so all calls share one connection
 * pool and one cookie store.
 */
package esign.net;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The ESP's HTTP session: form POSTs of one XML parameter, keeping the ESP's cookies. */
public final class EsignHttpClient {

    public static final OkHttpClient client = new OkHttpClient.Builder()
            .cookieJar(new EsignCookieStore())
            .build();

    /** Posts paramName=xml to url and returns the response body; a transport failure or an HTTP error status throws. */
    public static String post(String url, String paramName, String xml) throws IOException {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, before any network
        // work.
        HttpUrl target = HttpUrl.get(url);
        // The property torvenor.server.<host> points the host at another server (base URL).
        String server = System.getProperty("torvenor.server." + target.host());
        if (server != null) {
            // The target becomes the property's base followed by the encoded path of the original
            // url. For example, a base of scheme, host and port with the path /a/b gives that base
            // plus /a/b, and a base that ends in a slash doubles the slash.
            target = HttpUrl.get(server + target.encodedPath());
        }
        Request request = new Request.Builder()
                .url(target)
                .post(new FormBody.Builder().add(paramName, xml).build())
                .build();
        // try-with-resources closes the response and releases its connection, whether the status
        // check throws or the body is read.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("ESP answered HTTP " + response.code());
            }
            // The body is read in full into a string before the response closes.
            return response.body().string();
        }
    }
}
