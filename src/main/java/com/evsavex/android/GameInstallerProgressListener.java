package com.evsavex.android;

/**
 * Receives GameInstaller's progress and errors. Calls come from its background thread, except
 * onSdCardError (from checkSdCard) and onInstallFinished (from onPostExecute).
 */
public interface GameInstallerProgressListener {

	public void onPackageBegin(String name, int size);

	public void onPackageDownload(int bytes);

	public void onPackageUnpack(String file, int percent);

	/**
	 * @param error  one of GameInstaller.GAME_INSTALLER_ERROR_*
	 */
	public void onPackageError(String name, int error);

	public void onNoInternetError();

	public void onNoFreeSpaceError(int megaBytes);

	public void onSdCardError(String state);

	public void onInstallFinished(boolean installOccured);
}
