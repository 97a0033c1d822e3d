// Stand-in for Firebase Cloud Messaging's instance id: no push server issues the token here.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {

    val token: String = UUID.randomUUID().toString()

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance(): FirebaseInstanceId = instance
    }
}
