package com.yj.nurse.server;

/** The stand-in server's paths for this area of the app (see StubServer). */
class Home {

    static void register(StubServer s) {
    }
}
