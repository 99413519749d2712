/*
 * Puts committed content behind an interface whose members PlatformInputContent forwards one to
 * one to the wrapped InputContentInfo. Code written against InputContentSource can therefore be
 * given a substitute, as CommitContentTest does with a source whose permission request throws.
 */
package app.bridge

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

/** Content that an input method commits: what it is, where it is, and the permission to read it. */
interface InputContentSource {
    val description: ClipDescription

    fun contentUri(): Uri

    fun linkUri(): Uri?

    fun requestPermission()

    /** The platform object behind this source. */
    fun unwrap(): Any
}

/** The platform's InputContentInfo (API 25 and above) as an InputContentSource. */
class PlatformInputContent(private val info: InputContentInfo) : InputContentSource {
    override val description: ClipDescription get() = info.description

    override fun contentUri(): Uri = info.contentUri

    override fun linkUri(): Uri? = info.linkUri

    override fun requestPermission() = info.requestPermission()

    override fun unwrap(): Any = info
}
