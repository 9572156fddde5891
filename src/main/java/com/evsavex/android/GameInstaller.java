/*
 * Installs a list of game packages into the app's external files directory on an AsyncTask
 * background thread, reporting progress and errors to a listener. For each package, doInBackground
 * checks whether both marker files exist. If not, it checks connectivity and free space, then
 * downloads with resume, verifies the MD5 digest, unpacks the zip and creates the markers. Every
 * step reads the shared currentPackage field, so it must be set before any of the per-package
 * methods is called. Only marker files decide whether a package counts as installed.
 */
package com.evsavex.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The String parameters are never read; doInBackground returns "OK" only when every package was
 * already present or was installed, and null on any failure or cancel.
 */
public class GameInstaller  extends AsyncTask<String, String, String> {

	/**
	 * Stage codes passed to onPackageError, telling the listener whether download, verification,
	 * unpacking or marker creation failed.
	 */
	public static final int GAME_INSTALLER_ERROR_DOWNLOAD = 1;
	public static final int GAME_INSTALLER_ERROR_VERIFY = 2;
	public static final int GAME_INSTALLER_ERROR_UNPACK = 3;
	public static final int GAME_INSTALLER_ERROR_FINISH = 4;
	
	private ArrayList<GamePackage> packages;
	
	/**
	 * The package being checked or installed; checkGameInstallation and doInBackground set it
	 * before calling the per-package methods, and downloadCurrentPackage and finishCurrentPackage
	 * dereference it without a null check.
	 */
	private GamePackage currentPackage;
	
	private GameInstallerProgressListener listener;

	/**
	 *  Game files install directory
	 */
	private String gameDirectory = null;

	private Context context;
	
	/**
	 * Set once any package was missing its markers, and passed to onInstallFinished so the
	 * listener can tell a fresh install from an already complete one.
	 */
	private boolean bInstallOccured;
		
	/**
	 *	Checks for valid Internet Connection.
	 *
	 *	@return  TRUE when there's valid connection, FALSE otherwise.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A device with no active network reports null rather than a disconnected NetworkInfo, so
		// that case is treated as offline.
		if (netInfo == null) return false;
		return netInfo.isConnected();
	}
	
	/**
	 *	Checks for available space in SD Card.
	 *
	 *	@param  megaBytes - Free space needed in SD Card.
	 *
	 *	@return  TRUE when there's available free space, FALSE otherwise.
	 */
	public boolean isSpaceAvailable(int megaBytes) {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long nBlocks = statFs.getFreeBlocks();
		int iBlockSize = statFs.getBlockSize();
		// Free bytes are blocks times block size, compared against megabytes times 1048576; for
		// example, 300 MB needs at least 314572800 free bytes.
		long lSize = nBlocks * iBlockSize;
		return (lSize >= (long) megaBytes * 1024 * 1024);
	}
	
	public void addPackage(GamePackage gamePackage) {

		// A null package is ignored, as is any call made once the list is null.
		if ((packages != null) && (gamePackage != null)) {
			packages.add(gamePackage);
		}
	}
	
	public void start() {
		
	}
	
	public void stop() {
		
	}
	
	public GameInstaller(Context context, GameInstallerProgressListener listener) {

		this.context = context;
		
		this.listener = listener;
		
		packages = new ArrayList<GamePackage>(10);
		
		currentPackage = null;
		
		// Install root under the app's own folder on external storage; marker, zip and verify
		// paths are all resolved against it.
		gameDirectory = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files";
		
		bInstallOccured = false;
	}

	public final boolean checkSdCard() {

		boolean bCardMounted = false;
		
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as usable; every other state, including unknown ones, is
		// reported through onSdCardError with the raw state string and yields false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			bCardMounted = true;
		} else if (state.equals(Environment.MEDIA_UNMOUNTED) || state.equals(Environment.MEDIA_REMOVED)) {
			
			if (listener != null) {
				listener.onSdCardError(state);
			}
			
		} else if (state.equals(Environment.MEDIA_BAD_REMOVAL)) {
			
			if (listener != null) {
				listener.onSdCardError(state);
			}
			
		} else if (state.equals(Environment.MEDIA_CHECKING)) {
			
			if (listener != null) {
				listener.onSdCardError(state);
			}
			
		} else if (state.equals(Environment.MEDIA_SHARED)) {
			
			if (listener != null) {
				listener.onSdCardError(state);
			}
			
		} else {
		
			if (listener != null) {
				listener.onSdCardError(state);
			}
		}

