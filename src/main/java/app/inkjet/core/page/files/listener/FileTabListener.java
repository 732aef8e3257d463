/*
 * A single callback used both ways between the file tabs and their screen, with code saying which
 * event is meant.
 */
package app.inkjet.core.page.files.listener;

/**
 * File-tab events. From a tab to the screen: code is the tab (0 phone, 1 device), fileIndex the
 * tapped row and fileName its name. From the screen to the phone tab: 5 renamed (row, new name),
 * 6 deleted (row), 7 a device file saved to the phone as fileName.
 */
public interface FileTabListener {
    void onFileChanged(int code, int fileIndex, String fileName);
}
