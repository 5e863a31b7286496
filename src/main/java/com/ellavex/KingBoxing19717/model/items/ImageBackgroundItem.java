/*
 * Declares an empty class with no fields or methods.
 */
package com.ellavex.KingBoxing19717.model.items;

public class ImageBackgroundItem
{
}
