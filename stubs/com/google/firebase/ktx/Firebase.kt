// Stand-in for Firebase KTX (not rebuilt): the receiver of the Firebase extension properties this project reads.
package com.google.firebase.ktx

object Firebase
