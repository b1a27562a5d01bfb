// Stand-in for MobPush's MobPushNotifyMessage (com.mob.pushsdk), which no registry serves: a
// notification's title, content and extras.
package com.mob.pushsdk

import java.io.Serializable

class MobPushNotifyMessage : Serializable {
    var title: String? = null
    var content: String? = null
    var extrasMap: HashMap<String, String> = HashMap()

    companion object {
        private const val serialVersionUID = 1L
    }
}
