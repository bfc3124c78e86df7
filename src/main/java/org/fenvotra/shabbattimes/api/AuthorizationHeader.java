/*
 * Builds the value of a signed authorization header for one request URL, reading both keys from
 * system properties and returning an empty string when either is unset. The signed text joins the
 * public key, the current time in seconds and the URL's encoded path and query. The header repeats
 * all of it except the path.
 */
package org.fenvotra.shabbattimes.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;

/**
 * Signs API requests: "h=<public key>|<seconds>; s=<HMAC-SHA1 of that, "|" and the path>". The keys
 * come from the settings api.public.key and api.private.key (Base64); without them no header is
 * built.
 */
public class AuthorizationHeader {

    public static String getSignatureAuthorizationHeader(String url) throws UnsupportedEncodingException {
        String publicKey = System.getProperty("api.public.key", "");
        String privateKey = System.getProperty("api.private.key", "");
        if (publicKey.isEmpty() || privateKey.isEmpty()) {
            return "";
        }
        HttpUrl httpUrl = HttpUrl.get(url);
        String path = httpUrl.encodedPath() + (httpUrl.encodedQuery() != null ? "?" + httpUrl.encodedQuery() : "");
        // %f with Locale.US always gives six decimals and a dot, so a clock of 1234567 ms becomes
        // "1234.567000", giving "<public key>|1234.567000".
        String toSign = String.format(Locale.US, "%s|%f", publicKey, new Date().getTime() * 0.001);
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Base64.decode(privateKey, Base64.DEFAULT), "HmacSHA1"));
            signature = Base64.encodeToString(mac.doFinal((toSign + "|" + path).getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (java.security.GeneralSecurityException e) {
            e.printStackTrace();
            // If the algorithm is unavailable or the key is rejected, a header is still returned,
            // with an empty s= part.
            signature = "";
        }
        return "h=" + toSign + "; s=" + signature;
    }
}
