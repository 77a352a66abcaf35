/*
 * Exposes the CookieStore an implementing object holds.
 */
package com.lanlevan.module.net.core.okhttp.cookie.store;

public interface HasCookieStore
{
    CookieStore getCookieStore();
}
