package app.auth;

import app.http.auth.AuthCacheProvider;
import app.http.auth.AuthScopeKey;
import app.http.auth.AuthState;
import app.http.protocol.HttpContext;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 认证缓存实现类。
 */
public class AuthCacheStore implements AuthCacheProvider {
    public final ConcurrentHashMap<AuthScopeKey, AuthState> entries = new ConcurrentHashMap<>();

    @Override
    public AuthState get(AuthScopeKey key, HttpContext context) {
        // Lookup uses only the key; the context argument is ignored.
        return CacheLookup.get(entries, key);
    }

    @Override
    public String toString() {
        // Prints only the keys, so stored auth state is not included.
        return entries.keySet().toString();
    }

}
