/*
 * Declares an empty class with no fields or methods.
 */
package com.dalrovo.launcher.folder;

public class DeleteFolderDialog {
}
