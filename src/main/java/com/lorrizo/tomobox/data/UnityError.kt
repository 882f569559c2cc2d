package com.lorrizo.tomobox.data

/**
 * An error reply to Unity: the same code and message as a sign-in error.
 */
class UnityError(code: String, message: String) : SignAuthError(code, message)
