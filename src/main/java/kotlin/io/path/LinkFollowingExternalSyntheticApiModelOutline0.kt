/*
 * Forwards calls to members of Android views, an errno exception, a job service and the main
 * activity, passing arguments through and returning results unchanged. The overloads share the
 * names m, m_2 and m$1 and differ only in parameter types, so the compiler picks the member from
 * the argument types. No state is held and calls may come in any order.
 */
package kotlin.io.path

import android.animation.StateListAnimator
import android.app.job.JobParameters
import android.content.Context
import android.content.res.ColorStateList
import android.system.ErrnoException
import android.view.ViewOutlineProvider
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.internal.VisibilityAwareImageButton
import de.garsario.androidapp.MainActivity

// Static wrappers around platform API calls that need a newer API level
object `LinkFollowing$$ExternalSyntheticApiModelOutline0` {
    /**
     * JvmStatic lets Java callers invoke these as plain static methods without going through the
     * object's INSTANCE field.
     */
    @JvmStatic
    fun m(button: VisibilityAwareImageButton): Float {
        return button.translationZ
    }

    @JvmStatic
    fun m(e: ErrnoException): Int {
        return e.errno
    }

    @JvmStatic
    fun m(service: JobInfoSchedulerService): Context {
        return service.applicationContext
    }

    /**
     * Unlike m$1 for the same type, this returns toString(), which is never null, while message
     * may be null.
     */
    @JvmStatic
    fun m_2(e: ErrnoException): String {
        return e.toString()
    }

    /**
     * wantsReschedule goes straight to jobFinished, where true asks the scheduler to run the job
     * again later.
     */
    @JvmStatic
    fun m(service: JobInfoSchedulerService, parameters: JobParameters, wantsReschedule: Boolean) {
        service.jobFinished(parameters, wantsReschedule)
    }

    @JvmStatic
    fun m(layout: AppBarLayout, isCluster: Boolean) {
        layout.setKeyboardNavigationCluster(isCluster)
    }

    @JvmStatic
    fun m(chip: Chip) {
        chip.invalidateOutline()
    }

    @JvmStatic
    fun m(chip: Chip, provider: ViewOutlineProvider) {
        chip.setOutlineProvider(provider)
    }

    @JvmStatic
    fun m(button: FloatingActionButton, list: ColorStateList) {
        button.setImageTintList(list)
    }

    @JvmStatic
    fun m(button: VisibilityAwareImageButton, elevation: Float) {
        button.setElevation(elevation)
    }

    @JvmStatic
    fun m(button: VisibilityAwareImageButton, animator: StateListAnimator) {
        button.setStateListAnimator(animator)
    }

    /**
     * finishAndRemoveTask ends the activity and also removes its task from the recent tasks list.
     */
    @JvmStatic
    fun m(activity: MainActivity) {
        activity.finishAndRemoveTask()
    }

    @JvmStatic
    fun `m$1`(button: VisibilityAwareImageButton): Float {
        return button.elevation
    }

    @JvmStatic
    fun `m$1`(e: ErrnoException): String? {
        return e.message
    }

    @JvmStatic
    fun `m$1`(layout: AppBarLayout, touchscreenBlocksFocus: Boolean) {
        layout.setTouchscreenBlocksFocus(touchscreenBlocksFocus)
    }

    @JvmStatic
    fun `m$1`(button: VisibilityAwareImageButton, translationZ: Float) {
        button.setTranslationZ(translationZ)
    }
}
