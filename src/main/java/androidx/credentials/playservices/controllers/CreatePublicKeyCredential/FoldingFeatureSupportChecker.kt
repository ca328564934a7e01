package androidx.credentials.playservices.controllers.CreatePublicKeyCredential

import android.graphics.Rect
import java.lang.reflect.Modifier
import kotlin.jvm.internal.Lambda

/**
 * Case 0 schedules work on the controller's executor and returns Unit. Any other h treats i as a
 * ClassLoader and returns a Boolean.
 */
class h(@JvmField val i: Any?, @JvmField val h: Int) : Lambda<Any?>(0), () -> Any? {

    override fun invoke(): Any? {
        when (h) {
            0 -> {
                val controller = i as CredentialProviderCreatePublicKeyCredentialController
                controller.executor.execute(androidx.compose.ui.platform.o(controller, 1))
                return Unit
            }
            else -> {
                // loadClass and getMethod throw if the class or a method is absent. Only a
                // signature mismatch yields false, so callers must handle those exceptions.
                val loadClass = (i as ClassLoader).loadClass("androidx.window.extensions.layout.FoldingFeature")
                val method = loadClass.getMethod("getBounds")
                val method2 = loadClass.getMethod("getType")
                val method3 = loadClass.getMethod("getState")
                // Supported only if getBounds(): Rect, getType(): int and getState(): int are all public.
                val supported: Boolean
                if (method.returnType == Rect::class.java && Modifier.isPublic(method.modifiers)) {
                    if (method2.returnType == Int::class.java && Modifier.isPublic(method2.modifiers)) {
                        supported = method3.returnType == Int::class.java && Modifier.isPublic(method3.modifiers)
                    } else {
                        supported = false
                    }
                } else {
                    supported = false
                }
                return supported
            }
        }
    }
}
