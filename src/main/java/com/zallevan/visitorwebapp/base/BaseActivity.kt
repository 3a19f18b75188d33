package com.zallevan.visitorwebapp.base

import android.app.Activity

/**
 * Common base of the app's screens.
 */
abstract class BaseActivity : Activity()
