package com.zallevan.visitorwebapp

import android.app.Application

/**
 * Hands the application context to StatusModel before any screen reads it.
 */
class VisitorApp : Application() {

    override fun onCreate() {
        super.onCreate()
        StatusModel.getInstance().init(this)
    }
}
