import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * The whole game: the board, the penguins of every seat, whose turn it is, and its rules. The board
 * is rows of cols cells, odd rows shifted right by half a cell; a cell holds 1-3 fish, 0 once sunk.
 * pos holds each penguin's cell (penguin p belongs to seat p / per), -1 not placed, -2 off the board.
 */
public final class Team {
	public static final Random random = new Random();
	public static final int[] typeBySize = { 0, 4, 4, 3, 2 };
	static final int cols = 8;
	// Rows of the board options, 0 the standard board
	private static final int[] boardRows = { 8, 6, 10 };
	// Axial steps of the six directions: east, west, north-east, north-west, south-east, south-west
	private static final int[] dq = { 1, -1, 1, 0, 0, -1 }, dr = { 0, 0, -1, -1, 1, 1 };

	private final Penguin[] members;
	private final int level;
	final int rows, per;
	final byte[] board;
	final int[] pos;
	final TeamRules rules;
	int active;
	boolean resumed;

	public Team( int level, Penguin[] members, TeamRules rules, boolean autoBattle ) {
		this.level = level;
		this.members = members;
		this.rules = rules;
		rows = boardRows[level];
		per = typeBySize[members.length];
		board = new byte[rows * cols];
		pos = new int[members.length * per];
		// Half the cells hold one fish, a third two, a sixth three
		for( int i = 0; i < board.length; i++ ){ final int k = i * 6 / board.length; board[i] = (byte)( k < 3 ? 1 : k < 5 ? 2 : 3 ); }
		for( int i = board.length - 1; i > 0; i-- ){ final int j = random.nextInt( i + 1 ); final byte b = board[i]; board[i] = board[j]; board[j] = b; }
		for( int i = 0; i < members.length; i++ ){ members[i].setTeam( i ); }
		for( int i = 0; i < pos.length; i++ ){
			pos[i] = -1;
			if( autoBattle ){
				int c;
				do { c = random.nextInt( board.length ); } while( board[c] != 1 || penguinAt( c ) >= 0 );
				pos[i] = c;
			}
		}
	}

	public final void setActive( Penguin member ) { active = member.getTeam(); }

	public final Penguin getMember( int i ){ return members[i]; }

	public final Penguin[] getMembers(){ return members; }

	public final void setResumed( boolean resumed ) { this.resumed = resumed; }

	public final Vector createOpponents() {
		final Vector v = new Vector();
		for( int i = 0; i < members.length; i++ ){ if( members[i].getState() == 1 ){ v.addElement( members[i] ); } }
		return v;
	}

	public static boolean hasCustomTeam() { return CharacterScreen.unlocked; }

	// The cell one step from c in direction d, -1 off the board
	private int step( int c, int d ) {
		final int r = c / cols + dr[d], col = c % cols - ( c / cols >> 1 ) + dq[d] + ( r >> 1 );
		return r < 0 || r >= rows || col < 0 || col >= cols ? -1 : r * cols + col;
	}

	// Fish on the cells around c
	final int around( int c ) {
		int n = 0;
		for( int d = 0; d < 6; d++ ){ final int x = step( c, d ); if( x >= 0 ){ n += board[x]; } }
		return n;
	}

	final int penguinAt( int c ) {
		for( int i = 0; i < pos.length; i++ ){ if( pos[i] == c ){ return i; } }
		return -1;
	}

	final boolean placing() { return unplaced( -1 ) >= 0; }

	// The first penguin not placed yet, of seat s or (s = -1) of any seat; -1 if none
	final int unplaced( int s ) {
		for( int i = 0; i < pos.length; i++ ){ if( pos[i] == -1 && ( s < 0 || i / per == s ) ){ return i; } }
		return -1;
	}

	final boolean over() {
		for( int i = 0; i < pos.length; i++ ){ if( pos[i] >= -1 ){ return false; } }
		return true;
	}

