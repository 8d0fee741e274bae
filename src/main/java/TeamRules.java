/**
 * The computer players' skill: the chance in percent that one takes its best move, before its
 * strength is added.
 */
public final class TeamRules {
	final int skill;

	TeamRules( int skill ) {
		this.skill = skill;
	}

	public static TeamRules forDifficulty( int difficulty ) { return new TeamRules( 20 + difficulty * 25 ); }

	public static TeamRules createDefault() { return forDifficulty( 1 ); }
}
