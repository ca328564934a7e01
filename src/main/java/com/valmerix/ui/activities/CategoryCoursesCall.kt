/*
 * Builds the request for one category's courses and starts CategoryCoursesTask in the shared view
 * model's coroutine scope. E.h receives the cache manager, the builder, the token and key names
 * and the key value. The category id is then added.
 */
package com.valmerix.ui.activities

import androidx.compose.foundation.layout.E
import androidx.lifecycle.viewModelScope
import com.valmerix.retrofit2.CommonParams
import com.valmerix.viewholderk.CategoryCoursesTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CategoryCoursesCall(private val activity: NewCompProfileActivity, private val categoryId :Int)  {

    operator fun invoke(){
        val builder = CommonParams.Builder()
        E.h(
            activity.userCacheManager,
            builder,
            "token",
            "apiKey",
            "YOUR_API_KEY"
        )
        // The category id is fixed by the constructor, so every invoke of one instance requests
        // the same category. Each invoke builds the parameters again and launches a new request.
        builder.add(categoryId, "CategoryIds")
        val params = CommonParams(builder)

        activity.getCommonViewModel().run {
            // Starts the view model's request coroutine
            @Suppress("UNCHECKED_CAST")
            viewModelScope.launch(block = CategoryCoursesTask(this, params.map, null) as suspend CoroutineScope.() -> Unit)
        }
    }
}
