/*
 * Requests the courses tied to the profile user through CreatedCoursesTask, launched in the shared
 * view model's scope. The builder holds the activity's userId and a token. It is then passed twice
 * to b.g with the key name and value, and the params.map of the returned object becomes the task's
 * input.
 */
package com.valmerix.ui.activities

import androidx.activity.b
import androidx.lifecycle.viewModelScope
import com.valmerix.retrofit2.CommonParams
import com.valmerix.util.UserCacheManager
import com.valmerix.viewholderk.CreatedCoursesTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CreatedCoursesCall(private val activity: NewCompProfileActivity)  {

    operator fun invoke(){
        val builder = CommonParams.Builder().apply {
            add(activity.userId, "UserId")
            // This call reads the token from UserCacheManager.getInstance(activity), while the
            // other calls in this package use activity.userCacheManager.
            add(UserCacheManager.getInstance(activity).getToken(), "token")
        }
        val params = b.g(
            builder,
            "apiKey",
            "YOUR_API_KEY",
            builder
        )

        activity.getCommonViewModel().run {
            // Starts the view model's request coroutine
            @Suppress("UNCHECKED_CAST")
            viewModelScope.launch(block = CreatedCoursesTask(this, params.map, null) as suspend CoroutineScope.() -> Unit)
        }
    }
}
