/*
 * Tests GameInstaller under Robolectric against an HTTP server on a loopback port: resumed
 * downloads with a Range header, a server that ignores the range and sends a chunked whole file,
 * MD5 checks, and zip unpacking that must refuse an entry leaving the target directory. Each test
 * builds GamePackage objects whose files live in the app's external files directory. It runs them
 * through install and then checks two things: the listener calls it recorded, and the two marker
 * files a finished package leaves. setUp mounts storage and connects the network before each test,
 * then creates that directory.
 */
package com.evsavex.android;

import android.content.Context;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameInstallerTest {
	/**
	 * Fifteen bytes repeated forty times make 600; two packages start from the first 300, so a
	 * resume must fetch bytes 300 to 599.
	 */
	private static final byte[] DATA = "data 0123456789".repeat(40).getBytes();
	// its last byte is 0x0e: a digest without leading zeros has 31 digits
	private static final String MD5 = "6658bb5f46113afe333e3ef95a150f0e";
	/**
	 * The listener proxy appends here from whatever thread the installer calls it on, hence the
	 * synchronized list; install clears it, so it holds only the latest run's calls.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	private Context context;
	private File dir;

	@Before
	public void setUp() {
		Host.mountStorage();
		Host.connectNetwork();
		context = RuntimeEnvironment.getApplication();
		dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/files");
		dir.mkdirs();
	}

	private GamePackage pkg(String file, String url, int size, String md5) {
		return new GamePackage(context, file, url, size, file, md5);
	}

	/** Runs the installer as the launcher does, with a listener that records each call. */
	private void install(GamePackage... packages) throws Exception {
		calls.clear();
		// Each call is recorded as its method name plus Arrays.toString of its arguments, such as
		// onInstallFinished[true], or the bare name when there are none. The handler returns null
		// either way, which suits only void methods; a primitive return type would make the proxy
		// throw NullPointerException.
		GameInstaller installer = new GameInstaller(context, (GameInstallerProgressListener) Proxy.newProxyInstance(
				GameInstallerProgressListener.class.getClassLoader(), new Class<?>[] {GameInstallerProgressListener.class},
				(p, m, a) -> calls.add(m.getName() + (a == null ? "" : Arrays.toString(a))) ? null : null));
		for (GamePackage p : packages)
			installer.addPackage(p);
		// Blocks for at most 30 seconds on the background work, then runs the main looper so
		// listener calls queued there are recorded before the test reads calls.
		installer.execute().get(30, TimeUnit.SECONDS);
		Host.idle();
	}

	/**
	 * Installed means both marker files exist; the failure cases expect false.
	 */
	private boolean installed(String file) {
		return new File(dir, file + ".marker1").isFile() && new File(dir, file + ".marker2").isFile();
	}

	@Test
	public void downloadResumesWithRangeAndChecksMd5() throws Exception {
		List<String> ranges = Collections.synchronizedList(new ArrayList<>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// With Range bytes=300-, stripping non-digits leaves 300, so the reply is 206 with
		// Content-Range bytes 300-599/600 and 300 bytes; with no Range it is 200 with all 600.
		// String.valueOf records a missing header as the text null.
		server.createContext("/d", x -> {
			String range = x.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			if (range != null)
				x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (DATA.length - 1) + "/" + DATA.length);
			x.sendResponseHeaders(range == null ? 200 : 206, DATA.length - from);
			x.getResponseBody().write(DATA, from, DATA.length - from);
			x.close();
		});
		// this one ignores the range and sends the whole file chunked, with no length
		server.createContext("/whole", x -> {
			// This handler records no Range, so packages fetched from /whole never add to ranges.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(DATA);
			x.close();
		});
		server.start();
		try {
			String host = "http://127.0.0.1:" + server.getAddress().getPort(), url = host + "/d", whole = host + "/whole";
			// part.bin resumes from /d, while again.bin meets a server that answers 200 with the
			// whole body, so the installer must replace its 300 bytes rather than append, or the
			// file would reach 900.
			for (String f : new String[] {"part.bin", "again.bin"})
				Files.write(new File(dir, f).toPath(), Arrays.copyOf(DATA, 300));
			install(pkg("full.bin", url, DATA.length, MD5), pkg("part.bin", url, DATA.length, MD5),
					pkg("chunked.bin", whole, DATA.length, MD5), pkg("again.bin", whole, DATA.length, MD5));
			assertFalse(calls.toString(), calls.toString().contains("Error"));
			// Only the two /d packages reach that handler: full.bin with no Range, then part.bin
			// at 300; this order holds only if packages are fetched in the order added.
			assertEquals(List.of("null", "bytes=300-"), ranges);
			assertEquals("onInstallFinished[true]", calls.get(calls.size() - 1));
			for (String f : new String[] {"full.bin", "part.bin", "chunked.bin", "again.bin"}) {
				assertArrayEquals(DATA, Files.readAllBytes(new File(dir, f).toPath()));
				assertTrue(installed(f));
			}
			// Changing each 9 to 8 gives a digest the 600 served bytes cannot match, so
			// verification must fail and no markers may be written.
			install(pkg("bad.bin", url, DATA.length, MD5.replace('9', '8')));
			assertTrue(calls.contains("onPackageError[bad.bin, " + GameInstaller.GAME_INSTALLER_ERROR_VERIFY + "]"));
			assertFalse(installed("bad.bin"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unpackWritesDirectoryAndFileAndRejectsEscapingEntry() throws Exception {
		// a complete file is not downloaded again, so no server is needed
		install(pkg("ok.zip", "unused", zip("ok.zip", "dir/", "dir/a.txt"), null));
		assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "dir/a.txt").toPath()));
		assertTrue(new File(dir, "dir/.nomedia").isFile());
		assertTrue(installed("ok.zip"));
		// The entry ../evil would resolve beside dir, not inside it.
		install(pkg("bad.zip", "unused", zip("bad.zip", "../evil"), null));
		assertTrue(calls.contains("onPackageError[bad.zip, " + GameInstaller.GAME_INSTALLER_ERROR_UNPACK + "]"));
		assertFalse(new File(dir.getParentFile(), "evil").exists());
		assertFalse(installed("bad.zip"));
	}

	/**
	 * Entries ending in / become empty directory entries and all others hold DATA; the length is
	 * read after the stream closes, so it counts the whole archive.
	 */
	private int zip(String name, String... entries) throws IOException {
		File f = new File(dir, name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (String e : entries) {
				out.putNextEntry(new ZipEntry(e));
				if (!e.endsWith("/"))
					out.write(DATA);
			}
		}
		return (int) f.length();
	}
}
