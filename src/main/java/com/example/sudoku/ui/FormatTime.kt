package com.example.sudoku.ui

/**
 * Seconds as minutes and two-digit seconds: 83 gives "1:23", 3600 gives "60:00".
 */
fun Long.formatTime(): String = "%d:%02d".format(this / 60, this % 60)
