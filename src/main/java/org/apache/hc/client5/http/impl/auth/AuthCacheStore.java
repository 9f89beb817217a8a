/*
 * Credentials provider backed by a concurrent map from AuthScope to Credentials; each lookup
 * passes the map and the requested scope to CredentialsMatcher.
 */
package org.apache.hc.client5.http.impl.auth;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.Credentials;
import org.apache.hc.client5.http.auth.CredentialsProvider;
import org.apache.hc.core5.http.protocol.HttpContext;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 认证缓存实现类。
 */
public class AuthCacheStore implements CredentialsProvider {
    /**
     * No add method exists, so the map is filled through this public field. toString prints only
     * its scopes, not the credentials.
     */
    public final ConcurrentHashMap<AuthScope, Credentials> entries = new ConcurrentHashMap<>();

    @Override
    public Credentials getCredentials(AuthScope key, HttpContext context) {
        return CredentialsMatcher.matchCredentials(entries, key);
    }

    @Override
    public String toString() {
        return entries.keySet().toString();
    }

}
