// Stand-in for com.badlogic.gdx.backends.android.AndroidApplicationConfiguration (libGDX Android backend;
// the real one needs GL/EGL, which Robolectric lacks). Holds the options the app sets; the stand-in
// backend has no sensors or wake lock, so it reads none of them.
package com.badlogic.gdx.backends.android

class AndroidApplicationConfiguration {
    var useAccelerometer = true
    var useGyroscope = false
    var useCompass = true
    var useWakelock = false
}
