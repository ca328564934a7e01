/*
 * Requests the profile user's information through UserInfoTask, launched in the shared view
 * model's scope. The key, userid, cached token and the activity's sourceUrl are gathered into one
 * parameter map before launch.
 */
package com.valmerix.ui.activities

import androidx.lifecycle.viewModelScope
import com.valmerix.retrofit2.CommonParams
import com.valmerix.viewholderk.UserInfoTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UserInfoCall(private val activity: NewCompProfileActivity)  {

    operator fun invoke(){
        val params = CommonParams(CommonParams.Builder().apply{
            add(
                "YOUR_API_KEY",
                "apiKey"
            )
            add(activity.userId, "userid")
            add(activity.userCacheManager.getToken(), "token")
            // This is the only call here that sends sourceUrl. It is read from the activity at
            // invoke time, so whatever value the activity holds at that moment is sent.
            add(activity.sourceUrl, "sourceUrl")
        })
        params.toString()

        activity.getCommonViewModel().run {
            // Starts the view model's request coroutine
            @Suppress("UNCHECKED_CAST")
            viewModelScope.launch(block = UserInfoTask(this, params.map, null) as suspend CoroutineScope.() -> Unit)
        }
    }

}
