/**
 * Chooses the placements and moves of the computer players, after a short pause so they can be
 * followed.
 */
public final class BattleController {
	private static final int PAUSE = 800;
	private final Team team;
	private final GameSession session;
	private long waited;

	public BattleController( Team team, GameSession session ) {
		this.team = team;
		this.session = session;
	}

	// Called each frame while a computer player is to play; plays its choice once the pause is over
	final void tick() {
		if( ( waited += MainCanvas.frameDelta ) >= PAUSE ){
			waited = 0;
			final int m = choose();
			session.play( m >> 8, m & 0xFF, true );
		}
	}

	/**
	 * The best option (fish won now, then fish around the destination) more often with higher
	 * difficulty and a stronger character (marks 1-4), else a random legal one; as penguin << 8 | cell.
	 */
	final int choose() {
		final int s = team.active, lv = team.getMember( s ).getLevel();
		final boolean best = Team.random.nextInt( 100 ) < team.rules.skill + 10 * ( lv < 3 ? 1 : lv < 6 ? 2 : lv < 8 ? 3 : 4 );
		final int[] t = new int[team.board.length];
		int n = 0, top = -1, choice = -1;
		for( int p = s * team.per; p < s * team.per + team.per; p++ ){
			if( team.placing() && p != team.unplaced( s ) ){ continue; }
			for( int i = team.targets( p, t ) - 1; i >= 0; i-- ){
				final int v = 8 * ( team.board[t[i]] + ( team.pos[p] >= 0 ? team.board[team.pos[p]] : 0 ) ) + team.around( t[i] );
				if( best ? v > top : Team.random.nextInt( ++n ) == 0 ){ top = v; choice = p << 8 | t[i]; }
			}
		}
		return choice;
	}
}
