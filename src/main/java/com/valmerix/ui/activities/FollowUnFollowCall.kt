/*
 * Starts FollowUnFollowTask in the shared view model's scope. The task gets the key, the cached
 * token, and the activity's userId under the PeopleUserId name. No follow-or-unfollow flag is
 * added here, so every invoke sends the same parameters for the same user.
 */
package com.valmerix.ui.activities

import androidx.activity.b
import androidx.lifecycle.viewModelScope
import com.valmerix.retrofit2.CommonParams
import com.valmerix.viewholderk.FollowUnFollowTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FollowUnFollowCall(private val activity: NewCompProfileActivity)  {

    operator fun invoke(){
        val builder = CommonParams.Builder().apply {
            add(
                "YOUR_API_KEY",
                "apiKey"
            )
            add(activity.userCacheManager.getToken(), "token")
        }
        // The builder goes to b.g twice along with the PeopleUserId name and the userId value. The
        // task then reads params.map from the returned object.
        val params = b.g(builder, "PeopleUserId", activity.userId, builder)

        activity.getCommonViewModel().run {
            // Starts the view model's request coroutine
            @Suppress("UNCHECKED_CAST")
            viewModelScope.launch(block = FollowUnFollowTask(this, params.map, null) as suspend CoroutineScope.() -> Unit)
        }
    }

}
