/*
 * One day's entry: the alert title and the detail spoken after it.
 */
package io.solbetor.elfmail.advent

data class AdventItem(val title: String,val detail: String)
