package com.umeng.facebook;

/**
 * Stand-in for a Facebook access token (see FacebookSdk); none is ever granted here.
 */
public class AccessToken {
}
