/*
 * Starts TeacherUploadedTask in the shared view model's scope. The key and the cached token go
 * into the builder. The builder is then passed to b.g with the userId name and the activity's
 * userId. The request is rebuilt on every invoke, so a changed token or userId is picked up by the
 * next call.
 */
package com.valmerix.ui.activities

import androidx.activity.b
import androidx.lifecycle.viewModelScope
import com.valmerix.retrofit2.CommonParams
import com.valmerix.viewholderk.TeacherUploadedTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TeacherUploadedCall(private val activity: NewCompProfileActivity)  {

    operator fun invoke(){
        val builder = CommonParams.Builder().apply{
            add(
                "YOUR_API_KEY",
                "apiKey"
            )
            add(activity.userCacheManager.getToken(), "token")
        }
        // The id name here is userId. The other calls use UserId, userid or PeopleUserId, so each
        // parameter name is written out per call and is not shared.
        val params = b.g(builder, "userId", activity.userId, builder)

        activity.getCommonViewModel().run {
            // Starts the view model's request coroutine
            @Suppress("UNCHECKED_CAST")
            viewModelScope.launch(block = TeacherUploadedTask(this, params.map, null) as suspend CoroutineScope.() -> Unit)
        }
    }

}
