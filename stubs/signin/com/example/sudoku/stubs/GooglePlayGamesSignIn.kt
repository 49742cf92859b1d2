// Stand-in for Google Play Games sign-in (a sign-in service, not rebuilt here): it stands where the
// app would ask Play Games for a server auth code, and hands back a fresh code that the backend
// then exchanges for a Google Play session.
package com.example.sudoku.stubs

import java.util.UUID

object GooglePlayGamesSignIn {
    /**
     * Unlike Play Games, which returns the code asynchronously and can fail, this always returns a
     * fresh code at once.
     */
    fun requestServerAuthCode(): String = "play-games-${UUID.randomUUID()}"
}
