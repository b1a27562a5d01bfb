// Stand-in for RxTool's RxActivityTool (com.tamsiree.rxkit), which no registry serves: a stack of
// the live activities plus helpers that start activities.
package com.tamsiree.rxkit

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.util.Stack

object RxActivityTool {
    @JvmStatic
    var activityStack: Stack<Activity>? = Stack()

    @JvmStatic
    fun addActivity(activity: Activity) {
        val stack = activityStack ?: Stack<Activity>().also { activityStack = it }
        stack.add(activity)
    }

    @JvmStatic
    fun removeActivity(activity: Activity) {
        activityStack?.remove(activity)
    }

    /** The activity on top of the stack, or null when the stack is empty. */
    @JvmStatic
    fun currentActivity(): Activity? = activityStack?.let { if (it.isEmpty()) null else it.lastElement() }

    @JvmStatic
    fun skipActivity(context: Context, cls: Class<*>) {
        val intent = Intent(context, cls)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Starts [cls], then finishes every activity in the stack and empties it. */
    @JvmStatic
    fun skipActivityAndFinishAll(context: Context, cls: Class<*>) {
        skipActivity(context, cls)
        val stack = activityStack ?: return
        val all = ArrayList(stack)
        stack.clear()
        for (activity in all) {
            if (!activity.isFinishing) activity.finish()
        }
    }
}
