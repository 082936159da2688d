/*
 * Exercises the SDK's internal helpers one by one: the placeholder log formatter, the LRU cache
 * and its synchronized wrapper, and the file and stream helpers. It also covers the activity
 * tracker, the rotatable view, the weak set, the child-view iterator and the package-info lookup.
 * ActivityTracker is used through static calls, so its state is built up only by the order of
 * callbacks in its test. Log output is read back through ShadowLog under the tag test.
 */
package io.ralnetro.android.internal;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The SDK's helpers, as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Gives the newest message under the tag; it throws if nothing was logged under it yet.
	 */
	static String lastLog() {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("test");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void logFormattingFillsEscapesArraysAndThrowables() {
		LogFormatter.logFormatted(Log.INFO, "test", "{} then {}", "a", 2);
		assertEquals("a then 2", lastLog());
		// At run time the format reads kept \{}: the escaped braces print as {} and the argument
		// moves to the next placeholder. In the next format, \\{} prints one backslash and then
		// fills the placeholder.
		LogFormatter.logFormatted(Log.INFO, "test", "kept \\{} filled {}", "x");
		assertEquals("kept {} filled x", lastLog());
		LogFormatter.logFormatted(Log.INFO, "test", "escape \\\\{}", "x");
		assertEquals("escape \\x", lastLog());

		// self holds itself at index 1. The formatter prints the nested int array and marks the
		// repeated reference as [...] instead of recursing forever.
		Object[] self = new Object[2];
		self[0] = new int[] { 1, 2 };
		self[1] = self;
		LogFormatter.logFormatted(Log.INFO, "test", "arrays {} {}", new String[] { "s", null }, self);
		assertEquals("arrays [s, null] [[1, 2], [...]]", lastLog());

		// A trailing Throwable with no placeholder left stays out of the message. It is logged as
		// a second entry that starts with its class and message.
		LogFormatter.logFormatted(Log.ERROR, "test", "failed {}", "op", new IOException("disk"));
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("test");
		assertEquals("failed op", logs.get(logs.size() - 2).msg);
		assertTrue(lastLog().startsWith("java.io.IOException: disk"));
	}

	@Test
	public void lruCacheEvictsLeastRecentlyUsedAndSynchronizedCacheWrapsIt() {
		LruCache lru = new LruCache(2);
		lru.put("a", 1);
		lru.put("b", 2);
		// Reading a moves it ahead of b, so putting c into the 2-entry cache drops b, the least
		// recently used.
		assertEquals(1, lru.get("a"));
		lru.put("c", 3);
		assertNull(lru.get("b"));
		assertEquals(1, lru.get("a"));
		// remove returns the value it took out.
		assertEquals(3, lru.remove("c"));
		assertNull(lru.get("c"));

		// With capacity 1, the second put drops x.
		SynchronizedCache cache = new SynchronizedCache(new LruCache(1));
		cache.put("x", "1");
		cache.put("y", "2");
		assertNull(cache.get("x"));
		assertEquals("2", cache.get("y"));
	}

	@Test
	public void filesAndStreams() throws IOException {
		File file = new File(context.getFilesDir(), "text");
		// The second write replaces the first. The non-ASCII text checks that writing and reading
		// agree on the encoding.
		FileUtils.writeText(file, "first 한글");
		FileUtils.writeText(file, "second 한글");
		assertEquals("second 한글", FileUtils.readTextOrNull(file));
		// A missing file gives null rather than an exception.
		assertNull(FileUtils.readTextOrNull(new File(context.getFilesDir(), "missing")));

		// a stream that gives at most one byte a call and skips nothing
		InputStream trickle = new FilterInputStream(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5, 6 })) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}

			public long skip(long n) {
				return 0;
			}
		};
		FullyReadingInputStream in = new FullyReadingInputStream(trickle);
		byte[] three = new byte[3];
		// Each read on trickle yields one byte, so getting 3 here means the wrapper keeps reading
		// until len bytes are in.
		assertEquals(3, in.read(three, 0, 3));
		assertArrayEquals(new byte[] { 1, 2, 3 }, three);
		// trickle's skip always returns 0, yet 2 are skipped, so bytes 4 and 5 are passed by
		// reading them; only 6 is left.
		assertEquals(2, in.skip(2));
		assertEquals(1, in.read(three));
		assertEquals(6, three[0]);
		// At the end of the stream skip gives 0 and read gives -1.
		assertEquals(0, in.skip(4));
		assertEquals(-1, in.read(three));
	}

	@Test
	public void currentActivityIsResumedElseStartedElseAny() {
		// The activities are only built, never started; the tracker knows only the callbacks made
		// below.
		Activity first = Robolectric.buildActivity(Activity.class).get();
		Activity second = Robolectric.buildActivity(Activity.class).get();
		ActivityTracker.onActivityStarted(first);
		ActivityTracker.onActivityStarted(second);
		ActivityTracker.onActivityResumed(first);
		assertSame(first, ActivityTracker.getCurrentActivity());
		// With first paused none is resumed, and second is picked from the started ones; once
		// second is stopped, first is the only one started.
		ActivityTracker.onActivityPaused(first);
		assertSame(second, ActivityTracker.getCurrentActivity());
		ActivityTracker.onActivityStopped(second);
		assertSame(first, ActivityTracker.getCurrentActivity());
		assertTrue(ActivityTracker.isAnyActivityStarted());
		ActivityTracker.onActivityStopped(first);
		assertNull(ActivityTracker.getCurrentActivity());
		assertFalse(ActivityTracker.isAnyActivityStarted());
	}

	@Test
	public void rotatableViewSwapsItsMeasuredSizeOnOddTurns() throws Exception {
		RotatableView view = new RotatableView(context);
		view.addView(new View(context), new FrameLayout.LayoutParams(200, 100));
		// AT_MOST 500 by 400 leaves room for the 200 by 100 child whether it is turned or not.
		int width = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST);
		int height = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST);
		view.measure(width, height);
		assertEquals(200, view.getMeasuredWidth());
		assertEquals(100, view.getMeasuredHeight());
		// Five turns is odd, so 200 by 100 is measured as 100 by 200.
		view.setRotationCount(5);
		view.measure(width, height);
		assertEquals(100, view.getMeasuredWidth());
		assertEquals(200, view.getMeasuredHeight());
		// drawn with the clip rules of the app's target SDK, as a device sets them
		view.layout(0, 0, 100, 200);
		// setCompatibilityVersion is not public and is reached by reflection. The finally puts 0
		// back so later tests do not draw under version 34's rules; draw must not throw.
		java.lang.reflect.Method targetSdk = android.graphics.Canvas.class.getDeclaredMethod("setCompatibilityVersion", int.class);
		targetSdk.setAccessible(true);
		targetSdk.invoke(null, 34);
		try {
			view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 200, android.graphics.Bitmap.Config.ARGB_8888)));
		} finally {
			targetSdk.invoke(null, 0);
		}
	}

	@Test
	public void weakSetCopiesAndComesBackFromSerializing() throws Exception {
		WeakObjectSet set = new WeakObjectSet();
		String kept = "kept";
		set.add(kept);
		// The clone is a separate set: adding to it leaves the original at size 1.
		WeakObjectSet copy = (WeakObjectSet) set.clone();
		copy.add("other");
		assertEquals(1, set.size());
		assertTrue(copy.contains(kept));

		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		new java.io.ObjectOutputStream(bytes).writeObject(set);
		WeakObjectSet read = (WeakObjectSet) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		// add returns true and the size goes from 0 to 1, so the entries were not carried through
		// serialization and the set came back empty.
		assertTrue(read.add(kept));
		assertEquals(1, read.size());
	}

	@Test
	public void childIteratorVisitsAndRemovesEveryChild() {
		FrameLayout group = new FrameLayout(context);
		for (int i = 0; i < 3; i++)
			group.addView(new View(context));
		int visited = 0;
		// Each next is followed by remove, so all three children are both counted and taken out of
		// the group.
		for (java.util.Iterator it = new IterableWrapper(new ViewGroupChildIterator(group)).iterator(); it.hasNext(); visited++) {
			assertNotNull(it.next());
			it.remove();
		}
		assertEquals(3, visited);
		assertEquals(0, group.getChildCount());
	}

	@Test
	public void packageInfoOfThisApp() {
		assertEquals("1.0", PackageInfoUtil.getVersionName(context.getPackageManager(), context.getPackageName()));
		assertEquals(1, PackageInfoUtil.getVersionCode(context.getPackageManager(), context.getPackageName()));
		// An unknown package gives null rather than throwing.
		assertNull(PackageInfoUtil.getVersionName(context.getPackageManager(), "no.such.app"));
	}
}
