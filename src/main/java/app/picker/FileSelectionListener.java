package app.picker;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Receives the file that an ImagePicker resolved from a picked document or image.
 * <p>
 * The screens name these callbacks in several ways, so each name a screen implements is declared
 * here with a default body. The picker calls onFileSelected; its default passes the call to
 * onFilePicked, whose default passes it to onFileChosen, so a screen receives the file under
 * whichever of the three names it implements. The other callbacks (a list of files, a progress or
 * step value, the end of a picking session) are implemented by some screens but not sent by the
 * picker; their defaults do nothing.
 */
public interface FileSelectionListener {

    /**
     * A picked file was copied to, or found at, a local path.
     *
     * @param path the absolute path of the local file
     * @param fromCamera true when the file is a camera capture
     * @param fromDrive true when it came from a Google Drive document provider
     * @param fromOneDrive true when it came from a OneDrive document provider
     * @param fileName the file's display name
     */
    default void onFileSelected(String path, boolean fromCamera, boolean fromDrive, boolean fromOneDrive,
                                String fileName) {
        onFilePicked(path, fromCamera, fromDrive, fromOneDrive, fileName);
    }

    /** onFileSelected under another name. */
    default void onFilePicked(String path, boolean fromCamera, boolean fromDrive, boolean fromOneDrive,
                              String fileName) {
        onFileChosen(path, fromCamera, fromDrive, fromOneDrive, fileName);
    }

    /** onFileSelected under another name. */
    default void onFileChosen(String path, boolean fromCamera, boolean fromDrive, boolean fromOneDrive,
                              String fileName) {
    }

    // A list of files with a flag and a text, under the names the screens implement.

    default void onFilesSelected(ArrayList files, boolean flag, String text) {
    }

    default void onListLoaded(ArrayList files, boolean flag, String text) {
    }

    default void onItemsLoaded(ArrayList files, boolean flag, String text) {
    }

    default void onItemsSelected(ArrayList<Uri> files, boolean flag, String text) {
    }

    default void onListChanged(ArrayList files, boolean flag, String text) {
    }

    default void onListSelected(ArrayList files, boolean flag, String text) {
    }

    default void onTextExtracted(ArrayList files, boolean flag, String text) {
    }

    default void onUploadDone(ArrayList files, boolean flag, String text) {
    }

    // A progress, step or code value, under the names the screens implement.

    default void onProgress(int value) {
    }

    default void onUploadProgress(int value) {
    }

    default void onIndexChanged(int value) {
    }

    default void onItemPicked(int value) {
    }

    default void onOptionChanged(int value) {
    }

    default void onPickerError(int value) {
    }

    default void onPickerEvent(int value) {
    }

    default void onSelectionError(int value) {
    }

    default void onSelectionLimit(int value) {
    }

    default void onSelectionProgress(int value) {
    }

    default void onStepSelected(int value) {
    }

    default void onTabSelected(int value) {
    }

    default void onError(int value) {
    }

    default void onErrorCode(int value) {
    }

    default void onSelectionChanged(int value) {
    }

    // The start or end of a picking session, under the names the screens implement.

    default void onCancelled() {
    }

    default void onReset() {
    }

    default void onRetry() {
    }

    default void onDismissed() {
    }

    default void onUploadStart() {
    }

    default void onCancelSelected() {
    }

    default void onDocumentCleared() {
    }

    default void onFinished() {
    }

    default void onLoadFailed() {
    }

    default void onPickCancelled() {
    }

    default void onPickFailed() {
    }

    default void onPickerClosed() {
    }

    default void onPickerCancelled() {
    }

    default void onPickerCleared() {
    }

    default void onSelectionCancelled() {
    }

    default void onSelectionCleared() {
    }

    default void onSelectionDone() {
    }

    default void onSelectionReset() {
    }

    default void onSelectionStarted() {
    }

    default void onUploadCancel() {
    }

    default void onUploadCleared() {
    }

    default void onRefresh() {
    }

    default void onRefreshRequested() {
    }

    default void onCancel() {
    }

    default void onDismiss() {
    }
}
