package com.zallevan.visitorwebapp

/**
 * The server's answer to a successful log in.
 */
class LoginResult(val access_token: String?, val token_type: String?)
