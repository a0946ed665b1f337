/*
 * Holds the advent entries that Gson parses from the raw JSON resource.
 */
package io.solbetor.elfmail.advent

data class Advent(val advent: Array<AdventItem>)
