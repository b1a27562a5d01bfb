/*
 * colorB5 is parsed once at load into an opaque gray ARGB int.
 */
package com.galnelix.aihealth.ext

import android.graphics.Color

val colorB5 = Color.parseColor("#B5B5B5")
