/*
 * Base activity that builds each subclass's view binding in onCreate and, on API 35 and above,
 * draws edge to edge while padding the window's root view by the system bar insets. The inset
 * listener is installed in the final onPostCreate, which runs after the subclass onCreate has set
 * its content.
 */
package com.valmerix.ui.base

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding

abstract class BaseActivityKot<VM : ViewModel, VB : ViewBinding> : AppCompatActivity() {

    /**
     * Assigned in onCreate from getViewBinding, so subclasses may read it only after calling
     * super.onCreate.
     */
    lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = getViewBinding()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
    }

    final override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Edge-to-edge is enforced from API 35, so the root view handles the system bar insets itself
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // With a 24 px status bar and a 48 px navigation bar, this top view gets top padding
            // 24 and bottom padding 48.
            val rootView = findViewById<View>(android.R.id.content)!!.rootView
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
                )
                // The returned insets hold only the system bar values, so child views receive
                // those and no other inset types.
                WindowInsetsCompat.Builder()
                        .setInsets( WindowInsetsCompat.Type.systemBars(), systemBars)
                        .build()
            }
        }
    }

    abstract fun getViewBinding(): VB

}
