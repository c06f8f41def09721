/*
 * Extends the support library's FileProvider without adding any behavior, so it works exactly like
 * the base class.
 */
package com.zenmenix.igsaver;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
