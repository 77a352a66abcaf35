/*
 * FileProvider subclass with no added behaviour, giving the app its own provider class.
 */
package com.lanlevan.module.ui.common;

import android.support.v4.content.FileProvider;

public class PublicFileProvider extends FileProvider {
}
