/*
 * Generates, solves and checks 9x9 Sudoku boards held as 81 row-major ints, with 0 for an empty
 * cell. generate fills a complete grid by randomized backtracking, then blanks cells in mirrored
 * pairs and restores any removal that breaks uniqueness, as tested by countSolutions. Every search
 * picks the empty cell with the fewest allowed values through bestEmptyCell, tests placements with
 * isAllowed, and mutates its array in place, undoing each placement on backtrack. Public methods
 * copy List input into new arrays, so the caller's list is not changed.
 */
package com.example.sudoku.domain

import kotlin.random.Random

object SudokuEngine {

    fun generate(
        difficulty: Difficulty,
        random: Random = Random.Default,
    ): GeneratedPuzzle {
        var best: GeneratedPuzzle? = null
        // Difficulties ordered at or above HARD build three candidates and keep the best; the
        // others build one.
        repeat(if (difficulty >= Difficulty.HARD) 3 else 1) {
            val solution = IntArray(81)
            fillBoard(solution, random)
            val puzzle = solution.copyOf()
            val order = (0 until 81).shuffled(random).toMutableList()
            // Removal order pairs each cell with its point-symmetric mirror.
            val symmetricOrder = mutableListOf<Int>()
            for (index in order) {
                // Skips an index already queued as an earlier cell's mirror, so each cell appears
                // once; the centre cell 40 is its own mirror and is queued once.
                if (index in symmetricOrder) continue
                symmetricOrder += index
                // Example: index 0 pairs with 80, and index 10 pairs with 70.
                val mirror = 80 - index
                if (mirror != index) symmetricOrder += mirror
            }

            for (index in symmetricOrder) {
                // The clue count can stay above the target when no remaining cell can be blanked
                // without losing uniqueness.
                if (puzzle.count { it != 0 } <= difficulty.targetClues) break
                val saved = puzzle[index]
                puzzle[index] = 0
                // A limit of 2 is enough, because the search stops at a second solution; a result
                // of 0 or 2 means the blanked cell must be restored.
                if (countSolutions(puzzle, limit = 2) != 1) {
                    puzzle[index] = saved
                }
            }

            val candidate = GeneratedPuzzle(
                puzzle = puzzle.toList(),
                solution = solution.toList(),
                score = complexityScore(puzzle),
            )

            // Prefer fewer clues, then the higher complexity score.
            if (best == null ||
                candidate.puzzle.count { it != 0 } < best!!.puzzle.count { it != 0 } ||
                (candidate.puzzle.count { it != 0 } == best!!.puzzle.count { it != 0 } &&
                    candidate.score > best!!.score)
            ) {
                best = candidate
            }
        }
        // The first iteration always sets best, since best is null then, so this never throws.
        return requireNotNull(best)
    }

    fun solve(values: List<Int>): List<Int>? {
        if (values.size != 81) return null
        val working = values.toIntArray()
        // Values are tried from 1 to 9 in order, so the first solution reached is the one
        // returned.
        return if (solveInternal(working)) working.toList() else null
    }

    fun countSolutions(values: List<Int>, limit: Int = 2): Int {
        if (values.size != 81) return 0
        return countSolutions(values.toIntArray(), limit)
    }

    fun validCandidates(board: List<Int>, index: Int): Set<Int> {
        // Filled or out-of-range cells give an empty set.
        if (index !in 0..80 || board[index] != 0) return emptySet()
        return (1..9).filterTo(mutableSetOf()) { isAllowed(board, index, it) }
    }

