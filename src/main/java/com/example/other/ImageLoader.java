/*
 * An empty class, separate from the Universal Image Loader ImageLoader the adapters use.
 */
package com.example.other;

public class ImageLoader {
}
