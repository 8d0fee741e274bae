/*
 * Tests Team's rules and BattleController directly, without the emulator. team builds two seats on
 * a board filled with one fish count and every penguin off the board; each test then sets
 * positions and cells and checks moves along straight lines, sinking and scoring, placement,
 * removal of stuck penguins, the winner, serialization, and how difficulty and strength change the
 * computer's choice. In these teams pos 0 is seat 0's first penguin and pos 4 seat 1's.
 */
import static org.junit.Assert.*;

import java.io.*;
import org.junit.Test;

public class TeamRulesTest {
	// Two players, standard board of 1-fish cells, all penguins off the board
	private static Team team( int fish ) {
		// A pos of -2 marks a penguin that has left the board, as removeStuck sets it; -1 marks
		// one still to be placed.
		final Team t = new Team( 0, new Penguin[]{ new PlayerPenguin( "a", 4, 0 ), new PresetPenguin( "b", 4, 8 ) }, TeamRules.createDefault(), false );
		java.util.Arrays.fill( t.board, (byte)fish );
		java.util.Arrays.fill( t.pos, -2 );
		return t;
	}

	/**
	 * Cells are row-major: cell(3,3) is 3 * cols + 3.
	 */
	private static int cell( int r, int c ) { return r * Team.cols + c; }

	private static boolean has( Team t, int p, int c ) {
		final int[] out = new int[t.board.length];
		// targets fills out and returns how many it wrote; with a null array it only counts them.
		for( int i = t.targets( p, out ) - 1; i >= 0; i-- ){ if( out[i] == c ){ return true; } }
		return false;
	}

	@Test public void movesGoInStraightLinesUpToHolesAndPenguins() {
		final Team t = team( 1 );
		t.pos[0] = cell( 3, 3 );
		t.pos[4] = cell( 3, 1 );
		t.board[cell( 3, 6 )] = 0;
		t.board[cell( 2, 3 )] = 0;
		// east up to the hole, west up to the penguin, north-west none; the others to the edge
		final int[][] lines = { { 3, 4 }, { 3, 5 }, { 3, 2 }, { 2, 4 }, { 1, 4 }, { 0, 5 }, { 4, 4 }, { 5, 4 }, { 6, 5 }, { 7, 5 }, { 4, 3 }, { 5, 2 }, { 6, 2 }, { 7, 1 } };
		for( int i = 0; i < lines.length; i++ ){ assertTrue( has( t, 0, cell( lines[i][0], lines[i][1] ) ) ); }
		assertEquals( lines.length, t.targets( 0, null ) );
		// A cell past the hole and one on no line are refused.
		assertFalse( t.play( 0, cell( 3, 7 ) ) );
		assertFalse( t.play( 0, cell( 4, 5 ) ) );
	}

	@Test public void theCellLeftSinksAndScoresAndTheTurnPasses() {
		final Team t = team( 3 );
		t.pos[0] = cell( 0, 0 );
		t.pos[4] = cell( 7, 7 );
		// Penguin 4 belongs to seat 1 and cannot move on seat 0's turn.
		assertFalse( t.play( 4, cell( 7, 6 ) ) );
		assertTrue( t.play( 0, cell( 0, 3 ) ) );
		// The cell left sinks to 0 and its 3 fish and 1 cell go to seat 0; the turn passes, so
		// penguin 0 cannot move again.
		assertEquals( 0, t.board[cell( 0, 0 )] );
		assertEquals( 3, t.getMember( 0 ).getFish() );
		assertEquals( 1, t.getMember( 0 ).cells );
		assertEquals( 1, t.active );
		assertFalse( t.play( 0, cell( 0, 4 ) ) );
	}

	@Test public void placementOnlyOnFree1FishCellsInTurn() {
		final Team t = team( 2 );
		for( int i = 0; i < 8; i++ ){ t.pos[i] = -1; }
		t.board[cell( 1, 1 )] = 1;
		t.board[cell( 1, 2 )] = 1;
		// A 2-fish cell, a move out of turn and an occupied cell are refused; afterwards seat 1
		// has 1 target left for its unplaced penguin.
		assertFalse( t.play( 0, cell( 0, 0 ) ) );
		assertFalse( t.play( 4, cell( 1, 1 ) ) );
		assertTrue( t.play( 0, cell( 1, 1 ) ) );
		assertFalse( t.play( 4, cell( 1, 1 ) ) );
		assertEquals( 1, t.targets( t.unplaced( 1 ), null ) );
		assertTrue( t.play( 4, cell( 1, 2 ) ) );
		final Team auto = new Team( 2, new Penguin[]{ new PlayerPenguin( "a", 2, 0 ), new PlayerPenguin( "b", 2, 0 ), new PlayerPenguin( "c", 2, 0 ), new PlayerPenguin( "d", 2, 0 ) }, TeamRules.createDefault(), true );
		assertFalse( auto.placing() );
		// Automatic placement ends placing and puts each penguin on a 1-fish cell that penguinAt
		// maps back to it, so no two share a cell.
		for( int i = 0; i < auto.pos.length; i++ ){ assertEquals( 1, auto.board[auto.pos[i]] ); assertEquals( i, auto.penguinAt( auto.pos[i] ) ); }
	}

