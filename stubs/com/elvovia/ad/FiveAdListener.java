/*
 * Plain stand-in for the Five ad SDK (not rebuilt: an ad service), under the names the app calls:
 * a(ad, error) reports a failure, b(ad) a load, c(ad) a click; the others are further ad events.
 */
package com.elvovia.ad;

public interface FiveAdListener {
    enum ErrorCode {
        NETWORK_ERROR, NO_CACHED_AD, NO_FILL, BAD_APP_ID, BAD_SLOT_ID, INVALID_STATE, UNSUPPORTED_OS_VERSION, SUPPRESSED
    }

    void a(FiveAdInterface ad);

    void a(FiveAdInterface ad, ErrorCode errorCode);

    void b(FiveAdInterface ad);

    void c(FiveAdInterface ad);

    void d(FiveAdInterface ad);

    void e(FiveAdInterface ad);

    void f(FiveAdInterface ad);

    void g(FiveAdInterface ad);

    void h(FiveAdInterface ad);

    void i(FiveAdInterface ad);

    void j(FiveAdInterface ad);

    void k(FiveAdInterface ad);
}
