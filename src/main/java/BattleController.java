public final class BattleController {
	public BattleController( Team team, GameSession session ) { }
}
