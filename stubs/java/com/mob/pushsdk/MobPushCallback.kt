// Stand-in for MobPush's MobPushCallback (com.mob.pushsdk), which no registry serves: a one-value
// callback.
package com.mob.pushsdk

fun interface MobPushCallback<T> {
    fun onCallback(data: T)
}