		return bCardMounted;
	}
	

	public boolean checkCurrentPackage() {

		boolean bResult = false;
		
		if (currentPackage != null) {
			
			File fMarker1 = new File(gameDirectory, currentPackage.getMarker1());
			File fMarker2 = new File(gameDirectory, currentPackage.getMarker2());

			// A package counts as installed only when both marker files exist as regular files,
			// and finishCurrentPackage creates them only after a successful unpack.
			if (((fMarker1 != null) && (fMarker1.exists() == true && fMarker1.isFile() == true))
					&& ((fMarker2 != null) && (fMarker2.exists() == true && fMarker2.isFile() == true))) {
				
				Log.i("checkCurrentPackage()", "exists: " + currentPackage.getFullPath() + ", " +
												currentPackage.getSize() + ", " + currentPackage.getMarker1() + ", " +
												currentPackage.getMarker2() + ", " + currentPackage.getMD5() + ", " +
												currentPackage.getUrl());
				
				bResult = true;
				
			} else {
				
				Log.i("checkCurrentPackage()", "!exist: " + currentPackage.getFullPath() + ", " +
												currentPackage.getSize() + ", " + currentPackage.getMarker1() + ", " +
												currentPackage.getMarker2() + ", " + currentPackage.getMD5() + ", " +
												currentPackage.getUrl());
			}
		}

		return bResult;
	}

	public boolean downloadCurrentPackage() {

		// The URL "APK" marks a package that ships inside the app's own file, so no download
		// happens and the full path becomes getFile(), which the unpack step then opens.
		if (currentPackage.getUrl().equals("APK") == true) {
			
			currentPackage.setFullPath(currentPackage.getFile());
			
			return true;
		} else {
			
			File testFile = new File(currentPackage.getFullPath());
			// A file whose length already equals the expected size is treated as complete and is
			// not fetched again.
			if (testFile.exists() == true && testFile.isFile() == true && testFile.length() == currentPackage.getSize()) {
				
				return true; /* Already downloaded. */
			}
		}

		// Both the connect and read timeouts are 20 seconds.
		int timeoutConnection = 20000;
		int timeoutSocket = 20000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet getRequest = new HttpGet(currentPackage.getUrl());

		File zipFile = new File(currentPackage.getFullPath());
		long already_downloaded = 0;
		long expected_size = currentPackage.getSize();

		if (zipFile.exists() == false) {
			/* First time. Create directory and empty file. */
			try {
				File fDirectory = new File(zipFile.getParent());
				fDirectory.mkdirs();
				zipFile.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
				return false; /* Couldn't create file. */
			}
		} else {

			// An existing shorter file is kept so its length can serve as the resume offset.
			already_downloaded = (int) (zipFile.length());
			Log.d("download.dbg", "1:" + already_downloaded);
		}

		try {
			
			/* Resume a partial download. */
			if (already_downloaded > 0) {
				
				// Asks the server to send only the bytes after those already on disk. Both 200 and
				// 206 responses are accepted below; a 200 carries the whole file, which replaces them.
				getRequest.addHeader("Range", "bytes=" + already_downloaded + "-");
			}

			HttpResponse getResponse = client.execute(getRequest);
			int statusCode = getResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
				
				Log.e("FileDownloader", "Error " + statusCode + " while retrieving " + currentPackage.getUrl());
				return false; /* Couldn't get file. */
			}
			// A 200 means the server ignored the Range header and sends the whole file, so the
			// offset is reset and the file below is overwritten rather than appended to.
			if (statusCode == HttpStatus.SC_OK) {
				already_downloaded = 0;
			}

			HttpEntity getResponseEntity = getResponse.getEntity();
			if (getResponseEntity != null) {

				InputStream inputStream = null;
				FileOutputStream fos = null;
				long bytes_total = 0;

				try {
					
					long remaining_bytes = getResponseEntity.getContentLength();
					
					// For example, with 30 MB on disk and a 206 response of 70 MB, package_size is
					// 100 MB; a mismatch with the expected size is only logged.
					long package_size = already_downloaded + remaining_bytes;
					if (package_size != expected_size) {
						
						Log.d("FileDownloader", "package_size: " + package_size + "!=" + expected_size);
					}

					// An unknown (-1) content length, as with chunked transfer, is read to the end of
					// the stream. With a zero length nothing is read. Verification is the later check.
					if (remaining_bytes != 0) {
						
						inputStream = getResponseEntity.getContent();
						BufferedInputStream bis = new BufferedInputStream(inputStream);

						byte buffer[] = new byte[512 * 1024];
						int bytes_read;

						boolean appendMark = false;
						// Appending is used only on a resumed 206 response, and the progress
						// counter starts at the bytes already on disk.
						if (already_downloaded > 0) {
							
							appendMark = true;
							bytes_total = already_downloaded;
						}

						fos = new FileOutputStream(zipFile, appendMark);
						do {

							bytes_read = bis.read(buffer, 0,  buffer.length);
							if (bytes_read > 0) {

								bytes_total += bytes_read;
								fos.write(buffer, 0, bytes_read);

								if (listener != null) {
									// The listener receives the cumulative byte count for the
									// whole package, including any resumed part, not just this
									// session's bytes.
									listener.onPackageDownload((int) bytes_total);
								}
							}
							
							// Cancellation is checked after every chunk and aborts the request,
							// which also makes the finally block below skip closing the stream.
							if (isCancelled())  {
								getRequest.abort();
								return false;
							}

						} while (bytes_read != -1);

						bis.close();
						fos.flush();
					}

				} finally {
					
					if (fos != null) {
						
						fos.close();
					}
					
					if (inputStream != null && getRequest.isAborted() == false) {
						try {
							inputStream.close();
							getResponseEntity.consumeContent();
						} catch(IOException e) {
							 Log.e("FileDownloader", "Failed to close input stream");
						}
					}
				}
			}
		} catch (IOException e) {

			getRequest.abort();
			Log.e("FileDownloader", "I/O error while retrieving file from "	+ currentPackage.getUrl(), e);
			return false;
			
		} catch (IllegalStateException e) {
			
			getRequest.abort();
			Log.e("FileDownloader", "Incorrect URL: " + currentPackage.getUrl());
			return false;
			
		} catch (Exception e) {
			
			getRequest.abort();
			Log.e("FileDownloader", "Error while retrieving file from " + currentPackage.getUrl(), e);
			return false;
			
		} finally {
			
			// Runs on every exit path, including the early returns inside the try, so the client's
			// connections are released.
			client.getConnectionManager().shutdown();
			System.gc();
		}

		return true;
	}

	public boolean unpackCurrentPackage() {

		boolean result = false;

		if (currentPackage == null) {
			
			result = false;
			
		} else if (currentPackage.getUnpack() == false) {
			
			/* Is not required to unpack. */
			result = true;
			
		} else {

			// Unpacking reads the archive in two streaming passes, directories first and then
			// files.
			byte buffer[] = new byte[256 * 1024];
			String filePath = currentPackage.getFullPath();
			ZipInputStream fileZipInputStream = null;

			try {

				if (listener != null) {
					listener.onPackageUnpack("", 0);
				}

				/* Count entries for progress reporting. */
				int nEntries = 0;
				int nProcessedEntries = 0;
				// A separate ZipFile pass counts the entries so progress can be expressed as a
				// percentage; an empty archive leaves both loops unrun, so the division by
				// nEntries never happens.
				ZipFile zf = new ZipFile(filePath);
				for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {

					entries.nextElement();
					nEntries++;
				}
				zf.close();

				InputStream fileInputStream = new FileInputStream(filePath);
				BufferedInputStream fileBufferedInputStream = new BufferedInputStream(fileInputStream);
				fileZipInputStream = new ZipInputStream(fileBufferedInputStream);

				int count;
				ZipEntry ze = null;

				try {

					/* Directories. */
					while ((ze = fileZipInputStream.getNextEntry()) != null) {

						// Each directory gets a .nomedia file so the media scanner skips its
						// contents.
						if (ze.isDirectory() == true) {

							nProcessedEntries++;

							String filename = ze.getName();

							if (listener != null) {
								// Progress counts directories and files together; with 1 directory
								// and 3 files the reports are 25, 50, 75 and 100.
								listener.onPackageUnpack(filename,  (nProcessedEntries * 100) / nEntries);
							}

							File fDir = resolveEntryFile(filename);
							fDir.mkdirs();

							/* Create nomedia file for each directory. */
							File fNomedia = new File(fDir, ".nomedia");
							fNomedia.createNewFile();

							if (isCancelled()) {

								return false;
							}
						}
					}

				} catch (IOException e) {
					// An IOException here, such as a directory entry resolving outside the install
					// root, ends only the directory pass; the file pass below still runs.
					e.printStackTrace();
				}

				/* Open again to start from the first item. */
				fileZipInputStream.close();
				// ZipInputStream cannot rewind, so a fresh stream is opened to read the entries
				// again from the start.
				fileInputStream = new FileInputStream(filePath);
				fileBufferedInputStream = new BufferedInputStream(fileInputStream);
				fileZipInputStream = new ZipInputStream(fileBufferedInputStream);

				/* Files. */
				while ((ze = fileZipInputStream.getNextEntry()) != null) {
					
					if (ze.isDirectory() == false) {

						// The counter advances before the APK filter, so skipped non-asset entries
						// still move the percentage forward.
						nProcessedEntries++;

						String filename = ze.getName();
						if (currentPackage.getUrl().equals("APK") == true) {
							/* Only the assets of the APK are unpacked. */
							if (filename.startsWith("assets/") == true) {
								
								// Strips the 7-character "assets/" prefix, so "assets/data/a.pak"
								// is written as "data/a.pak" under the install root.
								filename = filename.substring(7);
							} else {
								
								continue;
							}
						}

						// Only the last path segment is reported to the listener as the file name.
						int lastSeparator = filename.lastIndexOf('/');
						String fName;
						if (lastSeparator != -1) {

							fName = filename.substring(lastSeparator + 1);
						} else {
							
							fName = filename;
						}

						if (listener != null) {
							listener.onPackageUnpack(fName, (nProcessedEntries * 100) / nEntries);
						}

						if (isCancelled()) {

							return false;
						}

						// The entry name goes through the canonical-path check, so an entry such
						// as "../x" throws and fails the whole unpack.
						File fFile = resolveEntryFile(filename);
						if (fFile.exists() == true) {

							// ZipEntry.getSize() is -1 when the size is not known before the data,
							// so such files never match and are always rewritten.
							if (fFile.length() == ze.getSize()) {
								continue; /* File already unpacked. */
							} else {

								/* Part of a previous unpack. Start from scratch. */
								fFile.delete();
							}
						}

						/* An APK has no directory entries, so the folders are made here. */
						fFile.getParentFile().mkdirs();
						fFile.createNewFile();
						FileOutputStream fout = new FileOutputStream(fFile);
						BufferedOutputStream bos = new BufferedOutputStream(fout, 64 * 1024);
						try {
							while ((count = fileZipInputStream.read(buffer)) != -1) {
								
								bos.write(buffer, 0, count);
							}

							/* Close file. */
							bos.flush();
							fout.flush();
						} finally {

							bos.close();
							fout.close();
						}
						
						fileZipInputStream.closeEntry();

						if (isCancelled()) {

							return false;
						}
					}
				}

				/* Close zip file. */
				fileZipInputStream.close();

			} catch (IOException e) {

				/* File unpack failed. */
				e.printStackTrace();
				return false;				
			} finally {

				// Also closes the archive on a cancel or a failed write.
				if (fileZipInputStream != null) {
					try {
						fileZipInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// A cancel that lands after the last entry still makes the unpack report failure.
			result = isCancelled() ? false : true;
		}

		return result;
	}

	/**
	 * Rejects any entry whose canonical path is neither the install root itself nor inside it, by
	 * comparing against the root's canonical path plus a separator so that a sibling folder such
	 * as "files2" does not match as a prefix.
	 */
	private File resolveEntryFile(String entryName) throws IOException {

		File base = new File(gameDirectory);
		File target = new File(base, entryName);
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry outside install directory: " + entryName);
		}
		return target;
	}

	/**
	 * Marks the current package as installed by creating both marker files, then removes the
	 * downloaded archive if it was unpacked.
	 */
	public boolean finishCurrentPackage() {

		File fMarker1 = new File(gameDirectory, currentPackage.getMarker1());
		File fMarker2 = new File(gameDirectory, currentPackage.getMarker2());

		boolean bResult = false;
		try {

			/* Create marker files. */
			bResult = fMarker1.createNewFile();
			// The returned value comes only from this second call, and createNewFile returns false
			// when the marker already exists.
			bResult = fMarker2.createNewFile();
		} catch (Exception e) {

			e.printStackTrace();
		}

		if (currentPackage.getUnpack() == true) {

			try {

				/* Delete downloaded package. */
				File fZip = new File(gameDirectory, currentPackage.getFile());
				fZip.delete();

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		return bResult;
	}

	/**
	 * Computes the file's MD5 and compares it with the package's expected hex string; a null or
	 * empty expected hash skips the check and passes, while a missing file or any exception fails
	 * it.
	 */
	public boolean verifyCurrentPackage() {

		boolean result = false;

		if (currentPackage == null) {

			/* Do nothing - No current package. */
			result = false;
		} else if (currentPackage.getMD5() == null || currentPackage.getMD5().isEmpty()) {

			/* Do nothing - MD5 not set. */
			result = true;
		} else {

			try {

				final int bufferReadSize = 64 * 1024;

				// Reads from the install root plus getFile(), not from getFullPath().
				File file = new File(gameDirectory + "/" + currentPackage.getFile());
				if (file != null && file.exists() == true) {

					FileInputStream fis = new FileInputStream(file);
					byte[] fileBuffer = new byte[bufferReadSize];

					MessageDigest digest = MessageDigest.getInstance("MD5");

					int bytesRead;
					do {

						/* Get buffer length from file. */
						bytesRead = fis.read(fileBuffer, 0, fileBuffer.length);

						/* Add data to digest from buffer. */
						if (bytesRead != -1) {

							digest.update(fileBuffer, 0, bytesRead);
						}
					} while (bytesRead != -1);
					fis.close();

					byte[] messageDigest = digest.digest();

					StringBuffer hexString = new StringBuffer();
					for (int i = 0; i < messageDigest.length; i++) {

						// Each digest byte becomes two lowercase hex digits, giving 32 characters,
						// and the comparison ignores case so uppercase hashes also match.
						hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
					}

					String computedHash = hexString.toString();
					result = computedHash.equalsIgnoreCase(currentPackage.getMD5());
				} else {

					result = false;
				}
			} catch (Exception e) {

				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}

	/**
	 * Creates the path one level at a time with mkdir, ending in the install root and its saves
	 * folder.
	 */
	private final void createRequiredDirectories() {
		
		File fDirectory1 = new File(Environment.getExternalStorageDirectory() + "/Android");
		if(!fDirectory1.exists()) {
			fDirectory1.mkdir();
		}
		File fDirectory2 = new File(Environment.getExternalStorageDirectory() + "/Android/data");
		if(!fDirectory2.exists()) {
			fDirectory2.mkdir();
		}
		File fDirectory3 = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName());
		if(!fDirectory3.exists()) {
			fDirectory3.mkdir();
		}
		File fDirectory4 = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files");
		if(!fDirectory4.exists()) {
			fDirectory4.mkdir();
		}
		File fDirectory5 = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files/saves");
		if(!fDirectory5.exists()) {
			fDirectory5.mkdir();
		}
	}

	/**
	 * Stops at the first package without markers and leaves currentPackage pointing at it.
	 */
	public final boolean checkGameInstallation() {

		createRequiredDirectories();

		boolean result = true;
		for (GamePackage gp : packages) {

			currentPackage = gp;
			if (checkCurrentPackage() == false) {

				/* At least one package is missing, so we haven't at the required state. */
				result = false;
				break;
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {

		// The loop either skips an installed package or runs the full chain for it; any failure
		// notifies the listener and returns null right away, leaving the rest of the list
		// untouched.
		String result = null;

		createRequiredDirectories();

		// A .nomedia file in the install root keeps the media scanner out of the game files.
		File fNomedia = new File(gameDirectory, ".nomedia");
		try {

			if (fNomedia.exists() == false) {

				fNomedia.createNewFile();
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

		for (GamePackage gp : packages) {

			currentPackage = gp;

			if (listener != null) {
				listener.onPackageBegin(currentPackage.getName(), currentPackage.getSize());
			}

			if (isCancelled()) {
				return result;
			}
			
			/* Check if package is already installed. */
			if (checkCurrentPackage() == false) {
				
				// Set before the network and space checks, so it stays true even if this install
				// then fails.
				bInstallOccured = true;

				if (isCancelled()) {
					return result;
				}

				/* Check for valid Internet Connection. */
				if (isOnline() == false) {

					if (listener != null) {
						listener.onNoInternetError();
					}

					return result; /* No valid Internet Connection. */
				}

				if (isCancelled()) {
					return result;
				}

				/* Check SD Card and available Storage Space. */
				int packageSize = currentPackage.getSize() / 1024 / 1024;
				if (currentPackage.getUnpack() == true) {

					/* Disk space required is twice as packge size. */
					packageSize *= 2;
				}

				if (isSpaceAvailable(packageSize) == false) {

					if (listener != null) {
						listener.onNoFreeSpaceError(packageSize);
					}

					return result; /* Not enough free disk space. */
				}

				try {

					if (downloadCurrentPackage() == false) {

						if (listener != null) {
							listener.onPackageError(currentPackage.getName(),
									GAME_INSTALLER_ERROR_DOWNLOAD);
						}

						return result; /* Something didn't go accordingly. */
					}
				} catch (Exception e) {

					if (listener != null) {
						listener.onPackageError(currentPackage.getName(),
								GAME_INSTALLER_ERROR_DOWNLOAD);
					}

					return result; /* Something didn't go accordingly. */
				}

				if (isCancelled()) {
					return result;
				}

				if (verifyCurrentPackage() == false) {

					if (listener != null) {
						listener.onPackageError(currentPackage.getName(),
								GAME_INSTALLER_ERROR_VERIFY);
					}

					return result; /* Something didn't go accordingly. */
				}

				// Only a successful unpack followed by successful marker creation continues the
				// loop; every other path, including a cancel, reaches the return below.
				if (isCancelled() == false) {

					if (unpackCurrentPackage() == false) {
						if (listener != null) {
							listener.onPackageError(currentPackage.getName(),
									GAME_INSTALLER_ERROR_UNPACK);
						}
					} else {

						if (isCancelled() == false) {

							if (finishCurrentPackage() == true) {

								/* Package installed, go on with the next one. */
								continue;
							}

							if (listener != null) {
								listener
										.onPackageError(
												currentPackage.getName(),
												GAME_INSTALLER_ERROR_FINISH);
							}
						}
					}
				}

				return result; /* Failed or cancelled. */
			}
		}

		// Clearing the list means a second run of this instance would find nothing to install.
		packages.clear();

		result = "OK";

		return result;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String string) {

		/* Do not proceed if cancelled. */
		if (isCancelled() == false) {

			// AsyncTask calls onPostExecute only when the task was not cancelled, and the result
			// string is not checked, so onInstallFinished also follows a failed package.
			if (listener != null) {
				listener.onInstallFinished(bInstallOccured);
			}
		}
	}
}