	/**
	 * Puts the legal destinations of penguin p into out (null: only counts) and returns their count:
	 * free 1-fish cells while p is not placed, else the cells along the six straight lines up to a
	 * hole, a penguin or the edge.
	 */
	final int targets( int p, int[] out ) {
		int n = 0;
		if( pos[p] == -1 ){
			for( int c = 0; c < board.length; c++ ){ if( board[c] == 1 && penguinAt( c ) < 0 ){ if( out != null ){ out[n] = c; } n++; } }
		} else if( pos[p] >= 0 ){
			for( int d = 0; d < 6; d++ ){
				for( int c = step( pos[p], d ); c >= 0 && board[c] > 0 && penguinAt( c ) < 0; c = step( c, d ) ){ if( out != null ){ out[n] = c; } n++; }
			}
		}
		return n;
	}

	/**
	 * Places or moves penguin p of the seat to play to cell c, sinking and scoring the cell left, and
	 * passes the turn. False, and nothing done, when it is not legal.
	 */
	final boolean play( int p, int c ) {
		if( p < 0 || p >= pos.length || p / per != active || placing() != ( pos[p] == -1 ) ){ return false; }
		final int[] t = new int[board.length];
		for( int i = targets( p, t ) - 1; i >= 0; i-- ){
			if( t[i] == c ){
				if( pos[p] >= 0 ){ score( p ); }
				pos[p] = c;
				nextTurn();
				return true;
			}
		}
		return false;
	}

	private void score( int p ) {
		final Penguin m = members[p / per];
		m.fish += board[pos[p]];
		m.cells++;
		board[pos[p]] = 0;
	}

	// Passes the turn to the next seat with penguins left
	private void nextTurn() {
		for( int i = 1; i <= members.length; i++ ){
			final int s = ( active + i ) % members.length;
			for( int p = s * per; p < s * per + per; p++ ){ if( pos[p] >= -1 ){ active = s; return; } }
		}
	}

	/**
	 * At the start of a turn: takes the first penguin with no move of the seat to play off the board,
	 * scoring its cell, and returns that cell. A seat left without penguins is skipped. -1 when the
	 * seat to play can move.
	 */
	final int removeStuck() {
		for( int k = 0; k < members.length && !placing(); k++ ){
			boolean left = false;
			for( int p = active * per; p < active * per + per; p++ ){
				if( pos[p] >= 0 && targets( p, null ) == 0 ){ final int c = pos[p]; score( p ); pos[p] = -2; return c; }
				left |= pos[p] >= 0;
			}
			if( left ){ break; }
			nextTurn();
		}
		return -1;
	}

	// The seat with most fish, more cells on a tie
	final int winner() {
		int w = 0;
		for( int i = 1; i < members.length; i++ ){
			final Penguin a = members[i], b = members[w];
			if( a.fish > b.fish || a.fish == b.fish && a.cells > b.cells ){ w = i; }
		}
		return w;
	}

	/**
	 * Reads what write wrote. localId -1 keeps the saved states; else member localId plays on this
	 * phone and all others on other phones.
	 */
	public static Team read( DataInputStream dis, int localId ) throws IOException {
		final int level = dis.readByte(), skill = dis.readByte(), active = dis.readByte();
		final Penguin[] m = new Penguin[dis.readByte()];
		for( int i = 0; i < m.length; i++ ){
			final int state = dis.readByte();
			m[i] = new Penguin( localId == -1 ? state : i == localId ? 0 : 2, dis.readUTF(), dis.readByte(), dis.readByte() );
			m[i].fish = dis.readShort();
			m[i].cells = dis.readShort();
		}
		final Team t = new Team( level, m, new TeamRules( skill ), false );
		dis.readFully( t.board );
		for( int i = 0; i < t.pos.length; i++ ){ t.pos[i] = dis.readByte(); }
		t.active = active;
		return t;
	}

	public final void write( DataOutputStream dos ) throws IOException {
		dos.writeByte( level );
		dos.writeByte( rules.skill );
		dos.writeByte( active );
		dos.writeByte( members.length );
		for( int i = 0; i < members.length; i++ ){
			final Penguin m = members[i];
			dos.writeByte( m.getState() );
			dos.writeUTF( m.getName() );
			dos.writeByte( m.getType() );
			dos.writeByte( m.getLevel() );
			dos.writeShort( m.fish );
			dos.writeShort( m.cells );
		}
		dos.write( board );
		for( int i = 0; i < pos.length; i++ ){ dos.writeByte( pos[i] ); }
	}
}
