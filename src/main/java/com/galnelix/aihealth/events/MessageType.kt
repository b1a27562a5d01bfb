/*
 * Enumerates exactly two message kinds, ShowToast and ShowLog, with ordinals 0 and 1.
 */
package com.galnelix.aihealth.events

enum class MessageType {
    ShowToast,
    ShowLog,
}
