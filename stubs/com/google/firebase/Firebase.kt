// Stand-in for Firebase (not rebuilt): the receiver of the Firebase extension properties this project reads.
package com.google.firebase

object Firebase
