/*
 * Subclass of the support library FileProvider that adds nothing of its own.
 */
package com.melmevia.gamehall.utils;

import android.support.v4.content.FileProvider;

public class WkFileProvider extends FileProvider {
}
