/*
 * Requests count figures for the profile user. The activity's userId, the cached token and the key
 * go into one parameter map. That map is passed to CommonCountsTask, launched in the shared view
 * model's scope. Each invoke launches a separate coroutine, so repeated calls can run side by
 * side.
 */
package com.valmerix.ui.activities

import androidx.lifecycle.viewModelScope
import com.valmerix.retrofit2.CommonParams
import com.valmerix.viewholderk.CommonCountsTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CommonCountsCall(private val activity: NewCompProfileActivity)  {

    operator fun invoke(){
        val params = CommonParams(CommonParams.Builder().apply{
            add(activity.userId, "UserId")
            // The token is read at invoke time rather than at construction, so a token changed in
            // the cache is used on the next call.
            add(activity.userCacheManager.getToken(), "token")
            add(
                "YOUR_API_KEY",
                "apiKey"
            )
        })

        activity.getCommonViewModel().run {
            // Starts the view model's request coroutine
            @Suppress("UNCHECKED_CAST")
            viewModelScope.launch(block = CommonCountsTask(this, params.map, null) as suspend CoroutineScope.() -> Unit)
        }
    }

}
