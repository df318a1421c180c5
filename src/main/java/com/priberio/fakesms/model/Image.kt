/*
 * Wraps an image URL, delivered when a picture is picked.
 */
package com.priberio.fakesms.model

class Image(var urlImage: String) {
}
