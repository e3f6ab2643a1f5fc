package esign.net;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class EsignCookieStore implements CookieJar {

    public boolean skipModalAdded = false;

    /**
     * Static, so turning it off stops saving in every store instance.
     */
    public static boolean enabled = true;

    public final Set<Cookie> cookies = new HashSet<>();

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (enabled == false) {
            return;
        }
        // A cookie sent again under the same name, domain and path replaces the stored one.
        for (final Cookie cookie : cookies) {
            this.cookies.removeIf(c -> c.name().equals(cookie.name()) && c.domain().equals(cookie.domain())
                    && c.path().equals(cookie.path()));
        }
        this.cookies.addAll(cookies);
        // The extra "skipModal" cookie is added only once per store, built from the first cookie
        // of the first saved response.
        if (!skipModalAdded) {
            Cookie cookie = cookies.get(0);
            Cookie skipModal = new Cookie.Builder()
                    .domain(cookie.domain())
                    .path(cookie.path())
                    .name("skipModal")
                    .value("true")
                    .expiresAt(cookie.expiresAt())
                    .build();
            this.cookies.add(skipModal);
            skipModalAdded = true;
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();

        for (final Cookie cookie : cookies) {
            // Cookies whose expiresAt() is above zero but below the current time are left out; zero
            // or negative values are always sent.
            if (cookie.expiresAt() > 0 && cookie.expiresAt() < System.currentTimeMillis()) {
                continue;
            }
            // Only cookies whose domain and path match the request's URL are sent.
            if (!cookie.matches(url)) {
                continue;
            }
            result.add(cookie);
        }
        return result;
    }
}
