/*
 * Extends FileProvider unchanged, so a separate provider class can be declared.
 */
package com.calmevik.gallery;

import androidx.core.content.FileProvider;

public class GenericFile extends FileProvider
{
}
