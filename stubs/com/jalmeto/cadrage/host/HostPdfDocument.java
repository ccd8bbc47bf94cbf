/*
 * Stand-in for android.graphics.pdf.PdfDocument under Robolectric (not part of the app). The platform class writes
 * through native code that Robolectric lacks (it reports the document closed at the first page). This shadow gives
 * each page a Canvas on a Bitmap, so the app's own drawing runs unchanged; a finished page is kept as a JPEG, and
 * writeTo() writes a minimal valid PDF with one JPEG-embedded image per page at the page's size in points.
 * It needs real bitmaps: use it in tests with @GraphicsMode(NATIVE). Registered in robolectric.properties.
 */
package com.jalmeto.cadrage.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class HostPdfDocument {

	/** Pixels per PDF point of the page pictures (2 = 144 dpi). */
	private static final int SCALE = 2;

	private final List<PageInfo> pages = new ArrayList<>();
	private final List<byte[]> jpegs = new ArrayList<>();
	private Page current;
	private Bitmap currentBitmap;
	private boolean closed;

	@Implementation
	protected void __constructor__() {
	}

	@Implementation
	protected Page startPage(PageInfo pageInfo) {
		checkOpen();
		if (current != null)
			throw new IllegalStateException("current page not finished!");
		currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth() * SCALE, pageInfo.getPageHeight() * SCALE,
				Bitmap.Config.ARGB_8888);
		currentBitmap.eraseColor(0xffffffff);
		Canvas canvas = new Canvas(currentBitmap);
		canvas.scale(SCALE, SCALE);
		try {
			Constructor<Page> c = Page.class.getDeclaredConstructor(Canvas.class, PageInfo.class);
			c.setAccessible(true);
			current = c.newInstance(canvas, pageInfo);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return current;
	}

	@Implementation
	protected void finishPage(Page page) {
		checkOpen();
		if (page == null || page != current)
			throw new IllegalStateException("invalid page");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		currentBitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		currentBitmap.recycle();
		jpegs.add(jpeg.toByteArray());
		pages.add(page.getInfo());
		current = null;
		currentBitmap = null;
	}

	@Implementation
	protected List<PageInfo> getPages() {
		return new ArrayList<>(pages);
	}

	@Implementation
	protected void writeTo(OutputStream out) throws IOException {
		checkOpen();
		if (current != null)
			throw new IllegalStateException("current page not finished!");
		if (out == null)
			throw new IllegalArgumentException("out cannot be null!");
		Writer w = new Writer(out);
		int n = pages.size();
		// objects: 1 catalog, 2 page tree, then per page: page, content stream, image
		w.text("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		w.object(1, "<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < n; i++)
			kids.append(3 + 3 * i).append(" 0 R ");
		w.object(2, "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
		for (int i = 0; i < n; i++) {
			int page = 3 + 3 * i, content = page + 1, image = page + 2;
			int pw = pages.get(i).getPageWidth(), ph = pages.get(i).getPageHeight();
			w.object(page, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pw + " " + ph + "] /Resources << /XObject << /P"
					+ i + " " + image + " 0 R >> >> /Contents " + content + " 0 R >>");
			byte[] draw = ("q " + pw + " 0 0 " + ph + " 0 0 cm /P" + i + " Do Q\n").getBytes(StandardCharsets.ISO_8859_1);
			w.stream(content, "<< /Length " + draw.length + " >>", draw);
			byte[] jpeg = jpegs.get(i);
			w.stream(image, "<< /Type /XObject /Subtype /Image /Width " + pw * SCALE + " /Height " + ph * SCALE
					+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.length + " >>", jpeg);
		}
		w.trailer(2 + 3 * n);
		out.flush();
	}

	@Implementation
	protected void close() {
		closed = true;
		if (currentBitmap != null)
			currentBitmap.recycle();
		current = null;
		currentBitmap = null;
	}

	@Implementation
	protected void finalize() {
	}

	private void checkOpen() {
		if (closed)
			throw new IllegalStateException("document is closed!");
	}

	/** Writes PDF objects and remembers their offsets for the cross-reference table. */
	private static final class Writer {
		private final OutputStream out;
		private final List<Long> offsets = new ArrayList<>();
		private long pos;

		Writer(OutputStream out) {
			this.out = out;
		}

		void text(String s) throws IOException {
			bytes(s.getBytes(StandardCharsets.ISO_8859_1));
		}

		void bytes(byte[] b) throws IOException {
			out.write(b);
			pos += b.length;
		}

		void object(int number, String dictionary) throws IOException {
			start(number);
			text(dictionary + "\nendobj\n");
		}

		void stream(int number, String dictionary, byte[] data) throws IOException {
			start(number);
			text(dictionary + "\nstream\n");
			bytes(data);
			text("\nendstream\nendobj\n");
		}

		private void start(int number) throws IOException {
			while (offsets.size() < number)
				offsets.add(0L);
			offsets.set(number - 1, pos);
			text(number + " 0 obj\n");
		}

		void trailer(int count) throws IOException {
			long xref = pos;
			StringBuilder sb = new StringBuilder("xref\n0 " + (count + 1) + "\n0000000000 65535 f \n");
			for (int i = 0; i < count; i++)
				sb.append(String.format("%010d 00000 n \n", offsets.get(i)));
			sb.append("trailer\n<< /Size ").append(count + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
					.append("\n%%EOF\n");
			text(sb.toString());
		}
	}
}
