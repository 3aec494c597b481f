package com.app.devlib.util.retrofit;

public class TokenUtils {

    /**
     * expire is the token's expiry in epoch seconds (0 when none is saved). Returns the seconds
     * the token is still valid for, or 0 once it has expired.
     */
    public static int checkIsExpire(long expire) {
        long left = expire - System.currentTimeMillis() / 1000L;
        return left > 0 ? (int) Math.min(left, Integer.MAX_VALUE) : 0;
    }
}
