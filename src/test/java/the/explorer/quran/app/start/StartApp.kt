package the.explorer.quran.app.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import the.explorer.quran.app.ui.activities.SplashActivity
import java.io.File
import java.time.Duration

/**
 * The README's start command (tools/start.sh) runs this, and only this, under Robolectric: it
 * launches SplashActivity as Android does, lets the main looper run, follows each activity the app
 * starts, prints which activity is showing with its visible texts and saves a PNG of each screen in
 * target/start. The normal test run leaves it out (pom.xml).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val out = File("target/start").apply { mkdirs() }
        var intent: Intent? = null
        var activityClass: Class<out Activity>? = SplashActivity::class.java
        var screen = 0
        while (activityClass != null && screen < 10) {
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            runLooper(activity)
            show(activity, File(out, "${++screen}-${activity.javaClass.simpleName}.png"))
            val next = shadowOf(activity).nextStartedActivity
            intent = next
            @Suppress("UNCHECKED_CAST")
            activityClass = next?.component?.className?.let { Class.forName(it) as Class<out Activity> }
        }
    }

    // Runs the main looper for up to three seconds of app time, letting network answers come in.
    private fun runLooper(activity: Activity) {
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            if (shadowOf(activity).peekNextStartedActivity() != null) return
        }
    }

    private fun show(activity: Activity, png: File) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.name}")
        texts(root).forEach { println("   $it") }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: ${png.path}")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