	@Test public void stuckPenguinsLeaveAtTheirTurnAndEmptySeatsAreSkipped() {
		final Team t = team( 0 );
		t.pos[0] = cell( 2, 2 );
		t.board[cell( 2, 2 )] = 2;
		t.pos[4] = cell( 5, 5 );
		t.board[cell( 5, 5 )] = 1;
		t.board[cell( 5, 6 )] = 3;
		// Penguin 0 stands among holes: it leaves with its cell's 2 fish, then nothing else is
		// stuck and seat 1 is to move.
		assertEquals( cell( 2, 2 ), t.removeStuck() );
		assertEquals( -2, t.pos[0] );
		assertEquals( 2, t.getMember( 0 ).getFish() );
		assertEquals( -1, t.removeStuck() );
		assertEquals( 1, t.active );
		assertTrue( t.play( 4, cell( 5, 6 ) ) );
		// Seat 0 has no penguins left, so the turn stays with seat 1.
		assertEquals( 1, t.active );
		assertFalse( t.over() );
		assertEquals( cell( 5, 6 ), t.removeStuck() );
		assertTrue( t.over() );
		// Penguin 4 is stuck on (5,6) and leaves; seat 1 has 1 + 3 fish and the game is over.
		assertEquals( 4, t.getMember( 1 ).getFish() );
	}

	@Test public void mostFishWinsAndCellsBreakTies() {
		final Team t = team( 1 );
		t.getMember( 0 ).fish = 9; t.getMember( 0 ).cells = 5;
		t.getMember( 1 ).fish = 9; t.getMember( 1 ).cells = 6;
		// Equal fish (9 each), so 6 cells beat 5; with 10 fish seat 0 wins despite fewer cells.
		assertEquals( 1, t.winner() );
		t.getMember( 0 ).fish = 10;
		assertEquals( 0, t.winner() );
	}

	private static byte[] bytes( Team t ) throws IOException {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		t.write( new DataOutputStream( b ) );
		return b.toByteArray();
	}

	@Test public void writeReadRoundTrip() throws IOException {
		final Team t = team( 2 );
		t.board[5] = 0; t.pos[1] = 9; t.pos[6] = 17; t.active = 1; t.getMember( 1 ).fish = 7; t.getMember( 1 ).cells = 3;
		final byte[] b = bytes( t );
		// Reading with seat -1 writes back the same bytes; reading with seat 1 changes only the
		// members' states, not positions or fish.
		assertArrayEquals( b, bytes( Team.read( new DataInputStream( new ByteArrayInputStream( b ) ), -1 ) ) );
		final Team r = Team.read( new DataInputStream( new ByteArrayInputStream( b ) ), 1 );
		assertEquals( 2, r.getMember( 0 ).getState() );
		assertEquals( 0, r.getMember( 1 ).getState() );
		assertArrayEquals( t.pos, r.pos );
		assertEquals( 7, r.getMember( 1 ).getFish() );
	}

	@Test public void difficultyAndStrengthMakeTheBestMoveMoreLikely() {
		final int[] best = new int[2];
		for( int k = 0; k < 2; k++ ){
			// k = 0 is difficulty 0 with strength 0, and k = 1 difficulty 2 with strength 8.
			final Team t = new Team( 0, new Penguin[]{ new PlayerPenguin( "a", 4, 0 ), new PresetPenguin( "b", 4, k * 8 ) }, TeamRules.forDifficulty( k * 2 ), false );
			java.util.Arrays.fill( t.board, (byte)1 );
			java.util.Arrays.fill( t.pos, -2 );
			t.pos[4] = cell( 0, 0 );
			t.board[cell( 0, 5 )] = 3;
			t.active = 1;
			final BattleController b = new BattleController( t, null );
			// The best move takes penguin 4 to the 3-fish cell (0,5), encoded as 4 << 8 | cell.
			for( int i = 0; i < 200; i++ ){ if( b.choose() == ( 4 << 8 | cell( 0, 5 ) ) ){ best[k]++; } }
		}
		// At the top settings it is chosen in all 200 tries, at the lowest between 20 and 120
		// times.
		assertEquals( 200, best[1] );
		assertTrue( best[0] > 20 && best[0] < 120 );
	}
}
