/*
 * Holds one Int authorization flag that defaults to 1 when not set.
 */
package com.lorrizo.tomobox.data

data class HealthAuthResult(var authorization: Int = 1)
