package contentinfo

import android.content.ClipData
import viewcompat.ContentBuilder

/** The builder for API 31 and above; it also carries its source as [content]. */
class ClipDataBuilder(clip: ClipData?, val content: Any) : ContentBuilder(clip, content)
