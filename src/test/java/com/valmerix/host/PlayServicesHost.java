/*
 * Robolectric shadows that stand in for Play services: one reports them available, the other
 * builds an unsigned, JWT-shaped token locally instead of asking a server. Each is a separate
 * static nested class so a test lists only the shadows it needs.
 */
package com.valmerix.host;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The host's Google Play services, for tests of screens that use Google sign-in: it is installed
 * (GooglePlayServicesUtilLight) and hands out OAuth access tokens (GoogleAuthUtil). A token names
 * the account and the granted scope in its middle part, as the API server replacement's People API
 * reads it. Use as FriendsActivity2Test does, instrumenting the two shadowed classes alone:
 * {@code @Config(instrumentedPackages = {"com.google.android.gms.common.GooglePlayServicesUtilLight",
 * "com.google.android.gms.auth.GoogleAuthUtil"}, shadows = {PlayServicesHost.Installed.class,
 * PlayServicesHost.Tokens.class})}. Instrumenting their whole packages fails with a VerifyError in
 * Api$ApiOptions$NoOptions.
 */
public final class PlayServicesHost {

    private PlayServicesHost() {
    }

    @Implements(GooglePlayServicesUtilLight.class)
    public static class Installed {
        /**
         * Always reports SUCCESS, whatever minimum version is asked for, so callers go on as if
         * services were current.
         */
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(GoogleAuthUtil.class)
    public static class Tokens {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) throws Exception {
            // Strips the oauth2: prefix callers put before scopes, so "oauth2:profile email"
            // becomes the scope claim "profile email"; the ^ anchor touches only a leading prefix.
            JSONObject claims = new JSONObject().put("email", accountName).put("scope", scope.replaceFirst("^oauth2:", ""));
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            // Joins header and claims as base64url without padding, then ends in a dot, giving
            // header.payload. with an empty signature, three dot-separated parts; the header is
            // the same text on every call.
            return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        }
    }
}
