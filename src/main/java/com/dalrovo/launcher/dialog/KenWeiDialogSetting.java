/*
 * Declares an empty class with no fields or methods.
 */
package com.dalrovo.launcher.dialog;

public class KenWeiDialogSetting {
}
