// Stand-in for the host's native PDF writer (android.graphics.pdf.PdfDocument) under Robolectric, not the real thing:
// pages record the text drawn on them, and writeTo writes that text, one line per drawText call (UTF-8).
package com.example.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    /** A page-sized canvas that keeps the strings passed to drawText(String, x, y, paint), in order. */
    class TextCanvas(w: Int, h: Int) : Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) {
        val lines = mutableListOf<String>()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) { lines += text }
    }

    private val pages = mutableListOf<List<String>>()
    private var current: PdfDocument.Page? = null
    private var closed = false

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        check(current == null) { "current page not finished!" }
        return ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
            from(Canvas::class.java, TextCanvas(info.pageWidth, info.pageHeight)), from(PdfDocument.PageInfo::class.java, info))
            .also { current = it }
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        check(!closed) { "document is closed!" }
        require(page === current) { "invalid page" }
        pages += (page.canvas as TextCanvas).lines
        current = null
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        check(current == null) { "current page not finished!" }
        pages.forEach { p -> p.forEach { out.write("$it\n".toByteArray(Charsets.UTF_8)) } }
    }

    @Implementation
    fun close() { closed = true; current = null }
}
