// Stand-in for Firebase Crashlytics (not rebuilt): the extension property this project reads.
package com.google.firebase.crashlytics

import com.google.firebase.Firebase

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
