package com.example.sudoku.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// One Preferences DataStore for the whole app, read and edited by GameRepository.
val Context.sudokuDataStore: DataStore<Preferences> by preferencesDataStore(name = "sudoku")
