/*
 * Holds a position, an image resource id and a mutable checked flag for one image row.
 */
package app.call.ui.setting

class ImageItem(var position: Int, var imageRes: Int, var checked: Boolean)