    fun conflictingCells(board: List<Int>): Set<Int> {
        val conflicts = mutableSetOf<Int>()
        for (line in 0 until 9) {
            // Adds every cell of a group that shares a nonzero value, so both duplicates are
            // reported, and empty cells never conflict.
            fun checkGroup(indexes: List<Int>) {
                indexes.groupBy { board[it] }
                    .filterKeys { it != 0 }
                    .values
                    .filter { it.size > 1 }
                    .forEach { duplicateGroup -> conflicts += duplicateGroup }
            }
            checkGroup((0 until 9).map { line * 9 + it })
            checkGroup((0 until 9).map { it * 9 + line })
        }
        for (boxRow in 0 until 3) {
            for (boxColumn in 0 until 3) {
                val indexes = buildList {
                    for (row in 0 until 3) {
                        for (column in 0 until 3) {
                            // Example: boxRow 1, boxColumn 2, row 0, column 0 gives 3 * 9 + 6 =
                            // 33.
                            add((boxRow * 3 + row) * 9 + boxColumn * 3 + column)
                        }
                    }
                }
                indexes.groupBy { board[it] }
                    .filterKeys { it != 0 }
                    .values
                    .filter { it.size > 1 }
                    .forEach { group -> conflicts += group }
            }
        }
        return conflicts
    }

    private fun fillBoard(board: IntArray, random: Random): Boolean {
        val index = bestEmptyCell(board) ?: return true
        // Shuffling the values yields a different complete grid for each random source.
        for (value in (1..9).shuffled(random)) {
            if (isAllowed(board, index, value)) {
                board[index] = value
                if (fillBoard(board, random)) return true
                // Clears the cell before the next value is tried, so later isAllowed checks do not
                // see the failed value.
                board[index] = 0
            }
        }
        return false
    }

    private fun solveInternal(board: IntArray): Boolean {
        val index = bestEmptyCell(board) ?: return true
        for (value in 1..9) {
            if (isAllowed(board, index, value)) {
                board[index] = value
                if (solveInternal(board)) return true
                board[index] = 0
            }
        }
        return false
    }

    private fun countSolutions(board: IntArray, limit: Int): Int {
        // A board with no empty cell counts as one solution.
        val index = bestEmptyCell(board) ?: return 1
        var count = 0
        for (value in 1..9) {
            if (!isAllowed(board, index, value)) continue
            board[index] = value
            // Passes down only the remaining allowance; for example, with limit 2 and one solution
            // found, the next branch gets limit 1.
            count += countSolutions(board, limit - count)
            board[index] = 0
            // The count never exceeds limit, because each branch is capped at what remains.
            if (count >= limit) return count
        }
        return count
    }

    // Weighs the search effort of a backtracking solve: branching factor plus a penalty per dead end.
    private fun complexityScore(source: IntArray): Int {
        // Searches a copy, so the puzzle array being scored is left as it is.
        val board = source.copyOf()
        var nodes = 0

        fun scoreSolve(): Boolean {
            val index = bestEmptyCell(board) ?: return true
            val candidates = (1..9).filter { isAllowed(board, index, it) }
            // Example: a cell with 3 candidates adds 3 * 3 + 1 = 10.
            nodes += candidates.size * candidates.size + 1
            for (value in candidates) {
                board[index] = value
                if (scoreSolve()) return true
                board[index] = 0
                nodes += 25
            }
            return false
        }

        scoreSolve()
        return nodes
    }

    private fun bestEmptyCell(board: IntArray): Int? {
        var bestIndex: Int? = null
        var bestCount = Int.MAX_VALUE
        for (index in board.indices) {
            if (board[index] != 0) continue
            val count = (1..9).count { value -> isAllowed(board, index, value) }
            if (count < bestCount) {
                bestCount = count
                bestIndex = index
                // A cell with zero candidates also returns at once, so the caller's loop finds no
                // allowed value and backtracks immediately.
                if (count <= 1) return index
            }
        }
        return bestIndex
    }

    private fun isAllowed(board: IntArray, index: Int, value: Int): Boolean {
        val row = index / 9
        val column = index % 9
        repeat(9) { position ->
            if (board[row * 9 + position] == value) return false
            if (board[position * 9 + column] == value) return false
        }

        // Example: index 50 gives row 5 and column 5, so the box starts at row 3, column 3.
        val boxRow = row / 3 * 3
        val boxColumn = column / 3 * 3
        for (r in boxRow until boxRow + 3) {
            for (c in boxColumn until boxColumn + 3) {
                if (board[r * 9 + c] == value) return false
            }
        }
        return true
    }

    /**
     * Copies the whole list on every call.
     */
    private fun isAllowed(board: List<Int>, index: Int, value: Int): Boolean =
        isAllowed(board.toIntArray(), index, value)
}
