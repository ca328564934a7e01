package androidx.credentials.playservices.controllers.CreatePublicKeyCredential

import android.graphics.Rect
import java.lang.reflect.Modifier
import kotlin.jvm.internal.Lambda

/**
 * Case 0 schedules work on the controller's executor and returns Unit. Any other kind treats
 * target as a ClassLoader and returns a Boolean.
 */
class FoldingFeatureSupportChecker(@JvmField val target: Any?, @JvmField val kind: Int) : Lambda<Any?>(0), () -> Any? {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val controller = target as CredentialProviderCreatePublicKeyCredentialController
                controller.executor.execute(androidx.compose.ui.platform.o(controller, 1))
                return Unit
            }
            else -> {
                // loadClass and getMethod throw if the class or a method is absent. Only a
                // signature mismatch yields false, so callers must handle those exceptions.
                val foldingFeatureClass = (target as ClassLoader).loadClass("androidx.window.extensions.layout.FoldingFeature")
                val boundsMethod = foldingFeatureClass.getMethod("getBounds")
                val typeMethod = foldingFeatureClass.getMethod("getType")
                val stateMethod = foldingFeatureClass.getMethod("getState")
                // Supported only if getBounds(): Rect, getType(): int and getState(): int are all public.
                val supported: Boolean
                if (boundsMethod.returnType == Rect::class.java && Modifier.isPublic(boundsMethod.modifiers)) {
                    if (typeMethod.returnType == Int::class.java && Modifier.isPublic(typeMethod.modifiers)) {
                        supported = stateMethod.returnType == Int::class.java && Modifier.isPublic(stateMethod.modifiers)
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
