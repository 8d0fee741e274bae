public final class TeamRules {
	public static TeamRules forDifficulty( int difficulty ) { return new TeamRules(); }

	public static TeamRules createDefault() { return new TeamRules(); }
}
